/*
 * Shows a menu over a post list with rows for notifications, the user's own posts, image display
 * and sort order, and reports choices through a CallBack. onCreate inflates the layout, loads the
 * saved sort order and image setting from SettingUtil into the radio buttons and switch, then
 * wires listeners and a notification badge. Tapping a sort row or the image row changes the
 * control and saves the setting. The callback may be null, and each call into it is skipped in
 * that case.
 */
package com.zalbera.module.forum.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.view.SlideSwitch;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.SettingUtil;
import com.jauker.widget.BadgeView;

public class PostListMoreDialog  extends Dialog implements android.view.View.OnClickListener,SlideSwitch.SlideListener,android.widget.CompoundButton.OnCheckedChangeListener{
	public static String TAG = PostListMoreDialog.class.getSimpleName();
	private CallBack callBack;
	
	private View notifyLayout,mypostLayout,showPicLayout,newissueLayout,newreplyLayout;
	private SlideSwitch showPicSwitch;
	private RadioButton newIssueRadio,newReplyRadio;
	private TextView notifyNum;
	
	public PostListMoreDialog(Context context, int theme) {
		super(context, theme);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_post_list_more);
		
		notifyLayout = findViewById(R.id.notifylayout);
		notifyLayout.setOnClickListener(this);
		mypostLayout = findViewById(R.id.mypostlayout);
		mypostLayout.setOnClickListener(this);
		newissueLayout = findViewById(R.id.newissuelayout);
		newissueLayout.setOnClickListener(this);
		newreplyLayout = findViewById(R.id.newreplylayout);
		newreplyLayout.setOnClickListener(this);
		showPicLayout = findViewById(R.id.showimglayout);
		showPicLayout.setOnClickListener(this);
		showPicSwitch =  (SlideSwitch) findViewById(R.id.showimgswitch);
		showPicSwitch.setSlideListener(this);
		newIssueRadio = (RadioButton) findViewById(R.id.newissueradio);
		newReplyRadio = (RadioButton) findViewById(R.id.newreplyradio);
		// Any saved value other than "lastpost" selects the newest-issue radio.
		if(SettingUtil.getPostOrderBy(getContext()).equals("lastpost")){
			newReplyRadio.setChecked(true);
			newIssueRadio.setChecked(false);
		}else{
			newReplyRadio.setChecked(false);
			newIssueRadio.setChecked(true);
		}
		showPicSwitch.setState(SettingUtil.isShowPostImg(getContext()));
		// Replaces this dialog as the switch listener: a slide saves the image setting, then
		// tells the callback through this dialog.
		showPicSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void stateChange(SlideSwitch slideSwitch, boolean isOpen){
				SettingUtil.setShowPostImg(getContext(), isOpen);
				PostListMoreDialog.this.stateChange(slideSwitch, isOpen);
			}
		});
		// Checked listeners are attached only after the initial checks above, so loading the saved
		// order does not report a change.
		newIssueRadio.setOnCheckedChangeListener(this);
		newReplyRadio.setOnCheckedChangeListener(this);
		BadgeView badgeView = new BadgeView(getContext());
		// The badge count is read once, here, from the current user's notice message count.
		badgeView.setBadgeCount(BtApplication.getInstance().getUserInfo().getNotice().getMessageNum());
		badgeView.setTargetView(findViewById(R.id.notifylayout));
		badgeView.setBackground(20, getContext().getResources().getColor(R.color.main_color));
	    badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    badgeView.setBadgeMargin(0, 0, 19, 0);
	    
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notifylayout:
			if(callBack != null){
				callBack.onNotify();
			}
			break;	
		case R.id.mypostlayout:
			if(callBack!=null){
				callBack.onMyPost();
			}
			break;
		case R.id.showimglayout:
			// Saves the state read back after the toggle, so the stored setting follows the
			// switch.
			showPicSwitch.setStateAnimation(!showPicSwitch.getState());
			SettingUtil.setShowPostImg(getContext(), showPicSwitch.getState());
			break;
		case R.id.newissuelayout:
			// A tap on the order already chosen does nothing. Otherwise both radios are set by
			// hand, and checking this one fires onCheckedChanged, which reports the change.
			if(!newIssueRadio.isChecked()){
				newReplyRadio.setChecked(false);
				newIssueRadio.setChecked(true);
				SettingUtil.setPostOrderBy(getContext(), "dateline");
			}
			break;
		case R.id.newreplylayout:
			if(!newReplyRadio.isChecked()){
				newReplyRadio.setChecked(true);
				newIssueRadio.setChecked(false);
				SettingUtil.setPostOrderBy(getContext(), "lastpost");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void stateChange(SlideSwitch slideSwitch, boolean isOpen) {
		if(callBack!=null){
			switch (slideSwitch.getId()) {
			case R.id.showimgswitch:
				callBack.onShowPic(slideSwitch.getState());
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(callBack!=null&&isChecked){
			switch (buttonView.getId()) {
			case R.id.newissueradio:
				callBack.onOrderByChange("lastpost", "dateline");
				break;
			case R.id.newreplyradio:
				callBack.onOrderByChange("dateline", "lastpost");
				break;
			default:
				break;
			}
		}
	}
	
	public static interface CallBack{
		public abstract void onNotify();
		public abstract void onMyPost();
		public abstract void onShowPic(boolean b);
		public abstract void onOrderByChange(String old,String orderby);
	}
}
