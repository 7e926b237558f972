/*
 * Shows a menu for a single post page with collect, just-host, oppssite and image toggles, plus
 * share, jump and notification rows and the current page number. The constructor keeps the
 * starting states and page, and onCreate builds the layout, applies them to the switches, then
 * registers this dialog as each switch's listener. Tapping a toggle row flips its switch with
 * animation, and stateChange maps the switch id to a callback method that receives the switch's
 * state. The share, jump and notify rows call the callback directly, and every callback call is
 * skipped while it is null.
 */
package com.zalbera.module.forum.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.common.view.SlideSwitch;
import com.zalbera.overall.BtApplication;
import com.zalbera.utils.SettingUtil;
import com.jauker.widget.BadgeView;

public class PostMoreDialog  extends Dialog implements android.view.View.OnClickListener,SlideSwitch.SlideListener{
	public static String TAG = PostMoreDialog.class.getSimpleName();
	private CallBack callBack;
	
	private View collectLayout,jumpLayout,showPicLayout,shareLayout,notifyLayout,justHostLayout,oppssiteLayout;
	private SlideSwitch showPicSwitch,collectSwitch,justHostSwitch,oppssiteSwitch;
	private TextView page;
	private int currentPage;
	private TextView notifyNum;
	private boolean isCollect,isJustHost,isOppssite;
	
	public PostMoreDialog(Context context,boolean isCollect,boolean isJustHost,boolean isOppssite,int currentPage,int theme) {
		// Values are only stored here, because the views do not exist until onCreate runs.
		super(context, theme);
		this.isCollect = isCollect;
		this.isJustHost = isJustHost;
		this.isOppssite = isOppssite;
		this.currentPage = currentPage;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_post_more);
		
		collectLayout = findViewById(R.id.collectlayout);
		collectLayout.setOnClickListener(this);
		shareLayout = findViewById(R.id.sharelayout);
		shareLayout.setOnClickListener(this);
		notifyLayout = findViewById(R.id.notifylayout);
		notifyLayout.setOnClickListener(this);
		jumpLayout = findViewById(R.id.jumplayout);
		jumpLayout.setOnClickListener(this);
		justHostLayout = findViewById(R.id.justhostlayout);
		justHostLayout.setOnClickListener(this);
		oppssiteLayout = findViewById(R.id.showoppssitelayout);
		oppssiteLayout.setOnClickListener(this);
		showPicLayout = findViewById(R.id.showimglayout);
		showPicLayout.setOnClickListener(this);
		collectSwitch =  (SlideSwitch) findViewById(R.id.collectswitch);
		// Each switch gets its starting state before this dialog is set as its listener.
		collectSwitch.setState(isCollect);
		collectSwitch.setSlideListener(this);
		justHostSwitch =  (SlideSwitch) findViewById(R.id.justhostswitch);
		justHostSwitch.setState(isJustHost);
		justHostSwitch.setSlideListener(this);
		oppssiteSwitch = (SlideSwitch) findViewById(R.id.showoppssiteswitch);
		oppssiteSwitch.setState(isOppssite);
		oppssiteSwitch.setSlideListener(this);
		showPicSwitch =  (SlideSwitch) findViewById(R.id.showimgswitch);
		// Unlike the other toggles, the image switch starts from the saved SettingUtil value, and
		// this dialog does not write that value back; only the callback hears of changes.
		showPicSwitch.setState(SettingUtil.isShowPostImg(getContext()));
		showPicSwitch.setSlideListener(this);
		page = (TextView) findViewById(R.id.page);
		// The page number fills the format string, and a trailing space is appended.
		page.setText(String.format(getContext().getString(R.string.format_pagenum), currentPage)+" ");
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
			if(callBack!=null){
				callBack.onNotify();
			}
			break;	
		case R.id.showimglayout:
			// Toggle rows only flip their switch here; the change reaches the callback through
			// stateChange.
			showPicSwitch.setStateAnimation(!showPicSwitch.getState());
			break;
		case R.id.collectlayout:
			collectSwitch.setStateAnimation(!collectSwitch.getState());
			break;
		case R.id.sharelayout:
			if(callBack!=null){
				callBack.onShare();
			}
			break;
		case R.id.jumplayout:
			if(callBack!=null){
				callBack.onJump();
			}
			break;
		case R.id.justhostlayout:
			justHostSwitch.setStateAnimation(!justHostSwitch.getState());
			break;
		case R.id.showoppssitelayout:
			oppssiteSwitch.setStateAnimation(!oppssiteSwitch.getState());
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
			case R.id.collectswitch:
				callBack.onCollect(slideSwitch.getState());
				break;
			case R.id.justhostswitch:
				callBack.onJustHost(slideSwitch.getState());
				break;
			case R.id.showoppssiteswitch:
				callBack.onOppssite(slideSwitch.getState());
				break;
			default:
				break;
			}
		}
	}
	
	public static interface CallBack{
		public abstract void onNotify();
		public abstract void onShowPic(boolean b);
		public abstract void onCollect(boolean b);
		public abstract void onShare();
		public abstract void onJustHost(boolean isClick);
		public abstract void onOppssite(boolean isClick);
		public abstract void onJump();
	}
}
