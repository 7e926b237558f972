/*
 * Sends a password-reset request for an email address using two requests in sequence. getAllow
 * first fetches an access token through getAllowToken, and its success callback passes that token
 * to findPassword, which sends the trimmed email with it. On success the result screen is opened
 * with the email in a bundle, and this screen stays open behind it. The loading dialog opened in
 * getAllow stays up across both requests and is hidden by whichever callback ends the chain.
 */
package com.zalbera.module.person.controller;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.person.bean.Token;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_person_find_password)
public class PersonFindPasswordActivity extends SlideFinshBaseActivity {
	@ViewById(R.id.email)
	EditText editText;
	@ViewById(R.id.find)
	Button button;

	@AfterViews
	void init() {
		getSupportActionBar().setTitle("找回密码");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The button is enabled for any non-empty text, including text made only of
				// spaces.
				button.setEnabled(s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Click(R.id.find)
	void click() {
		getAllow();
	}

	private void getAllow() {
		// This check uses the untrimmed text, while findPassword sends the trimmed text; for
		// example, input of two spaces passes here and is sent as an empty string.
		if (TextUtils.isEmpty(editText.getText().toString()))
			ToastUtil.showErrorSuperToast("邮箱地址不能为空！");
		else {
			showLoadingDialog();
			UserApi.getAllowToken(new BtHttpCallBack() {

				@Override
				public void onSucceed(String data) {
					super.onSucceed(data);
					// The token reply is parsed into Token, and only its access_token is used for
					// the reset call.
					Token token = JSON.parseObject(data, Token.class);
					findPassword(token.getAccess_token());
				}

				@Override
				public void onFailed(Throwable throwable, String msg) {
					super.onFailed(throwable, msg);
					ToastUtil
							.showErrorSuperToast(R.string.cannot_connect_internet);
					hideLoadingDialog();
				}

			});
		}
	}

	private void findPassword(String access_token) {
		UserApi.findPassword(editText.getText().toString().trim(), access_token,
				new BtHttpCallBack() {

					@Override
					public void onSucceed(String data) {
						super.onSucceed(data);
						Log.e(TAG, data);
						hideLoadingDialog();
						Bundle b = new Bundle();
						// The email is passed in the bundle under the key "email", which the
						// result screen reads back.
						b.putString("email", editText.getText().toString()
								.trim());
						IntentUtil.startActivity(PersonFindPasswordActivity.this,
								PersonFindPasswordResultActivity_.class, b);
					}

					@Override
					public void onFailed(Throwable throwable, String msg) {
						super.onFailed(throwable, msg);
						Log.e(TAG, msg);
						// A non-empty failure message that is JSON shows its error_description;
						// any other (the network error text) is shown as it is, and an empty one
						// gives a generic failure text.
						if (!TextUtils.isEmpty(msg)) {
							String error = msg;
							try {
								error = JSON.parseObject(msg).getString("error_description");
							} catch (Exception e) {
								e.printStackTrace();
							}
							ToastUtil.showErrorSuperToast(error);
						} else
							ToastUtil.showErrorSuperToast("找回密码失败");
						hideLoadingDialog();
					}

				});
	}
}
