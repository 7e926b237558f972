/*
 * Shows the personal tab as a ListView whose header and setting rows switch between a logged-in
 * and a logged-out layout. On creation it reads a saved PersonInfo from preferences to choose the
 * layout. When the app reports a login and isInit is false, updata fetches forum profile data,
 * then chains a user-center request for the avatar, redraws the logged-in UI and saves the profile
 * back under the same "person" key. isInit is the shared state that gates refetching: a successful
 * forum fetch sets it, and it is cleared before screens that may change the profile. Header
 * buttons and row taps open other activities, and third-party login results arrive through
 * handlerActivityResult.
 */
package com.zalbera.module.person.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.controller.ForumNotifyActivity_;
import com.zalbera.module.person.adapter.PersonInfoAdapter;
import com.zalbera.module.person.bean.PersonInfo;
import com.zalbera.module.person.bean.SettingItem;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.qqapi.TencentQQLoginHelper;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.SharePreferencUtils;
import com.zalbera.wbapi.WeiboLoginHelper;
import com.zalbera.wxapi.WeChatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_person)
public class PersonFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Current profile; when non-null the logged-in layout is drawn from it, and it is replaced by
	 * the forum response and written back to preferences.
	 */
	private PersonInfo info;

	@ViewById(R.id.listview)
	 ListView listView;
	
	private boolean isLoginLayout;
	/**
	 * The single header now attached to listView, kept so it can be removed before another is
	 * added; otherwise switching layouts would stack headers.
	 */
	private View headerView;
	/**
	 * Backing rows for the adapter; onItemClick indexes into it, so it must be the same list the
	 * current adapter was built with.
	 */
	private List<SettingItem> list;
	private PersonInfoAdapter adapter ;
	//头部控件
	private TextView follow,attention,friends,personInfo,username;
	private ImageView headerPic;
	private WeiboLoginHelper weiboLoginHelper;
	private TencentQQLoginHelper tencentQQLoginHelper;
	
	@AfterViews
	 void init(){
		// Returns null when nothing is saved, which selects the logged-out layout.
		info = (PersonInfo) SharePreferencUtils.getObject(getActivity(), "person");
		if(info !=null){
			showLoginUI();
		}else{
			showUnLoginUi();
		}
		listView.setOnItemClickListener(this);
		// Both casts require the host activity to be a BaseActivity; any other host throws
		// ClassCastException here.
		weiboLoginHelper = new WeiboLoginHelper((BaseActivity)getActivity());
		tencentQQLoginHelper = new TencentQQLoginHelper((BaseActivity)getActivity());
	}
	
	
	/**
	 * 获取数据
	 */
	public void updata() {
		// Fetches once per login: after a successful fetch isInit is true, and later calls skip
		// the network until setReInit or a click handler clears it.
		if (BtApplication.getInstance().isLogin() && !isInit) {
			getPersonForumInfo();
		} 
		// Runs on every call, logged in or not.
		updataNotifyItem();
	}
	
	/*
	 * 论坛资料是否已获取，置为false后下次updata会重新获取
	 */
	private boolean isInit=false;
	/**
	 * Builds eight rows: spacer, notify, collect, issue, spacer, feedback, about, spacer. One
	 * spacer object is added three times, so changing it changes all three positions.
	 */
	private void initLoginData(){
		list = new ArrayList<SettingItem>();
		SettingItem emptyItem = new SettingItem();
		emptyItem.setEmpty(true);
		list.add(emptyItem);
		SettingItem item0 = new SettingItem(R.mipmap.ic_person_notify,"通知");
		// Badge count comes from the application's user info, which must be present with its
		// notice whenever this layout is built.
		item0.setNotifyNum(BtApplication.getInstance().getUserInfo().getNotice().getMessageNum());
		list.add(item0);
		SettingItem item1 = new SettingItem(R.mipmap.ic_person_collect,"收藏");
		list.add(item1);
		SettingItem item2 = new SettingItem(R.mipmap.ic_person_issue,"发布");
		// Each row directly before a spacer is drawn without a bottom line.
		item2.setHasBottomLine(false);
		list.add(item2);
		list.add(emptyItem);
		SettingItem item3 = new SettingItem(R.mipmap.ic_person_feedback,"反馈");
		list.add(item3);
		SettingItem item4 = new SettingItem(R.mipmap.ic_person_about,"关于");
		item4.setHasBottomLine(false);
		list.add(item4);
		list.add(emptyItem);
	
		
	}
	/**
	 * 未登录状态下加载项
	 */
	private void initUnLoginData(){
		// The logged-out variant has four rows: spacer, feedback, about, spacer.
		list = new ArrayList<SettingItem>();
		SettingItem emptyItem = new SettingItem();
		emptyItem.setEmpty(true);
		list.add(emptyItem);
		SettingItem item3 = new SettingItem(R.mipmap.ic_person_feedback,"反馈");
		list.add(item3);
		SettingItem item4 = new SettingItem(R.mipmap.ic_person_about,"关于");
		item4.setHasBottomLine(false);
		list.add(item4);
		list.add(emptyItem);
	}
	
	/**
	 * 登录状态下的头部
	 */
	private View initLoginHeader(){
		// Reassigns headerView and every header widget field; showLoginUI then writes profile
		// values into these fields.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_personinfo_header, null);
		headerPic = (ImageView) headerView.findViewById(R.id.head_pic);
		headerPic.setOnClickListener(this);
		username = (TextView) headerView.findViewById(R.id.username);
		personInfo = (TextView) headerView.findViewById(R.id.userinfo);
		attention = (TextView) headerView.findViewById(R.id.attention);
		attention.setOnClickListener(this);
		follow = (TextView) headerView.findViewById(R.id.follow);
		follow.setOnClickListener(this);
		friends = (TextView) headerView.findViewById(R.id.friends);
		friends.setOnClickListener(this);
		return headerView;
	}
	

	/**
	 * 未登录状态下的头部
	 */
	private View initUnLoginHeader(){
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_unlogin_header, null);
		// Both the button and the avatar placeholder call goToLogin, which also clears isInit.
		headerView.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLogin();
			}
		});
		
		headerView.findViewById(R.id.head_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToLogin();
			}
		});
		// The third-party buttons are handled in onClick with this fragment as the listener.
		headerView.findViewById(R.id.weibo_login).setOnClickListener(this);
		headerView.findViewById(R.id.qq_login).setOnClickListener(this);
		headerView.findViewById(R.id.wechat_login).setOnClickListener(this);
		return headerView;
	}
	
	public void showUnLoginUi(){
		// Removes the previous header first, so a re-render replaces it instead of adding a second
		// one.
		if(headerView !=null){
			listView.removeHeaderView(headerView);
		}
		initUnLoginData();
		adapter = new PersonInfoAdapter(list);
		// The header is added before setAdapter, the order older ListView versions require for
		// headers.
		listView.addHeaderView(initUnLoginHeader());
		listView.setAdapter(adapter);
		
	}
	/**
	 * 将个人信息加载到界面上
	 */
	public void showLoginUI() {
		// With no profile the current layout is left as it is.
		if(info !=null){
			if(headerView !=null){
				listView.removeHeaderView(headerView);
			}
			initLoginData();
			adapter = new PersonInfoAdapter(list);
			listView.addHeaderView(initLoginHeader());
			listView.setAdapter(adapter);
				
			
			// replaceAll treats its first argument as a regex and replaces every match, e.g. a
			// path ending avatar_small.jpg becomes avatar_big.jpg.
			String avatar=info.getAvatar().replaceAll("small", "big");
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.bg_user_avatar)
			.showImageOnFail(R.mipmap.bg_user_avatar)
			.build();
			ImageLoader.getInstance().displayImage(avatar, headerPic, options);
			// The trailing space separates the name text from the gender drawable drawn to its
			// right.
			username.setText(info.getUsername()+" ");
			Drawable gender=null;
			// Gender 0 gives the unknown icon, 1 the man icon, and any other value, such as 2 or
			// -1, the women icon.
			if(info.getGender()==0){
				gender=getResources().getDrawable(R.mipmap.ic_fans_unknow);
			}else if(info.getGender()==1){
				gender=getResources().getDrawable(R.mipmap.ic_fans_man);
			}else{
				gender=getResources().getDrawable(R.mipmap.ic_fans_women);
			}
			// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
			// intrinsic size.
			gender.setBounds(0, 0, gender.getIntrinsicWidth(),gender.getIntrinsicHeight());
			username.setCompoundDrawables(null, null, gender, null);
			// Positional format arguments: group title as text, then credits and extcredits5 as
			// integers.
			String infoStr=String.format("%1$s  积分 %2$d  BIKETO币 %3$d", info.getGroup().getGrouptitle(),info.getCredits(),info.getExtcredits5());
			personInfo.setText(infoStr);
			attention.setText("关注"+info.getFollowing());
			follow.setText("粉丝"+info.getFollower());
			friends.setText("好友"+info.getFriends());
		}
	}
	
	
	
	/**
	 * 获取论坛展示信息,获取到数据后再请求用户中心更新头像
	 */
	private void getPersonForumInfo() {
		// The dialog is shown only when there is no cached profile to display in the meantime.
		if(info==null){
			showLoadingDialog();
		}
		UserApi.getForumUserInfo(null, new BtHttpCallBack() {

			@Override
			public void onSucceed(String data) {
				super.onSucceed(data);
				Log.e(TAG, data);
				ForumDataBase dataBase = JSON.parseObject(data,ForumDataBase.class);
				// If the response lacks variables or space, isInit stays false, so the next updata
				// retries.
				if(dataBase.getVariables()!=null&&dataBase.getVariables().getSpace()!=null){
					isInit = true;
					info = dataBase.getVariables().getSpace();
					Log.e(TAG,"++++++"+dataBase.getVariables().getSpace().toString());
					getPersomUserCenterInfo();
				}
				// Hidden on every success path, including right after the chained request has
				// started.
				hideLoadingDialog();
			}

			@Override
			public void onFailed(Throwable throwable, String msg) {
				super.onFailed(throwable, msg);
				hideLoadingDialog();
			}
			
		});
	}
	
	/**
	 * 获取用户中心信息，更新头像
	 */
	private void getPersomUserCenterInfo(){
		// Uses the access token from the app's user info, so it is only reached after a login.
		UserApi.getUserInfo(BtApplication.getInstance().getUserInfo().getAccess_token(), new BtHttpCallBack() {

			@Override
			public void onFailed(Throwable throwable, String msg) {
				super.onFailed(throwable, msg);
				Log.e(TAG, msg);
				// On failure the forum profile is still shown, but it is not saved to preferences.
				showLoginUI();
			}
			@Override
			public void onSucceed(String data) {
				super.onSucceed(data);
				Log.e(TAG, "usercenter="+data);
				JSONObject jsonObject=JSON.parseObject(data);
				if(jsonObject.getJSONObject("user")!=null){
					String avatar=jsonObject.getJSONObject("user").getString("avatar");
					// The avatar is updated on both the profile and the app-wide user info.
					info.setAvatar(avatar);
					BtApplication.getInstance().getUserInfo().setAvatar(avatar);
				}
				//由于头像变动，所以重新刷新用户信息；
				showLoginUI();
				// Saved after rendering; init reads it back under "person" the next time the
				// fragment is created.
				SharePreferencUtils.setObject(getActivity(),"person",info);
			}
		});
	}
	
	
	private void goToLogin(){
		// Clearing isInit makes updata fetch again after returning from login.
		setReInit();
		IntentUtil.startActivity(getActivity(),
				PersonLoginActivity_.class);
	}
	
	/**
	 * 重置标志，下次updata时重新获取数据
	 */
	public void setReInit(){
		isInit=false;
	}
	
	@Override
	public void onClick(View v) {
		// A fresh bundle per click; only the three list cases add a "type" int.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// head_pic and username share a case and pass the whole profile to the detail screen.
		case R.id.head_pic:
		case R.id.username:
			//在进入个人详情之前，将标志重置，防止编辑完成返回之后不会再访问数据了
			isInit = false;
			bundle = new Bundle();
			bundle.putSerializable("personinfo", info);
			IntentUtil.startActivity(getActivity(), PersonDetailActivity_.class,
					bundle);
			break;
		case R.id.attention:
			bundle.putInt("type", PersonFriendListActivity.FOLLOWING);
			IntentUtil.startActivity(getActivity(),
					PersonFriendListActivity_.class, bundle);
			break;
		case R.id.follow:
			bundle.putInt("type", PersonFriendListActivity.FOLLOWER);
			IntentUtil.startActivity(getActivity(),
					PersonFriendListActivity_.class, bundle);
			break;
		case R.id.friends:
			bundle.putInt("type", PersonFriendListActivity.FRIEND);
			IntentUtil.startActivity(getActivity(),
					PersonFriendListActivity_.class, bundle);
			break;
		case R.id.weibo_login://微博登录
			// isInit is cleared so the profile is fetched again once the login result arrives.
			weiboLoginHelper.requestLogin();
			isInit = false;
			break;
		case R.id.qq_login://qq登录;
			tencentQQLoginHelper.requestLogin();
			isInit = false;
			break;
		case R.id.wechat_login:
			WeChatUtils.requestLogin(getActivity());
			break;

		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the badge count whenever the fragment becomes visible again, for example after
		// the notify screen is closed.
		updataNotifyItem();
		Log.e(TAG, "onResume");
	}
	
	/**
	 * 更新通知数
	 */
	public void updataNotifyItem(){
		// adapter is set by showLoginUI or showUnLoginUi, one of which init always runs first.
		adapter.updataNotifyNum();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//listView添加过头部，position需减一才是list中的顺序
		if(position != 0){
			// Position 0 is the header, so positions shift by one: in the logged-in list position
			// 2 maps to index 1, the notify row, and in the logged-out list position 2 maps to the
			// feedback row. Rows whose icon matches no branch open nothing.
			int iconId = list.get(position-1).getIconId();
			if(iconId==R.mipmap.ic_person_notify){
				IntentUtil.startActivity(getActivity(),ForumNotifyActivity_.class);
			}else if(iconId==R.mipmap.ic_person_collect){
				IntentUtil.startActivity(getActivity(), PersonCollectActivity_.class);
			}else if(iconId==R.mipmap.ic_person_issue){
				IntentUtil.startActivity(getActivity(),PersonIssueActivity_.class);
			}else if(iconId==R.mipmap.ic_person_feedback){
				IntentUtil.startActivity(getActivity(),PersonFeedBackActivity_.class);
			}else if(iconId==R.mipmap.ic_person_about){
				IntentUtil.startActivity(getActivity(),PersonAboutActivity_.class);
			}
			Log.e(TAG, "onItemClick"+list.get(position-1).getTitle());
		}
	}
	
	/**
	 * 第三方登录回调处理
	 */
	public void handlerActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to both helpers, and results reach them only through this method,
		// so the host activity has to forward its onActivityResult here.
		weiboLoginHelper.resultHandle(requestCode, resultCode, data);
		tencentQQLoginHelper.resultHandle(requestCode, resultCode, data);
	}
	
}
