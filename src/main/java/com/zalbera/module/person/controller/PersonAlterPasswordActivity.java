/*
 * Lets a signed-in user change their password. A save button in a custom action bar triggers local
 * checks on the three fields and then UserApi.alterPassword. When the server answers with error
 * "success", the activity logs the user out and moves to the login screen. A separate link opens
 * the find-password screen.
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
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_alter_password)
public class PersonAlterPasswordActivity extends SlideFinshBaseActivity implements View.OnClickListener {
    @ViewById(R.id.oldpassword)
    EditText oldPsw;
    @ViewById(R.id.newpassword1)
    EditText newPsw1;
    @ViewById(R.id.newpassword2)
    EditText newPsw2;

    @AfterViews
    void init() {
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_alter_password);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The save button lives in the custom action bar view, not in the layout, so it is wired
        // here to this activity's onClick.
        actionBar.getCustomView().findViewById(R.id.save).setOnClickListener(this);
    }

    @Click(R.id.forget)
    void click(View view) {
        IntentUtil.startActivity(this, PersonFindPasswordActivity_.class);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            alterPassword();
        }
    }

    /**
     * The empty check and the match check use the raw text, so "abc " and "abc" differ, and the
     * first new password, as confirmed, is what gets sent.
     */
    private void alterPassword() {
        // The three fields are checked first, so an empty field stops the request before the match
        // check.
        if (TextUtils.isEmpty(oldPsw.getText().toString()) ||
                TextUtils.isEmpty(newPsw1.getText().toString()) ||
                TextUtils.isEmpty(newPsw2.getText().toString())) {
            ToastUtil.showErrorSuperToast(getString(R.string.password_cont_empty));
            return;
        }
        if (!newPsw1.getText().toString().equals(
                newPsw2.getText().toString())) {
            ToastUtil.showErrorSuperToast(getString(R.string.password_no_same));
        } else {
            showLoadingDialog();
            UserApi.alterPassword(oldPsw.getText().toString(), newPsw1.getText().toString(),
                    new BtHttpCallBack() {
                        @Override
                        public void onSucceed(String data) {
                            super.onSucceed(data);
                            Log.e(TAG, data);
                            JSONObject jsonData = JSON
                                    .parseObject(data);
                            hideLoadingDialog();
                            // Success requires the "error" field to be exactly "success". Any
                            // other value, or a missing one, shows error_description, or "修改失败"
                            // when that field is absent.
                            if (jsonData.getString("error") != null&&jsonData.getString("error").equals("success")){
                                ToastUtil.showSuperToast(jsonData.getString("error_description"));
                                logout();
                            }else {
                                ToastUtil.showErrorSuperToast(jsonData.getString("error_description")!=null?jsonData.getString("error_description"):"修改失败");
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable, String msg) {
                            super.onFailed(throwable, msg);
                            // The toast shows the exception text, not msg.
                            ToastUtil.showSuperToast(throwable.toString());
                            Log.e(TAG, throwable.toString() + msg);
                            hideLoadingDialog();
                        }
                    });
        }
    }
    private void logout() {
        showLoadingDialog();
        // The logout request carries the stored formhash. Both callbacks then clear the access
        // token, open the login screen and finish, so a successful password change always ends at
        // login whether or not logout succeeds.
        UserApi.logoutUser(BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                BtApplication.getInstance().getUserInfo().setAccess_token("");
                hideLoadingDialog();
                IntentUtil.startActivity(PersonAlterPasswordActivity.this, PersonLoginActivity_.class);
                finish();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                BtApplication.getInstance().getUserInfo().setAccess_token("");
                hideLoadingDialog();
                IntentUtil.startActivity(PersonAlterPasswordActivity.this, PersonLoginActivity_.class);
                finish();
            }
        });
    }
}
