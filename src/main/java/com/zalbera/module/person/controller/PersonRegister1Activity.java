/*
 * Runs the first registration step: the email and password are checked locally, the agreement
 * checkbox must be ticked, and the server is asked about the email. Both values then move on in a
 * bundle to the second step. textCheck stops at the first broken rule and shows one toast for it,
 * and checkEmail sends the request only when textCheck passes and the box is ticked. The register
 * button's enabled state follows the two fields through onTextChanged, and the agreement link
 * opens the protocol page in a web view.
 */
package com.zalbera.module.person.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.WebViewActivity_;
import com.zalbera.module.common.view.ClearableEditText;
import com.zalbera.overall.Url;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SystemUtils;
import com.zalbera.utils.ToastUtil;
import com.zalbera.utils.http.HttpRequestCallback;
import com.zalbera.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_person_register1)
public class PersonRegister1Activity extends BaseActivity implements ClearableEditText.TextChangerListener {

    @ViewById(R.id.register_email)
    ClearableEditText emailEditText;
    @ViewById(R.id.register_password)
    ClearableEditText passwordEditText;
    @ViewById(R.id.register_btn)
    Button register;
    @ViewById(R.id.checkbox)
    CheckBox checkBox;
    @ViewById(R.id.agreement)
    TextView agreement;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("注册");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailEditText.setListener(this);
        passwordEditText.setListener(this);
        // The agreement box starts ticked, so sending is blocked only if the user unticks it.
        checkBox.setChecked(true);
    }

    private void checkEmail() {
        SystemUtils.closeInput(this);
        if(textCheck()) {
            if(!checkBox.isChecked()){
                ToastUtil.showErrorSuperToast("请您阅读美骑用户协议");
            }else {

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("email", emailEditText.getText().toString());
                showLoadingDialog();
                // A refusal of this request is reported as the email already being registered; no
                // network and a server error get their own messages.
                HttpUtil.getInstance().sendPostRequest(TAG, Url.getCheckEmail, paramsMap, new HttpRequestCallback() {
                    @Override
                    public void onSucceed(String jsonObject) {
                        super.onSucceed(jsonObject);
                        // The second step receives the email and password under the keys "email"
                        // and "password". Both are read from the fields as they are when the reply
                        // arrives.
                        Bundle bundle = new Bundle();
                        bundle.putString("email",emailEditText.getText().toString());
                        bundle.putString("password",passwordEditText.getText().toString());
                        IntentUtil.startActivity(PersonRegister1Activity.this,PersonRegister2Activity_.class,bundle);
                        hideLoadingDialog();
                    }

                    @Override
                    public void onFailed(int errorType, String msg) {
                        super.onFailed(errorType, msg);
                        ToastUtil.showErrorSuperToast(getString(errorType == HttpRequestCallback.NETWORK_ERROR
                                ? R.string.cannot_connect_internet : errorType >= 500 ? R.string.server_error
                                : R.string.email_registered));
                        hideLoadingDialog();
                    }
                });
            }
        }
    }

    @Click({R.id.register_btn, R.id.agreement})
    void onClick(View view) {
        if (view.getId() == R.id.register_btn) {
            checkEmail();

        } else if(view.getId() == R.id.agreement) {
            Bundle bundle = new Bundle();
            bundle.putString("url", Url.userProtocol);
            bundle.putString("title", "用户协议");
            IntentUtil.startActivity(PersonRegister1Activity.this, WebViewActivity_.class, bundle);
        }
    }

    private boolean textCheck(){
        // Stays false unless every rule passes. Each failing rule shows its own toast and skips
        // the later checks.
        boolean isSuccess = false;

        // The local part must begin and end with a letter or digit, with at most one separator
        // between any two of them, so it needs at least two letters or digits. The domain is one
        // or more labels, each made of letters and digits with an optional hyphenated segment and
        // followed by a dot. A top-level part of two or more letters comes last.
        String emailCheck = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        String numberCheck = "^[0-9]*$";

        Pattern pattern = Pattern.compile(emailCheck);
        Matcher matcher = pattern.matcher(emailEditText.getText().toString());
        boolean isMatch = matcher.matches();
        if(!isMatch){
            ToastUtil.showErrorSuperToast("邮箱地址格式有误！");
        }else {
          int length = passwordEditText.getText().toString().length();
            // Length is checked before content, so an empty password gets the length toast even
            // though numberCheck would match it. For example, "12345" (5 characters) fails the
            // length rule, "123456" passes it but is all digits, and "abc123" passes both.
            if(length <=16&&length>=6){
                Pattern pattern2 = Pattern.compile(numberCheck);
                Matcher matcher2 = pattern2.matcher(passwordEditText.getText().toString());
                boolean isMatch2 = matcher2.matches();
                if(isMatch2){
                    ToastUtil.showErrorSuperToast("密码不能为纯数字！");
                }else {
                    isSuccess = true;

                }
            }else {
                ToastUtil.showErrorSuperToast("密码为6~16为字符！");
            }
        }

        return isSuccess;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        final String strPassword = passwordEditText.getText().toString();
        final int length = strPassword.length();
        // A length of zero or less means an empty password, so the button is enabled only when
        // both fields hold text. Format rules are left to textCheck on click.
        if (emailEditText.getText().toString().equals("") || length <= 0 ) {
            register.setEnabled(false);
        } else {
            register.setEnabled(true);
        }
    }
}
