/*
 * Shows the About screen: a fixed list of five action rows, the app's version name, and two links.
 * Each row's action code is kept in SettingItem.iconId, and onItemClick switches on it to rate the
 * app in a store, share a download message, open the contact page, check for updates with the
 * Umeng update agent, or replay the guide screens. The list is built in initData during init and
 * is then only read.
 */
package com.zalbera.module.person.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.controller.GuideActivity_;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.controller.WebViewActivity_;
import com.zalbera.module.person.adapter.PersonInfoAdapter;
import com.zalbera.module.person.bean.SettingItem;
import com.zalbera.overall.Url;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SystemUtils;
import com.zalbera.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于页面
 */
@EActivity(R.layout.activity_person_about)
public class PersonAboutActivity extends SlideFinshBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Negative codes keep these action keys apart from real drawable ids. They must stay distinct
     * because onItemClick switches on them.
     */
    public static final int WELCOME = -1;//开机欢迎页
    public static final int GRADING = -2;
    public static final int CANTACT = -3;
    public static final int TUIJIAN = -4;
    public static final int UPDATE = -5;

    private List<SettingItem> list;
    private PersonInfoAdapter adapter;
    @ViewById(R.id.listview)
    ListView listView;
    @ViewById(R.id.version_info)
    TextView versionInfo;

    @AfterViews
    void init() {
        // initData must run first, because it creates the list that the adapter is built from.
        initData();
        adapter = new PersonInfoAdapter(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        try {
            // If reading the version name or formatting it throws, the stack trace is printed and
            // the version label keeps its layout text.
            versionInfo.setText(String.format(getString(R.string.version_format), SystemUtils.getVersionName(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        getSupportActionBar().setTitle(getString(R.string.about));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = new ArrayList<SettingItem>();
        SettingItem welcome = new SettingItem(WELCOME, "欢迎页");
        list.add(welcome);
        SettingItem grading = new SettingItem(GRADING, "给美骑打分");
        list.add(grading);
        SettingItem cantact = new SettingItem(CANTACT, "联系美骑");
        list.add(cantact);
        SettingItem tuijian = new SettingItem(TUIJIAN, "推荐给好友");
        list.add(tuijian);
        SettingItem update = new SettingItem(UPDATE, "检查新版本");
        // The last row has no divider below it.
        update.setHasBottomLine(false);
        list.add(update);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tap position is used directly as a list index, so the list view must show exactly
        // these rows in this order, with no header rows.
        SettingItem item = list.get(position);
        switch (item.getIconId()) {
            case GRADING:
                grading();
                break;
            case TUIJIAN:
                tuijian();
                break;
            case CANTACT:
                IntentUtil.startActivity(this, PersonContactActivity_.class);
                break;
            case UPDATE:
                showLoadingDialog();
                // The listener is registered before forceUpdate starts the check, so the result
                // comes back to it and closes the loading dialog.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(PersonAboutActivity.this, updateInfo);
                                break;
                            case 1: // has no update
                                ToastUtil.showSuperToast("没有更新");
                                break;
                            case 2: // none wifi
                                ToastUtil.showSuperToast("没有wifi连接， 只在wifi下更新");
                                break;
                            case 3: // time out
                                ToastUtil.showErrorSuperToast("请求超时");
                                break;
                        }
                        // The dialog is hidden after every status, including values outside 0 to
                        // 3.
                        hideLoadingDialog();
                    }
                });
                UmengUpdateAgent.forceUpdate(this);
                break;
            case WELCOME:
                IntentUtil.startActivity(this, GuideActivity_.class);
                IntentUtil.overrideSlideUpTransition(this);
                break;
        }
    }

    private void grading() {
        try {
            // Builds a market URI for this app's package. If no installed app can handle it,
            // startActivity throws and the catch shows an error toast instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showErrorSuperToast("软件市场里暂时没有找到美骑APP");
        }
    }

    private void tuijian() {
        // Shares plain text through the system chooser, so the user chooses the target app each
        // time.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, "我正在用美骑移动客户端，阅读最新的单车资讯，加入国内最大的车友社区，快来下载试试吧。 http://www.cyclingapp.example/download/");
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * Handles both footer links. jump_zalbera opens the site URL in an external viewer, while
     * jump_protocol opens the user agreement in the in-app WebViewActivity, passed under the "url"
     * and "title" bundle keys.
     */
    @Click({R.id.jump_zalbera, R.id.jump_protocol})
    void click(View view) {
        if (view.getId() == R.id.jump_zalbera) {
            Uri uri = Uri.parse(Url.zalberaUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (view.getId() == R.id.jump_protocol) {
            Bundle bundle = new Bundle();
            bundle.putString("url", Url.userProtocol);
            bundle.putString("title", "用户协议");
            IntentUtil.startActivity(this, WebViewActivity_.class, bundle);
        }
    }
}
