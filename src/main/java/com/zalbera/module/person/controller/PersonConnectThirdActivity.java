/*
 * Binds a third-party login to an existing site account. The user enters the site username and
 * password, which are sent with the third-party identity (owner, owner token, owner uid, unionid)
 * and a token from the starting screen. init reads that token and the ThirdUserInfo from the
 * Intent, onTextChanged enables the button only while both fields hold text, and click starts
 * connectThrid. On a successful bind the returned token goes to addTokenToForum, and the user's
 * id, avatar, name and access token are stored in the application's user info. The forum callback
 * then opens the main screen and closes this one.
 */
package com.zalbera.module.person.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.MainActivity_;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.ClearableEditText;
import com.zalbera.module.person.bean.RegisterData;
import com.zalbera.module.person.bean.ThirdUserInfo;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 第三方绑定本网站账号
 */
@EActivity(R.layout.activity_person_connect_third)
public class PersonConnectThirdActivity extends SlideFinshBaseActivity implements
		ClearableEditText.TextChangerListener {
	@ViewById(R.id.login_username)
	ClearableEditText userNameEditText;
	@ViewById(R.id.login_password)
	ClearableEditText passwordEditText;
	@ViewById(R.id.login_btn)
	Button login;
	private String username;
	private String password;
	private String zalberaToken;
	private ThirdUserInfo userInfo;

	@AfterViews
	void init() {
		getSupportActionBar().setTitle(getString(R.string.bind_account));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		userNameEditText.setListener(this);
		passwordEditText.setListener(this);
		// The starting Intent must carry a "bundle" extra with "zalberaToken" and a serializable
		// "userinfo"; both are read without a null check.
		Bundle b=getIntent().getBundleExtra("bundle");
		zalberaToken=b.getString("zalberaToken");
		userInfo=(ThirdUserInfo) b.getSerializable("userinfo");

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button is enabled only while neither field is empty; text made only of spaces still
		// counts as filled.
		if (userNameEditText.getText().toString().equals("")
				|| passwordEditText.getText().toString().equals(""))
			login.setEnabled(false);
		else
			login.setEnabled(true);
	}

	@Click({ R.id.login_btn, R.id.login_forget })
	void click(View v) {
		if (v.getId() == R.id.login_btn) {
			connectThrid();
		} else if (v.getId() == R.id.login_forget) {
			IntentUtil.startActivity(this, PersonFindPasswordActivity_.class);
		}
	}

	private void connectThrid() {
		username = userNameEditText.getText().toString();
		password = passwordEditText.getText().toString();
		// The username is checked before the password, and no request is sent unless both are
		// non-empty.
		if (TextUtils.isEmpty(username)) {
			ToastUtil.showErrorSuperToast("用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showErrorSuperToast("密码不能为空");
		} else {
			showLoadingDialog();
			UserApi.thirdConnect(zalberaToken, username, password,
					userInfo.getOwner(), userInfo.getOwner_token(),
					userInfo.getOwner_uid(), userInfo.getUnionid(),
					new BtHttpCallBack(){

						@Override
						public void onSucceed(String data) {
							super.onSucceed(data);
							RegisterData registerData = JSON.parseObject(data,RegisterData.class);
							Log.e(TAG,registerData.toString());
							// The dialog is hidden as soon as the bind reply arrives, whatever its
							// content, before the forum request starts.
							hideLoadingDialog();
							// A non-null errors field means the bind was refused; its text is
							// shown and no user info is stored.
							if (registerData.getErrors() != null) {
								ToastUtil.showErrorSuperToast(registerData.getErrors()
										.toString());
							} else {
								ToastUtil.showSuperToast("绑定成功");
								// The reply's access token is handed to the forum request and is
								// also stored below, together with the user's id, avatar and name,
								// in the application-wide user info.
								addTokenToForum(registerData
										.getToken()
										.getAccess_token());
								BtApplication.getInstance().getUserInfo().setUid(registerData.getUser().getId());
								BtApplication.getInstance().getUserInfo().setAvatar(registerData.getUser().getAvatar());
								BtApplication.getInstance().getUserInfo().setUsername(registerData.getUser().getUsername());
								BtApplication.getInstance().getUserInfo()
										.setAccess_token(registerData.getToken().getAccess_token());
							}
						}

						@Override
						public void onFailed(Throwable throwable, String msg) {
							super.onFailed(throwable, msg);
							Log.e(TAG,msg);
							ToastUtil.showErrorSuperToast(msg);
							hideLoadingDialog();
						}
					});
		}
	}

	private void addTokenToForum(String access_token) {
		ForumApi.addTokenToForum(access_token, new BtHttpCallBack() {
			@Override
			public void onSucceed(String data) {
				super.onSucceed(data);
				Log.e(TAG, data);
				// Only when the forum accepts the token does the app move to the main screen and
				// finish this one; on a forum failure the user stays here and sees a login-failed
				// toast.
				ToastUtil.showSuperToast(getString(R.string.login_success));
				IntentUtil.startActivity(PersonConnectThirdActivity.this,
						MainActivity_.class);
				finish();
				hideLoadingDialog();
			}

			@Override
			public void onFailed(Throwable throwable, String msg) {
				super.onFailed(throwable, msg);
				Log.e(TAG, msg);
				ToastUtil.showErrorSuperToast("登录失败");
				hideLoadingDialog();
			}
		});
	}
}
