/*
 * Lets a logged-in user post a comment on an information item and hands the server's reply back to
 * the caller as an activity result. init sets up a custom action bar whose issue button routes to
 * onClick, and it caches the launching intent, which onClick later reads for the item id and class
 * id. A blank draft is rejected with a toast, and a user who is not logged in is sent to the login
 * screen with the draft left in place.
 */
package com.zalbera.module.information.controller;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 资讯评论
 */

@EActivity(R.layout.activity_infomation_comment)
public class InformationCommentActivity extends SlideFinshBaseActivity
		implements View.OnClickListener {
	/**
	 * Extra keys: the first two are read from the launching intent, while KEY_COMMENT_DATA carries
	 * the server response back in the result intent.
	 */
	public static final String KEY_COMMENT_ID = "comment_info_id";
	public static final String KEY_COMMENT_CLASSID = "comment_info_classid";
	public static final String KEY_COMMENT_DATA = "comment_result";
	public static final int COMMENT_REQUEST_CODE = 100;
	private Intent intent;

	@ViewById(R.id.et_info_comment)
	EditText mEditText;

	@AfterViews
	void init() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_commentpost);
		actionBar.setDisplayHomeAsUpEnabled(true);

		TextView actionTv = (TextView) actionBar.getCustomView().findViewById(
				R.id.issue);
		actionTv.setOnClickListener(this);
		actionTv.setText(getString(R.string.issue));
		((TextView) actionBar.getCustomView().findViewById(R.id.title))
				.setText("评论");

		// Cached here so onClick can read the id extras; if an extra is missing, getStringExtra
		// hands null to the API call.
		intent = getIntent();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.issue:
			// Trimmed first, so input made only of spaces counts as empty and shows the error
			// toast.
			String content = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showErrorSuperToast("内容不能为空");
				break;
			}
			BtApplication app = (BtApplication) getApplication();
			if (app.isLogin()) {
				final UserInfo user = app.getUserInfo();
				InformationApi.getSendComment(
						intent.getStringExtra(KEY_COMMENT_ID),
						intent.getStringExtra(KEY_COMMENT_CLASSID),
						user.getAccess_token(), user.getUsername(),
						user.getUid(), content, new BtHttpCallBack() {

							@Override
							public void onSucceed(String data) {
								super.onSucceed(data);
								// This new intent shadows the field, and only the response string
								// travels back, under KEY_COMMENT_DATA.
								Intent intent = new Intent();
								intent.putExtra(KEY_COMMENT_DATA, data);
								setResult(RESULT_OK, intent);
								finish();
							}

							@Override
							public void onFailed(Throwable throwable,
									String error) {
								super.onFailed(throwable, error);
								ToastUtil.showErrorSuperToast("评论失败");
								// The screen closes on failure too, so the typed text is lost and
								// the caller gets the default canceled result rather than
								// RESULT_OK.
								finish();
							}
						});
			} else {
				IntentUtil.startActivity(this, PersonLoginActivity_.class);
			}
			break;
		default:
			break;
		}
	}

}
