/*
 * Shows one subject: a header with its intro text and image, followed by the news items fetched
 * for that subject. The SubjectModel arrives as a Parcelable inside the "bundle" extra of the
 * launching intent. initData reads it and starts the request, and onCreate then builds the header
 * from the same field. Pull refresh and load-more are both disabled, so the single request made on
 * creation is the only load.
 */
package com.zalbera.module.information.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.information.adapter.InformationQuickAdapter;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.module.information.bean.SubjectModel;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InformationSubjectDetailActivity extends BaseActivity {
    public static final String KEY_SUBJECT_MODEL = "key_subject_model";

    private Context mContext;
    private XListView xListView;
    private QuickAdapter<InformationItem> mAdapter;
    private SubjectModel mSubjectModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        xListView = new XListView(mContext);
        setContentView(xListView);
        // The adapter must exist before initData runs, because the request callback started there
        // writes into it.
        mAdapter = new InformationQuickAdapter(mContext);
        // Runs before the header is built so that mSubjectModel is already set when the intro and
        // image are filled in below; with no model, the header keeps only its title.
        initData();

        View header = View.inflate(mContext, R.layout.view_subject_header, null);
        ImageView iv = (ImageView) header.findViewById(R.id.iv_subject_header);
        TextView tvTitle = (TextView) header.findViewById(R.id.tv_info_detail_title);
        TextView tvText = (TextView) header.findViewById(R.id.tv_info_detail_text);
        tvTitle.setText("展会介绍");
        if (mSubjectModel != null) {
            tvText.setText(mSubjectModel.getIntro());
            // The image address is the server picture base joined with the subject's relative
            // image path.
            ImageLoader.getInstance().displayImage(Url.serverPicUrl + mSubjectModel.getZtimg(), iv);
        }

        xListView.addHeaderView(header);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setAdapter(mAdapter);
    }


    /**
     * A missing intent, bundle or model all end quietly here: no request is sent and the list
     * stays empty.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                mSubjectModel = bundle.getParcelable(KEY_SUBJECT_MODEL);
            }
        }

        if (mSubjectModel != null) {
            InformationApi.getSubjectSubList(mSubjectModel.getZtid(), new BtHttpCallBack() {
                @Override
                public void onSucceed(String data) {
                    super.onSucceed(data);
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    // An empty body is ignored, and a newsList that is missing, empty or an empty
                    // array also leaves the adapter unchanged, so a shown list is never cleared by
                    // an empty answer.
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(data);
                            String dataStr = jsonObject.getString("newsList");
                            if (!TextUtils.isEmpty(dataStr)) {
                                List<InformationItem> list = JSON.parseArray(dataStr, InformationItem.class);
                                if (list != null && list.size() > 0) {
                                    mAdapter.replaceAll(list);
                                }
                            }
                        } catch (Exception e) {
                            // A malformed body is reported with the same no-connection message
                            // used for a failed request.
                            e.printStackTrace();
                            ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                        }
                    }
                }

                @Override
                public void onFailed(Throwable throwable, String msg) {
                    super.onFailed(throwable, msg);
                    // The spinners are stopped on failure as well as on success, matching the
                    // success path even though both gestures are disabled in onCreate.
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    ToastUtil.showErrorSuperToast(getResources().getString(R.string.cannot_connect_internet));
                }
            });
        }

    }
}
