/*
 * Builds a small dialog with no title that has three controls: a collect switch, a share row and a
 * font-size radio group. Share clicks and collect-switch changes go to the OnMoreListener, while
 * the font choice is written straight to SettingUtil as an index from 0 to 3. The caller must set
 * isLogin, isCollected and the listener before the view is created, because onCreateView reads the
 * flags once to set up the switch.
 */
package com.zalbera.module.information.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zalbera.R;
import com.zalbera.module.common.view.SlideSwitch;
import com.zalbera.utils.SettingUtil;

/**
 * 文章的更多菜单：分享、收藏开关、字体大小（下次打开文章时生效）
 */
public class InfoMoreDialogFragment extends DialogFragment implements SlideSwitch.SlideListener {
    /**
     * Radio button ids in font-size order; a button's index in this array is the value that
     * SettingUtil stores.
     */
    private static final int[] FONT_IDS = {R.id.info_font_0, R.id.info_font_1, R.id.info_font_2, R.id.info_font_3};
    private String id;
    private boolean isCollected, isLogin;
    private OnMoreListener listener;
    private SlideSwitch collectSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info_more, container, false);
        collectSwitch = (SlideSwitch) view.findViewById(R.id.info_more_collect_switch);
        // The switch starts on only when the user is logged in and the article is collected; when
        // logged out it always starts off.
        collectSwitch.setState(isLogin && isCollected);
        collectSwitch.setSlideListener(this);
        view.findViewById(R.id.info_more_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch to the opposite state, with
                // animation.
                collectSwitch.setStateAnimation(!collectSwitch.getState());
            }
        });
        view.findViewById(R.id.info_more_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare();
                }
            }
        });
        RadioGroup fontGroup = (RadioGroup) view.findViewById(R.id.info_more_font);
        // The stored size is used directly as an index, so it must be 0 to 3, or this line throws
        // ArrayIndexOutOfBoundsException.
        fontGroup.check(FONT_IDS[SettingUtil.getFontSize(getActivity())]);
        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index; for example, checking info_font_2 stores
                // 2.
                for (int i = 0; i < FONT_IDS.length; i++) {
                    if (FONT_IDS[i] == checkedId) {
                        SettingUtil.setFontSize(getActivity(), i);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void stateChange(SlideSwitch slideSwitch, boolean isOpen) {
        // If no listener is set, the switch still moves but the change goes nowhere.
        if (listener != null) {
            listener.onCollect(slideSwitch, isOpen);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setListener(OnMoreListener listener) {
        this.listener = listener;
    }

    public interface OnMoreListener {
        void onShare();

        void onCollect(SlideSwitch slideSwitch, boolean isOpen);
    }
}
