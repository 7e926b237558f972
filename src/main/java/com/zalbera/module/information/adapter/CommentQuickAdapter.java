/*
 * Binds comment rows (avatar, name, time, praise count, text with markup stripped and a box of
 * replies) plus a praise button. Whether the current user has praised a comment is kept in shared
 * preferences, under the praise request URL joined with the user id. That lets the icon and the
 * already-praised check outlast the adapter. A tap sends the praise request. On success the count
 * is written to the item, and to the row if it still shows that item, and the preference flag is
 * set.
 */
package com.zalbera.module.information.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.MultiItemTypeSupport;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.information.bean.CommentModel;
import com.zalbera.module.information.bean.Praise;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.utils.SharePreferencUtils;
import com.zalbera.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentQuickAdapter extends QuickAdapter<CommentModel> {

    private String currentUserId;
    /**
     * One flag serves the whole adapter: while any praise request is in flight, taps on every
     * row's praise button are ignored. It is cleared on both success and failure.
     */
    private boolean isClickPraise = true;

    public CommentQuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public CommentQuickAdapter(Context context, int layoutResId, List<CommentModel> data) {
        super(context, layoutResId, data);
    }

    public CommentQuickAdapter(Context context, String currentUserid) {
        super(context, R.layout.item_information_detail_comment);
        // A null or empty id is stored as an empty string. The other constructors leave the field
        // null, and concatenation then writes the text null into the preference key.
        if (TextUtils.isEmpty(currentUserid)) {
            currentUserId = "";
        } else {
            currentUserId = currentUserid;
        }
        Log.i(TAG, "点赞者ID:" + currentUserId);
    }

    public CommentQuickAdapter(Context context, List<CommentModel> data, MultiItemTypeSupport<CommentModel> multiItemSupport) {
        super(context, data, multiItemSupport);
    }

    @Override
    protected void convert(final BaseAdapterHelper helper, final CommentModel item, ViewGroup parent) {
        // The username is URI-encoded because it is a query value. The same URL string is the key
        // prefix for both reading and writing the praised flag, so a comment and user always map
        // to one key.
        final String url = Url.infoPraiseUrl + "&id=" + item.getAid() + "&plid=" + item.getPlid() + "&username=" + Uri.encode(item.getUsername()) + "&useid=" + item.getUserid();

        ImageLoader.getInstance().displayImage(Url.infoHeadIconUrl + item.getUserid(),
                (ImageView) helper.getView(R.id.civ_comment_head_icon), new DisplayImageOptions.Builder().
                        showImageOnLoading(R.mipmap.ic_header_default).
                        showImageOnFail(R.mipmap.ic_header_default).build());
        helper.setText(R.id.tv_comment_person, item.getUsername());
        helper.setText(R.id.tv_comment_time, item.getSaytime());
        helper.setText(R.id.tv_comment_like_count, item.getZcnum());
        // Html.fromHtml(...).toString() drops the markup and keeps only the plain text.
        helper.setText(R.id.tv_comment_text, Html.fromHtml(item.getSaytext()).toString());
        // The icon is set in both branches, so a recycled row never keeps the previous comment's
        // praise state.
        if (SharePreferencUtils.getBoolean(context, url + currentUserId)) {
            helper.setImageResource(R.id.iv_comment_like_icon, R.mipmap.ic_praised);
        } else {
            helper.setImageResource(R.id.iv_comment_like_icon, R.mipmap.ic_praise);
        }
        helper.setOnClickListener(R.id.iv_comment_like_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickPraise) {
                    // Checked again at tap time, so a tap on an already praised comment only shows
                    // a message and sends no request.
                    if (SharePreferencUtils.getBoolean(context, url + currentUserId)) {
                        ToastUtil.showErrorSuperToast("您已经赞过了！");
                    } else {
                        isClickPraise = false;
                        InformationApi.getPraise(url, new BtHttpCallBack() {
                            @Override
                            public void onSucceed(String data) {
                                super.onSucceed(data);
                                // Cleared before parsing, so a parse error cannot leave the praise
                                // buttons disabled.
                                isClickPraise = true;
                                try {
                                    Praise praise = JSON.parseObject(data, Praise.class);
                                    // The count and flag are stored, and the row changes while it
                                    // still shows this comment, only for a parsed reply. A parse
                                    // exception is caught and leaves them as they were.
                                    if (praise != null) {
                                        item.setZcnum(praise.getZcnum());
                                        if (getItem(helper.getPosition()) == item) {
                                            helper.setText(R.id.tv_comment_like_count, praise.getZcnum());
                                            helper.setImageResource(R.id.iv_comment_like_icon, R.mipmap.ic_praised);
                                        }
                                        SharePreferencUtils.setBoolean(context, url + currentUserId, true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(Throwable t, String strMsg) {
                                // Cleared on failure too; the count, icon and stored flag stay as
                                // they were.
                                isClickPraise = true;
                                super.onFailed(t, strMsg);
                            }
                        });
                    }
                }
            }
        });
        // Hidden and emptied first, so a reused row does not keep the replies of the previous comment.
        helper.setVisible(R.id.ll_comment_reply, false);
        ((LinearLayout) helper.getView(R.id.ll_comment_reply)).removeAllViews();
        List<CommentModel> subCom = item.getSubComments();
        if (subCom != null && subCom.size() > 0) {
            helper.setVisible(R.id.ll_comment_reply, true);
            // Each reply becomes one padded text view showing the replier's name in blue, then a
            // colon and the reply text, rendered as HTML.
            for (CommentModel com : subCom) {
                TextView tv = new TextView(context);
                tv.setPadding(10, 10, 10, 10);
                tv.setLineSpacing(1, 1.2f);
                tv.setBackgroundResource(R.drawable.bg_comment);
                tv.setText(Html.fromHtml("<font color='#1e88e5'>" + com.getUsername() + "</font>：" + com.getSaytext()));
                LinearLayout ll = helper.getView(R.id.ll_comment_reply);
                ll.addView(tv);
            }
        }
    }
}
