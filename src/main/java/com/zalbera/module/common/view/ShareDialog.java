/*
 * Shows a share-target picker dialog. onCreate inflates the layout and registers the dialog as the
 * click listener for five platform buttons and a close button. onClick turns the clicked button
 * into one of the platform constants and passes it to the Linstener set by the caller.
 * setShareData stores the link, title, image and summary that qqShare and qzoneShare read to build
 * Bundle parameters for the Tencent SDK. Both methods post the SDK call through the handler from
 * ThreadManager.getMainHandler.
 */
package com.zalbera.module.common.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalbera.R;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.qqapi.TencentQQLoginHelper;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享dialog
 *
 */
public class ShareDialog extends Dialog implements View.OnClickListener{
	/**
	 * Receives one of the platform constants below for each platform button click.
	 */
	public static interface Linstener{void ClickItem (int item);}
	private Linstener linstener;
	public void setLinstener(Linstener linstener) {
		this.linstener = linstener;
	}
	
//	分享平台类型
	public static final int WEIBO = 0;
	public static final int WECHAT = 1;
	public static final int QQ = 2;
	public static final int QZONE = 3;
	public static final int FRIEND = 4;
	
	private Button weibo;
	private Button qq;
	private Button qzone;
	private Button wChat;
	private Button friend;
	private ImageButton close;
	
	/**
	 * Share content written by setShareData and read by qqShare and qzoneShare.
	 */
	private String targetUrl;
	private String title;
	private String imageUrl;
	private String summary;
	
	/**
	 * Kept as a BaseActivity because the share calls pass it to the Tencent SDK.
	 */
	private BaseActivity context;
	
	public ShareDialog(BaseActivity context) {
		super(context);
		this.context = context;
	}
	
	public ShareDialog(BaseActivity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_circle_share);
		weibo = (Button) findViewById(R.id.share_weibo);
		qq = (Button) findViewById(R.id.share_qq);
		qzone = (Button) findViewById(R.id.share_qzone);
		wChat = (Button) findViewById(R.id.share_wchat);
		friend = (Button) findViewById(R.id.share_friend);
		close = (ImageButton) findViewById(R.id.share_close);
		
		// A tap outside the dialog also cancels it, in addition to the close button.
		setCanceledOnTouchOutside(true);
		weibo.setOnClickListener(this);
		qq.setOnClickListener(this);
		qzone.setOnClickListener(this);
		wChat.setOnClickListener(this);
		friend.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every click but the close button returns here.
		if (linstener == null && v.getId() != R.id.share_close) {
			return;
		}
		
		// Only the close button dismisses the dialog; platform buttons call the listener and leave
		// the dialog open.
		switch (v.getId()) {
		case R.id.share_weibo:
			linstener.ClickItem(WEIBO);
			break;
		case R.id.share_qq:
			linstener.ClickItem(QQ);
			break;
		case R.id.share_qzone:
			linstener.ClickItem(QZONE);
			break;
		case R.id.share_wchat:
			linstener.ClickItem(WECHAT);
			break;
		case R.id.share_friend:
			linstener.ClickItem(FRIEND);
			break;
		case R.id.share_close:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only stores the values, which the share methods read later, so this must be called before
	 * either of them runs. The TextUtils checks there skip null or empty values, except targetUrl
	 * in qqShare.
	 */
	public void setShareData(final String targetUrl, final String title, final String imageUrl, final String summary) {
		this.targetUrl = targetUrl;
		this.title = title;
		this.imageUrl = imageUrl;
		this.summary = summary;
	}
	
	IUiListener qqShareListener = new IUiListener() {
		
		@Override
		public void onComplete(Object o) {
			if (linstener != null) {

			}
		}
		
		@Override
		public void onError(UiError uiError) {
			if (linstener != null) {
			}
		}
		
		@Override
		public void onCancel() {
			if (linstener != null) {
			}
		}
	};

	IUiListener qzoneShareListener = new IUiListener() {
		
		@Override
		public void onComplete(Object o) {
			if (linstener != null) {
			}
		}
		
		@Override
		public void onError(UiError uiError) {
			if (linstener != null) {
			}
		}
		
		@Override
		public void onCancel() {
			if (linstener != null) {
			}
		}
	};
	
	private void qzoneShare() {
		final Bundle params = new Bundle();
		// Every text value is optional here, but the image list is always added, even when empty.
		params.putInt("req_type", 1);
		if (!TextUtils.isEmpty(title)) {			
			params.putString("title", title);
		}
		if (!TextUtils.isEmpty(summary)) {
			params.putString("summary", summary);
		}
		if (!TextUtils.isEmpty(targetUrl)) {
			params.putString("targetUrl", targetUrl);
		}
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrls.add(imageUrl);
		} 
		params.putStringArrayList("imageUrl", imageUrls);
		
		// The SDK call is posted to the handler rather than run directly, and null is passed as
		// its result listener.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				TencentQQLoginHelper.getTencent().shareToQzone(context, params, null);
			}
		});
	}
	
	private void qqShare(){
		final Bundle bundle = new Bundle();
		// targetUrl is put unconditionally, unlike the other fields.
		bundle.putString("targetUrl", targetUrl);
		if (!TextUtils.isEmpty(title)) {			
			bundle.putString("title", title);
		}
		if (!TextUtils.isEmpty(imageUrl)) {			
			bundle.putString("imageUrl", imageUrl);
		}
		if (!TextUtils.isEmpty(summary)) {
			bundle.putString("summary", summary);
		}
		bundle.putString("appName", "返回示例应用");
		bundle.putInt("req_type", 1);
		
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				TencentQQLoginHelper.getTencent().shareToQQ(context, bundle, null);
			}
		});
	}
}
