/*
 * Splash screen that animates the logo, then either opens the guide for a result or plays the
 * background animation. After the animation it shows the login options or moves on to
 * MainActivity. The choice depends on the login state and the "showLoginLayout" preference. That
 * preference defaults to true and is set false in onDestroy, so the login layout can appear only
 * until this activity has been destroyed once. Login button clicks go to the Weibo, QQ and WeChat
 * helpers.
 */
package com.zalbera.module.common.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalbera.R;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.module.person.controller.PersonRegister1Activity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.qqapi.TencentQQLoginHelper;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.SharePreferencUtils;
import com.zalbera.wbapi.WeiboLoginHelper;
import com.zalbera.wxapi.WeChatUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 欢迎界面
 */
@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
    /**
     * Lets onActivityResult tell the guide's result apart from the login helpers' results.
     */
    private static final int REQUEST_SHOW_GUIDE_CODE = 1111;
    @ViewById(R.id.welcome_logo)
    ImageView logo;
    @ViewById(R.id.main_bg)
    ImageView mainBgImageView; // 主动画

    @ViewById(R.id.login_layout)
    RelativeLayout loginLayout;

    /** weibo */
    private WeiboLoginHelper weiboLoginHelper;

    /** qq */
    private TencentQQLoginHelper tencentQQLoginHelper;

    /**
     * A single handler, so onDestroy can cancel the pending delayed jump.
     */
    private Handler handler = new Handler();

    @AfterViews
    void init() {
        initStatusBar();
        getSupportActionBar().hide();
        logo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.welcome_logo));
        weiboLoginHelper = new WeiboLoginHelper(this);
        tencentQQLoginHelper = new TencentQQLoginHelper(this);
        if (SettingUtil.isShowGuide(this)) {
            IntentUtil.startActivityForResult(this, new Intent(this, GuideActivity_.class), REQUEST_SHOW_GUIDE_CODE);
            IntentUtil.overrideSlideUpTransition(this);
        } else {
            bgAnimation();
        }
    }

    /**
     * 背景图片动画及跳转
     */
    private void bgAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.welcome_bg);
        mainBgImageView.startAnimation(animation);
        // The delay condition is the negation of the one in run(): 2000 ms before going to
        // MainActivity, 500 ms before revealing the login layout. For example, a logged-out user
        // with the preference unset waits 500 ms, then sees the login layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BtApplication.getInstance().isLogin() && SharePreferencUtils.getBoolean(WelcomeActivity.this, "showLoginLayout", true)) {
                    loginLayout.setVisibility(View.VISIBLE);
                } else {
                    gotoMainActivity();
                }
            }
        }, BtApplication.getInstance().isLogin() || !SharePreferencUtils.getBoolean(WelcomeActivity.this, "showLoginLayout", true) ? 2000 : 500);
    }

    /**
     * 设置状态栏透明
     */
    private void initStatusBar() {
        // The translucent status flag needs API 19 or later, but the tint manager is enabled on
        // every version.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit, and AND with its complement clears only
            // that bit, leaving the other window flags intact.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 微博 注册 qq
     */
    @Click({R.id.weibo_login, R.id.qq_login, R.id.wechat_login, R.id.btn_register, R.id.btn_login, R.id.welcome_not_login})
    void click(View view) {
        switch (view.getId()) {
            case R.id.weibo_login:
                weiboLoginHelper.requestLogin();
                break;
            case R.id.qq_login:
                tencentQQLoginHelper.requestLogin();

                break;
            case R.id.wechat_login:
                WeChatUtils.requestLogin(this);
                break;
            case R.id.btn_register:
                IntentUtil.startActivity(this, PersonRegister1Activity_.class);
                break;
            case R.id.btn_login:
                IntentUtil.startActivity(this, PersonLoginActivity_.class);
                break;
            case R.id.welcome_not_login:
                gotoMainActivity();
                break;
        }
    }

    void gotoMainActivity() {
        IntentUtil.startActivity(WelcomeActivity.this, MainActivity_.class);
        IntentUtil.overrideFadeTransition(WelcomeActivity.this);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the guide starts the background animation. Every other result is
        // passed to both the QQ and Weibo helpers.
        if (requestCode == REQUEST_SHOW_GUIDE_CODE && resultCode == Activity.RESULT_OK) {
            bgAnimation();
        } else {
            tencentQQLoginHelper.resultHandle(requestCode, resultCode, data);
            weiboLoginHelper.resultHandle(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // From now on the preference is false, so later launches skip the login layout and wait
        // the longer 2000 ms.
        SharePreferencUtils.setBoolean(this, "showLoginLayout", false);
        // A null token removes every pending callback, so the delayed runnable cannot touch views
        // or start MainActivity after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
