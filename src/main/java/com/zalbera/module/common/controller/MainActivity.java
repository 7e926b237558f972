/*
 * Hosts the app's three main pages in a ViewPager and keeps a custom action bar's highlighted tab
 * in step with the visible page. init runs after view injection and does several things in order:
 * it may schedule the guide screen, starts the Umeng update check, builds the action bar, then
 * creates the fragments in the order information, forum, person. That list order is what the
 * hardcoded positions 0, 1 and 2 in the page listener, the action bar handler and
 * updatePersonFragment rely on. The options menu logs in or out depending on the application's
 * login state. Back presses go through a two-press exit guarded by a static flag that a timer
 * resets.
 */
package com.zalbera.module.common.controller;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.adapter.FragmentAdapter;
import com.zalbera.module.common.bean.LocalCache;
import com.zalbera.module.common.view.LoadingDialog;
import com.zalbera.module.common.view.MainActionBar;
import com.zalbera.module.forum.controller.HotPostFragment;
import com.zalbera.module.forum.controller.HotPostFragment_;
import com.zalbera.module.information.controller.InformationFragment;
import com.zalbera.module.information.controller.InformationFragment_;
import com.zalbera.module.person.controller.PersonFragment;
import com.zalbera.module.person.controller.PersonFragment_;
import com.zalbera.module.person.controller.PersonLoginActivity_;
import com.zalbera.module.person.controller.PersonSettingActivity_;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.SharePreferencUtils;
import com.zalbera.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 首页
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; it stays true for the 2000 ms window after the
     * first back press and is cleared from the Timer's background thread.
     */
    private static boolean isExit = false;// 连点退出
    private MainActionBar mainActionBar;// 自定义actionbar
    @ViewById(R.id.main_viewpager)
    public ViewPager viewPager; // 模块的切换
    private List<Fragment> fragmentList;
    private HotPostFragment forumFragment;
    private PersonFragment personFragment;
    private InformationFragment informationFragment;

    @AfterViews
    void init() {
        if (SettingUtil.isShowGuide(this)) {
            // The guide opens 500 ms later on the main thread, after init has finished building
            // the pager below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IntentUtil.startActivity(MainActivity.this, GuideActivity_.class);
                    IntentUtil.overrideSlideUpTransition(MainActivity.this);
                }
            }, 500);
        }
        // 友盟更新
        UmengUpdateAgent.update(this);
        // Must run before the pager gets its listener, because onPageSelected calls into
        // mainActionBar, which is created here.
        initActionBar();// 初始化顶部标题栏

        forumFragment = new HotPostFragment_();
        personFragment = new PersonFragment_();
        informationFragment = new InformationFragment_();
        // 注入Fragment

        fragmentList = new ArrayList<Fragment>();
        // The insertion order fixes the page positions: 0 is information, 1 is forum and 2 is
        // person.
        fragmentList.add(informationFragment);
        fragmentList.add(forumFragment);
        fragmentList.add(personFragment);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
        // The limit of 4 exceeds the three pages, so every page stays attached and none is
        // recreated while swiping.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps a swipe back to the matching action bar tab, so swipes and tab taps stay
                // consistent. Selecting the person page also refreshes it through updata.
                switch (position) {
                    case 0:
                        mainActionBar.setActionSelected(MainActionBar.INFORMATION);
                        break;
                    case 1:
                        mainActionBar.setActionSelected(MainActionBar.FORUM);
                        break;
                    case 2:
                        mainActionBar.setActionSelected(MainActionBar.ME);
                        personFragment.updata();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Hides the logo, title and home icon, and turns the up indicator into a search icon. It also
     * installs MainActionBar as the custom view. If the support action bar is null, none of this
     * happens and mainActionBar stays null.
     */
    void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.btn_home_serch);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            mainActionBar = new MainActionBar(this);
            mainActionBar.setLinstener(new MainActionBar.CustomLinstener() {
                @Override
                public void onClick(View v, int id) {
                    switch (id) {
                        case MainActionBar.SEARCH:
                            // 搜索
                            IntentUtil.startActivity(MainActivity.this, SearchActivity_.class);
                            break;
                        case MainActionBar.INFORMATION:
                            // 改变显示

                            showFragment(0);
                            break;
                        case MainActionBar.FORUM:

                            showFragment(1);
                            break;
                        case MainActionBar.ME:

                            showFragment(2);
                            break;
                    }
                }
            });
            actionBar.setCustomView(mainActionBar);
            // Highlights the information tab to match the pager's default item, position 0.
            mainActionBar.setActionSelected(MainActionBar.INFORMATION);
        }
    }

    /**
     * 碎片的加载
     *
     * @param FragmentID
     */
    private void showFragment(int FragmentID) {
        // When the page actually changes, setCurrentItem fires onPageSelected, which re-highlights
        // the tab, so taps and swipes share one update path.
        viewPager.setCurrentItem(FragmentID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // initActionBar replaced the up indicator with a search icon, so the home press opens
        // search rather than navigating up.
        if (id == android.R.id.home) {// 搜索
            IntentUtil.startActivity(this, SearchActivity_.class);
        } else if (id == R.id.action_exits) {// 登录 退出
            if (BtApplication.getInstance().isLogin()) {
                logout();
            } else {
                login();
            }
        } else if (id == R.id.action_settings) {// 进入设置页
            IntentUtil.startActivity(this, PersonSettingActivity_.class);
        } else if (id == R.id.main_more) {// Menu 更多
            // Runs when the "more" item is chosen, before its submenu shows. The item at index 1
            // is relabelled "退出登录" with the exit icon when logged in, or "登录" with the login icon
            // otherwise.
            SubMenu subMenu = item.getSubMenu();
            MenuItem subItem = subMenu.getItem(1);
            subItem.setTitle(BtApplication.getInstance().isLogin() ? "退出登录" : "登录");
            subItem.setIcon(BtApplication.getInstance().isLogin() ? R.mipmap.ic_menu_exit : R.mipmap.ic_menu_login);
        }
        // Every item, including unmatched ones, is reported as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return from another screen, such as login or settings, only the person page is
        // refreshed, and only if it is the current page.
        updatePersonFragment();
    }

    public void updatePersonFragment() {
        // 当前选中的是人物信息页面
        if (viewPager.getCurrentItem() == 2) {

            personFragment.updata();
        }
    }


    /**
     * The first press sets the flag, shows a toast and schedules a reset after 2000 ms. A second
     * press inside that window exits the app. For example, presses at 0 s and 1.5 s exit, while
     * presses at 0 s and 2.5 s just show the toast again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showSuperToast("再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            BtApplication.getInstance().exitApp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
        }
        // super.onKeyDown is never called, so the back key never starts the default tracking that
        // finishes the activity. Every other key also skips default handling here.
        return false;
    }

    private void login() {
        // The fragment is flagged with setReInit before the login screen starts, so the flag is
        // already set when this activity resumes.
        personFragment.setReInit();
        IntentUtil.startActivity(this, PersonLoginActivity_.class);

    }

    /**
     * 注销账号
     */
    private void logout() {
        // The dialog covers the whole request and is dismissed in both callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(this, R.style.customDialog);
        loadingDialog.show();
        // The cached form hash is sent with the logout request. Both callbacks run the same local
        // cleanup of user info, the "person" preference key and LocalCache, so the user ends up
        // logged out locally even when the server call fails.
        UserApi.logoutUser(BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                BtApplication.getInstance().getUserInfo().clearCache();  // 清除个人信息
                personFragment.showUnLoginUi(); // 显示未登录界面
                SharePreferencUtils.clearKey(MainActivity.this, "person");
                LocalCache.clearCache(MainActivity.this);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                BtApplication.getInstance().getUserInfo().clearCache();  // 清除个人信息
                personFragment.showUnLoginUi(); // 显示未登录界面
                SharePreferencUtils.clearKey(MainActivity.this, "person");
                LocalCache.clearCache(MainActivity.this);
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the person fragment, whatever the request code.
        personFragment.handlerActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "mainActivity.onDestroy()");
    }
}
