/*
 * Feedback form in which the user writes a message and a way to be contacted, then sends both with
 * a commit button in a custom action bar view. initActionBar installs that view and sends its
 * clicks to onClick, which calls userFeedBack. userFeedBack checks both fields, posts them, and
 * closes the screen only when the reply's status is true.
 */
package com.zalbera.module.person.controller;

import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_person_feedback)
public class PersonFeedBackActivity extends SlideFinshBaseActivity implements
		View.OnClickListener {
	@ViewById(R.id.feedback_content)
	EditText content;
	@ViewById(R.id.feedback_contact)
	EditText contact;

	@AfterViews
	void init() {
		initActionBar();
	}

	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setCustomView(R.layout.actionbar_feedback);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowCustomEnabled(true);
		// The commit button sits in the action bar's custom view rather than in the activity
		// layout, so it is looked up there and given its listener by hand.
		bar.getCustomView().findViewById(R.id.commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commit) {
			userFeedBack();
		}
	}

	private void userFeedBack() {
		// Content is checked before contact, so an empty form reports the missing content first.
		if (TextUtils.isEmpty(content.getText().toString())) {
			ToastUtil.showErrorSuperToast(getString(R.string.feedback_content_no_empty));
		} else if (TextUtils.isEmpty(contact.getText().toString())) {
			ToastUtil.showErrorSuperToast(getString(R.string.feedback_contact_no_empty));
		} else {
			showLoadingDialog();
			UserApi.userFeedback(this, content.getText().toString(), contact
					.getText().toString(), new BtHttpCallBack() {
				@Override
				public void onSucceed(String data) {
					super.onSucceed(data);
					Log.e(TAG, data);
					JSONObject jsonObject = null;
					try {
						jsonObject = JSON.parseObject(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success needs a parsed reply with status true (a missing status counts as
					// false); only then is the screen closed.
					if (jsonObject != null
							&& jsonObject.getBooleanValue("status")) {
						ToastUtil.showSuperToast(getString(R.string.feedback_success));
						finish();
					} else {
						ToastUtil.showErrorSuperToast(getString(R.string.feedback_fail));
					}
					hideLoadingDialog();
				}

				@Override
				public void onFailed(Throwable throwable, String msg) {
					super.onFailed(throwable, msg);
					hideLoadingDialog();
					// Any transport failure shows the no-connection message, whatever msg
					// contains.
					ToastUtil.showSuperToast(R.string.cannot_connect_internet);
				}
			});
		}
	}
}
