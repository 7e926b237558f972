/*
 * Confirms that a reset email was sent, showing the address from the starting intent's bundle, and
 * offers a button that opens the device's email app.
 */
package com.zalbera.module.person.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_find_password_result)
public class PersonFindPasswordResultActivity extends SlideFinshBaseActivity {
	@ViewById(R.id.result)
	TextView textView;

	@AfterViews
	void init() {
		getSupportActionBar().setTitle("找回密码");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getBundleExtra("bundle");
		// If the intent has no bundle, the address stays empty and only the message line is shown.
		String email = "";
		if (b != null)
			email = b.getString("email");
		textView.setText("已发送重置密码邮件至您的邮箱\n" + email);
	}

	@Click(R.id.open_mail)
	void click(View v) {
		// makeMainSelectorActivity builds a launcher-style intent whose selector resolves to the
		// main activity of an app in the email category.
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
				Intent.CATEGORY_APP_EMAIL);
		startActivity(intent);
	}
}
