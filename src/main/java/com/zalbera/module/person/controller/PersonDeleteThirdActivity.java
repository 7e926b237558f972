/*
 * Lists three unbind actions for WeChat, QQ and Weibo, and on a tap asks the server to remove that
 * binding for the current user's access token. initData builds the rows and tags each one with a
 * negative icon id that also serves as its provider key. onItemClick maps that id to the owner
 * string that deleteThird sends. The server's reply text is shown as a toast without being parsed.
 */
package com.zalbera.module.person.controller;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.person.adapter.PersonInfoAdapter;
import com.zalbera.module.person.bean.SettingItem;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.ToastUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_person_delete_third)
public class PersonDeleteThirdActivity extends SlideFinshBaseActivity implements
		AdapterView.OnItemClickListener {
	@ViewById(R.id.listview)
	ListView listView;
	private ArrayList<SettingItem> list;
	/**
	 * onItemClick compares each row's icon id with these constants to pick the provider to unbind.
	 */
	public static final int WECHAT = -1;
	public static final int QQ = -2;
	public static final int WEIBO = -3;
	private PersonInfoAdapter adapter;

	@AfterViews
	void init() {
		getSupportActionBar().setTitle("解除绑定");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initData();
		adapter = new PersonInfoAdapter(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		list = new ArrayList<SettingItem>();
		SettingItem item1 = new SettingItem();
		item1.setIconId(WECHAT);
		item1.setTitle("删除微信绑定");
		list.add(item1);
		SettingItem item2 = new SettingItem();
		item2.setIconId(QQ);
		item2.setTitle("删除QQ绑定");
		list.add(item2);
		SettingItem item3 = new SettingItem();
		item3.setIconId(WEIBO);
		item3.setTitle("删除微博绑定");
		item3.setHasBottomLine(false);
		list.add(item3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The provider is chosen from the tapped row's icon id rather than its position, so
		// reordering the rows in initData keeps the mapping; an id matching none of the three
		// constants does nothing.
		if (list.get(position).getIconId() == WEIBO) {
			deleteThird("weibo");
		} else if (list.get(position).getIconId() == WECHAT) {
			deleteThird("weixin");
		} else if (list.get(position).getIconId() == QQ) {
			deleteThird("qq");
		}

	}

	private void deleteThird(String owner) {
		showLoadingDialog();
		// The access token is read from the application's user info when the request is made; the
		// loading dialog is hidden on both success and failure.
		UserApi.thirdDelete(
				BtApplication.getInstance().getUserInfo().getAccess_token(),
				owner, new BtHttpCallBack() {

					@Override
					public void onSucceed(String data) {
						super.onSucceed(data);
						Log.e(TAG, "onSucceed=" + data);
						ToastUtil.showSuperToast(data);
						hideLoadingDialog();
					}

					@Override
					public void onFailed(Throwable throwable, String msg) {
						super.onFailed(throwable, msg);
						Log.e(TAG, "onFailed=" + msg);
						ToastUtil.showErrorSuperToast(msg);
						hideLoadingDialog();
					}
				});
	}
}
