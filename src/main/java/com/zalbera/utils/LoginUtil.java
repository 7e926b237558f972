/*
 * Gates actions on the application's login state, sending a signed-out user to the login screen
 * either plainly or for a result. Both check methods return false and open login when isLogin is
 * false. Otherwise they return true with no side effect.
 */
package com.zalbera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalbera.R;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.overall.BtApplication;

/**
 * 登陆检查的工具类
 */
public class LoginUtil {
   
    public static boolean checkLogin(Context context) {
        if (!BtApplication.getInstance().isLogin()) {
            // 未登录
            gotoLogin(context);
            return false;
        } else {
            return true;
        }
    }
    
    public static boolean checkLoginForResult(Activity context) {
        if (!BtApplication.getInstance().isLogin()) {
            // 未登录
            gotoLoginForResult(context);
            return false;
        } else {
            return true;
        }
    }
    
    public static void gotoLogin(Context context) {
        // The stored access token is reset to empty before the login screen opens.
        BtApplication.getInstance().getUserInfo().setAccess_token("");
        IntentUtil.startActivity(context, PersonLoginActivity_.class);
        IntentUtil.overrideSlideUpTransition(context);   
        ToastUtil.showSuperToast(context.getString(R.string.login_tip));
    }
    
    public static void gotoLoginForResult(Activity context) {
        BtApplication.getInstance().getUserInfo().setAccess_token("");
        Intent intent = new Intent(context, PersonLoginActivity_.class);
        Bundle bundle = new Bundle();
        // isReturn is wrapped in a nested Bundle under "bundle". The login screen's result comes
        // back to this activity's onActivityResult with request code 10101.
        bundle.putBoolean("isReturn", true);
        intent.putExtra("bundle", bundle);
        context.startActivityForResult(intent, 10101);
        IntentUtil.overrideSlideUpTransition(context);   
    }
}
