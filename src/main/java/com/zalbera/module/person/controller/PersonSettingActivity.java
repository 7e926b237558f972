/*
 * Builds and runs the account settings screen as a list of SettingItem rows: a privacy block,
 * shown only when logged in, and a browsing block with font size and the data-saving switch. On
 * start, init fills the list from current values and, for a logged-in user, fetches the
 * friend-list permission and message setting from UserApi. Tapping a row opens a radio-button
 * dialog or starts another activity. A confirmed change is either saved locally through
 * SettingUtil or sent to the server. The fields friendValue and messageValue hold the server
 * state, with -1 meaning not yet loaded. Every change that affects a row's text goes through
 * updata, which rebuilds the whole list and adapter from those fields.
 */
package com.zalbera.module.person.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.CommonDialog;
import com.zalbera.module.person.adapter.PersonInfoAdapter;
import com.zalbera.module.person.bean.PersonDataBase;
import com.zalbera.module.person.bean.SettingItem;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.ToastUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_person_setting)
public class PersonSettingActivity extends SlideFinshBaseActivity implements AdapterView.OnItemClickListener, PersonInfoAdapter.OnSwitchStateChangeLinstener {
    /**
     * Negative ids tag the clickable rows so onItemClick and onChange can tell them apart. Header
     * and tip rows are empty items and are skipped by onItemClick.
     */
    public static final int FRIEND_PERMISSION = -1;
    public static final int MESSAGE_SETTING = -2;
    public static final int AMEND_PASSWORD = -3;
    public static final int FONT_SETTING = -4;
    public static final int FLOW_SETTING = -5;
    public static final int DELETE_THIRD = -6;
    /**
     * Bound by AndroidAnnotations before init runs, so it can be used from init onward.
     */
    @ViewById(R.id.listview)
    ListView listView;

    /**
     * Replaced with a new list on each initData call, so list positions passed to the listeners
     * always index the list the current adapter shows.
     */
    private ArrayList<SettingItem> list;
    /**
     * Holds the most recently shown dialog; each settingXxx method overwrites it.
     */
    private Dialog dialog;
    private PersonInfoAdapter adapter;

    /**
     * Indexed directly by friendValue (0..4); index 4 is the value used after a failed fetch.
     */
    private String[] permissions = new String[]{"公开", "好友可见", "保密", "仅注册用户可见", "未知"};
    private String[] fonts = new String[]{"小字体", "中字体", "大字体", "超大字体"};
    /**
     * Indexed by messageValue - 1, so server values 1 and 2 map to the first two entries; index 2
     * has no matching server value in this class.
     */
    private String[] messages = new String[]{"只接收好友", "全部接收", "未知"};

    /**
     * -1 means the value has not arrived from the server yet; the fetch callbacks use it to tell
     * whether the other request has finished.
     */
    private int friendValue = -1;
    private int messageValue = -1;

    @AfterViews
    void init() {
        getSupportActionBar().setTitle("设置");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The list is built before the fetches return, so the privacy rows first show the loading
        // placeholder text.
        initData();
        listView.setOnItemClickListener(this);
        // Both fetches start together; whichever callback finishes second sees the other value no
        // longer -1 and calls updata, so the list is rebuilt once with both values.
        if (BtApplication.getInstance().isLogin()) {
            getFriendPermission();
            getMessageSetting();
        }
    }

    /**
     * 设置界面显示的数据
     *
     */
    private void initData() {
        // Starts a fresh list each time, so repeated calls from updata never duplicate rows.
        list = new ArrayList<SettingItem>();
        if (BtApplication.getInstance().isLogin()) {
            initPermission();
        }
        initBrowse();
        // A new adapter is created instead of notifying the old one, which also resets the list
        // view to the rebuilt data.
        adapter = new PersonInfoAdapter(list);
        adapter.setOnSwitchStateChangeLinstener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 隐私设置
     *
     */
    private void initPermission() {
        // Empty items act as section headers or tips; onItemClick ignores them and onChange never
        // receives them for a real setting.
        SettingItem item1 = new SettingItem();
        item1.setEmpty(true);
        item1.setBlockTitle("隐私设置");
        list.add(item1);

        SettingItem item2 = new SettingItem();
        item2.setIconId(FRIEND_PERMISSION);
        item2.setTitle("好友列表权限");
        // Example: friendValue 1 shows permissions[1]; -1 shows the placeholder text instead.
        item2.setMessage(friendValue == -1 ? "正在获取" : permissions[friendValue]);
        list.add(item2);

        SettingItem item3 = new SettingItem();
        item3.setIconId(MESSAGE_SETTING);
        item3.setTitle("消息设置");
        // Example: messageValue 2 shows messages[1]. The -1 check must come first, because -1 - 1
        // would be an invalid index.
        item3.setMessage(messageValue == -1 ? "正在获取" : messages[messageValue - 1]);
        list.add(item3);

        SettingItem item4 = new SettingItem();
        item4.setIconId(AMEND_PASSWORD);
        item4.setTitle("修改密码");
        item4.setHasBottomLine(true);
        list.add(item4);

        SettingItem item9 = new SettingItem();
        item9.setIconId(DELETE_THIRD);
        item9.setTitle("解除第三方绑定");
        list.add(item9);
    }

    /**
     * 浏览设置
     *
     */
    private void initBrowse() {
        SettingItem item5 = new SettingItem();
        item5.setEmpty(true);
        item5.setBlockTitle("浏览设置");
        list.add(item5);

        SettingItem item6 = new SettingItem();
        item6.setIconId(FONT_SETTING);
        item6.setTitle("字体大小");
        // The stored font size is used directly as an index into fonts, so it must stay within
        // 0..3, the same range settingFont writes.
        item6.setMessage(fonts[SettingUtil.getFontSize(this)]);
        list.add(item6);

        SettingItem item7 = new SettingItem();
        item7.setIconId(FLOW_SETTING);
        item7.setTitle("省流量模式");
        // The switch value is encoded as 1 for on and 2 for off rather than a boolean.
        item7.setSwitchValue(SettingUtil.getSaveFlow(this) ? 1 : 2);
        // The data-saving row has no arrow and no click action; it changes only through its
        // switch, handled in onChange.
        item7.setHasRightIcon(false);
        item7.setHasBottomLine(false);
        list.add(item7);

        SettingItem item8 = new SettingItem();
        item8.setEmpty(true);
        item8.setBlockTip("开启省流量模式，在移动网络环境下只加载小图，对资讯页有效");
        list.add(item8);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used as a direct list index, which matches the list because the adapter was
        // built from this same list.
        SettingItem item = list.get(position);
        if (item.isEmpty()) return;
        // The negative row ids serve as switch keys; FLOW_SETTING is left to the default case
        // because its state changes through onChange.
        switch (item.getIconId()) {
            case FRIEND_PERMISSION://设置好友权限
                settingFriendPermission();
                break;
            case MESSAGE_SETTING:// 设置消息权限
                settingMessage();
                break;
            case AMEND_PASSWORD:// 修改密码
                IntentUtil.startActivity(this, PersonAlterPasswordActivity_.class);
                break;
            case DELETE_THIRD:
                IntentUtil.startActivity(this, PersonDeleteThirdActivity_.class);
                break;
            case FONT_SETTING:// 字体设置弹窗
                settingFont();
                break;

            default:
                break;
        }
    }

    @Override
    public void onChange(int position, boolean state) {
        // Called by the adapter when a row's switch flips; only the data-saving row reacts. The
        // list is not rebuilt, since the switch already shows the new state.
        SettingItem item = list.get(position);
        switch (item.getIconId()) {
            case FLOW_SETTING:
                SettingUtil.setSaveFlow(this, state);
                break;

            default:
                break;
        }
    }

    /**
     * @see 弹窗选择好友权限
     *
     */
    private void settingFriendPermission() {
        // The dialog opens with the radio for the current friendValue checked; for -1 (not loaded)
        // or 4 (fetch failed) none is checked.
        View view = getLayoutInflater().inflate(R.layout.view_dialog_friend_permission, null);
        final RadioButton gkRadio = (RadioButton) view.findViewById(R.id.gk_radio);
        if (friendValue == 0) {
            gkRadio.setChecked(true);
        }
        final RadioButton hykjRadio = (RadioButton) view.findViewById(R.id.hykj_radio);
        if (friendValue == 1) {
            hykjRadio.setChecked(true);
        }
        final RadioButton bmRadio = (RadioButton) view.findViewById(R.id.bm_radio);
        if (friendValue == 2) {
            bmRadio.setChecked(true);
        }
        final RadioButton yhzkjRadio = (RadioButton) view.findViewById(R.id.yhzkj_radio);
        if (friendValue == 3) {
            yhzkjRadio.setChecked(true);
        }

        View gkLayout = view.findViewById(R.id.gk_layout);
        View hykjLayout = view.findViewById(R.id.hykj_layout);
        View bmLayout = view.findViewById(R.id.bm_layout);
        View yhzkjLayout = view.findViewById(R.id.yhzkj_layout);

        // One listener serves all four rows: it checks the radio of the tapped row and unchecks
        // the rest, so at most one is checked. Tapping any view other than those rows would
        // uncheck all four.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                gkRadio.setChecked(id == R.id.gk_layout);
                hykjRadio.setChecked(id == R.id.hykj_layout);
                bmRadio.setChecked(id == R.id.bm_layout);
                yhzkjRadio.setChecked(id == R.id.yhzkj_layout);
            }
        };

        gkLayout.setOnClickListener(clickListener);
        hykjLayout.setOnClickListener(clickListener);
        bmLayout.setOnClickListener(clickListener);
        yhzkjLayout.setOnClickListener(clickListener);

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("好友权限列表").setContentView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks the radios in a fixed order, so the first checked one wins and -1
                        // means none.
                        int select = -1;
                        if (gkRadio.isChecked()) {
                            select = 0;
                        } else if (hykjRadio.isChecked()) {
                            select = 1;
                        } else if (bmRadio.isChecked()) {
                            select = 2;
                        } else if (yhzkjRadio.isChecked()) {
                            select = 3;
                        }
                        // Only a changed choice is sent to the server, none when nothing is
                        // picked. friendValue itself is updated only after the server confirms.
                        if (select != -1 && select != friendValue) {
                            setFriendPermission(select);
                        }
                        dialog.dismiss();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * @see 弹窗选择消息设置
     *
     */
    private void settingMessage() {
        // Only values 1 and 2 have radios; any other messageValue opens the dialog with nothing
        // checked.
        View view = getLayoutInflater().inflate(R.layout.view_dialog_message_setting, null);
        final RadioButton jshyRadio = (RadioButton) view.findViewById(R.id.jshy_radio);
        if (messageValue == 1) {
            jshyRadio.setChecked(true);
        }
        final RadioButton qbjsRadio = (RadioButton) view.findViewById(R.id.qbjs_radio);
        if (messageValue == 2) {
            qbjsRadio.setChecked(true);
        }

        View jshyLayout = view.findViewById(R.id.jshy_layout);
        View qbjsLayout = view.findViewById(R.id.qbjs_layout);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                jshyRadio.setChecked(id == R.id.jshy_layout);
                qbjsRadio.setChecked(id == R.id.qbjs_layout);
            }
        };

        jshyLayout.setOnClickListener(clickListener);
        qbjsLayout.setOnClickListener(clickListener);

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("消息设置").setContentView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: choosing the second row gives select 2, which is sent only if
                        // messageValue is not already 2.
                        int select = 0;
                        if (jshyRadio.isChecked()) {
                            select = 1;
                        } else if (qbjsRadio.isChecked()) {
                            select = 2;
                        }
                        // messageValue is updated only inside setMeesageSetting after the server
                        // reports success.
                        if (select != messageValue) {
                            setMeesageSetting(select);
                        }
                        dialog.dismiss();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * @see 设置字体大小
     *
     */
    private void settingFont() {
        View view = getLayoutInflater().inflate(R.layout.view_dialog_font_setting, null);
        // The font size is stored locally only, so this dialog works without login or a network
        // call.
        int fontSize = SettingUtil.getFontSize(this);
        final RadioButton smallRadio = (RadioButton) view.findViewById(R.id.small_radio);
        if (fontSize == 0) {
            smallRadio.setChecked(true);
        }
        final RadioButton midRadio = (RadioButton) view.findViewById(R.id.mid_radio);
        if (fontSize == 1) {
            midRadio.setChecked(true);
        }
        final RadioButton bigRadio = (RadioButton) view.findViewById(R.id.big_radio);
        if (fontSize == 2) {
            bigRadio.setChecked(true);
        }
        final RadioButton superRadio = (RadioButton) view.findViewById(R.id.super_radio);
        if (fontSize == 3) {
            superRadio.setChecked(true);
        }

        View smallLayout = view.findViewById(R.id.small_layout);
        View midLayout = view.findViewById(R.id.mid_layout);
        View bigLayout = view.findViewById(R.id.big_layout);
        View superLayout = view.findViewById(R.id.super_layout);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                smallRadio.setChecked(id == R.id.small_layout);
                midRadio.setChecked(id == R.id.mid_layout);
                bigRadio.setChecked(id == R.id.big_layout);
                superRadio.setChecked(id == R.id.super_layout);
            }
        };

        smallLayout.setOnClickListener(clickListener);
        midLayout.setOnClickListener(clickListener);
        bigLayout.setOnClickListener(clickListener);
        superLayout.setOnClickListener(clickListener);

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle("字体大小").setContentView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Defaults to 1 (the middle size) if somehow no radio is checked.
                        int select = 1;
                        if (smallRadio.isChecked()) {
                            select = 0;
                        } else if (midRadio.isChecked()) {
                            select = 1;
                        } else if (bigRadio.isChecked()) {
                            select = 2;
                        } else if (superRadio.isChecked()) {
                            select = 3;
                        }
                        // Saved and followed by a full rebuild even when the size is unchanged, so
                        // the font row text always matches the stored value.
                        SettingUtil.setFontSize(PersonSettingActivity.this, select);
                        dialog.dismiss();
                        // updata also hides the loading dialog, which this path never showed.
                        updata();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    /**
     * 得到用户好友隐私设置
     *
     */
    private void getFriendPermission() {
        // Both fetches call showLoadingDialog; it is hidden only through updata, which runs when
        // the second request finishes.
        showLoadingDialog();
        UserApi.getFriendPermission(new BtHttpCallBack() {
            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                // A failed fetch stores 4 instead of leaving -1, so the other callback can still
                // tell this request has finished.
                friendValue = 4;
                ToastUtil.showSuperToast("获取用户好友隐私设置失败");
                if (messageValue != -1) {
                    updata();
                }
            }

            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                PersonDataBase<String> dataBase = JSON.parseObject(data, new TypeReference<PersonDataBase<String>>() {
                });
                if (dataBase.getVariables() != null) {
                    // The server value is used later as a direct index into permissions without a
                    // range check.
                    friendValue = dataBase.getVariables().getFriend();
                } else {
                    ToastUtil.showSuperToast("获取用户好友隐私设置失败");
                    friendValue = 4;
                }
                // If the message request is still pending, the rebuild is left to its callback.
                if (messageValue != -1) {
                    updata();
                }
            }
        });
    }

    /**
     * 得到用户消息设置
     *
     */
    private void getMessageSetting() {
        showLoadingDialog();
        UserApi.getMessageSetting(new BtHttpCallBack() {
            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                // Failure stores 2, so the row then shows messages[1], the same as a real server
                // value of 2.
                messageValue = 2;
                ToastUtil.showSuperToast("获取用户消息设置失败");
                if (friendValue != -1) {
                    updata();
                }
            }

            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                PersonDataBase<String> dataBase = JSON.parseObject(data, new TypeReference<PersonDataBase<String>>() {
                });
                if (dataBase.getVariables() != null) {
                    // The server value is later used as messages[value - 1], so it is expected to
                    // be 1 or 2.
                    messageValue = dataBase.getVariables().getOnlyacceptfriendpm();
                } else {
                    ToastUtil.showSuperToast("获取用户消息设置失败");
                    messageValue = 2;
                }
                // Mirrors the check in getFriendPermission, so the list is rebuilt once, after
                // both requests are done.
                if (friendValue != -1) {
                    updata();
                }
            }
        });
    }

    /**
     * 设置好友隐私设置
     *
     */
    private void setFriendPermission(final int permission) {
        showLoadingDialog();
        // The request includes the logged-in user's form hash from BtApplication, so it is only
        // reachable from rows built while logged in.
        UserApi.setFriendPermission(permission, BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                PersonDataBase<String> dataBase = JSON.parseObject(data, new TypeReference<PersonDataBase<String>>() {
                });
                // Success is recognized only by the message value "do_success"; any other reply
                // leaves friendValue unchanged and shows a server error.
                if ((dataBase.getMessage() != null) && dataBase.getMessage().getMessageval().equals("do_success")) {
                    friendValue = permission;
                    // updata already hides the loading dialog; the hideLoadingDialog call below
                    // covers the error branch.
                    updata();
                } else {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
                hideLoadingDialog();
            }
        });
    }

    /**
     * 设置消息权限
     *
     */
    private void setMeesageSetting(final int message) {
        showLoadingDialog();
        // Follows the same request pattern as setFriendPermission, but checks for a different
        // success value.
        UserApi.setMessageSetting(message, BtApplication.getInstance().getUserInfo().getFormhash(), new BtHttpCallBack() {
            @Override
            public void onSucceed(String data) {
                super.onSucceed(data);
                // Parsed with the raw PersonDataBase type, since only the message part of the
                // reply is read.
                PersonDataBase dataBase = JSON.parseObject(data, new TypeReference<PersonDataBase>() {
                });
                // Here the expected success value is "do_success_pm"; any other reply keeps the
                // old messageValue.
                if ((dataBase.getMessage() != null) && dataBase.getMessage().getMessageval().equals("do_success_pm")) {
                    messageValue = message;
                    updata();
                } else {
                    ToastUtil.showErrorSuperToast(R.string.server_error);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable throwable, String msg) {
                super.onFailed(throwable, msg);
                ToastUtil.showErrorSuperToast(R.string.cannot_connect_internet);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Central refresh point: it hides any loading dialog, then rebuilds every row from
     * friendValue, messageValue and the stored local settings. The login check in initData decides
     * again whether the privacy block appears.
     */
    private void updata() {
        hideLoadingDialog();
        initData();
    }
}
