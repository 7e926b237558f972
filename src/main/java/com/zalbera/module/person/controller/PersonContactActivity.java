/*
 * Contact screen with two buttons: one opens an email app addressed to a fixed mailbox through an
 * ACTION_SENDTO mailto intent, and the other dials a fixed phone number directly.
 */
package com.zalbera.module.person.controller;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zalbera.R;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_person_contact)
public class PersonContactActivity extends SlideFinshBaseActivity {
	@AfterViews
	void init() {
		getSupportActionBar().setTitle("联系示例公司");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Click({ R.id.call, R.id.send })
	void click(View v) {
		if (v.getId() == R.id.call) {
			callToZalbera();
		} else if (v.getId() == R.id.send) {
			sendEmailToZalbera();
		}
	}

	private void sendEmailToZalbera() {
		Intent data = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a mailto URI limits the handlers to email apps.
		data.setData(Uri.parse("mailto:contact@company.example"));
		startActivity(data);
	}

	private void callToZalbera() {
		String phoneNum = "+8602000000000";
		// ACTION_CALL places the call without showing the dialer first, so it needs the phone-call
		// permission; without that permission startActivity throws a SecurityException.
		Intent phoneIntent = new Intent(Intent.ACTION_CALL,

		Uri.parse("tel:" + phoneNum));
		startActivity(phoneIntent);
	}
}
