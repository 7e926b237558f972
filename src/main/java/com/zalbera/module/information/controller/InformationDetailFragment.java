package com.zalbera.module.information.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.common.controller.BaseActivity;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.ShareDialog;
import com.zalbera.module.common.view.SlideSwitch;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.information.adapter.CommentQuickAdapter;
import com.zalbera.module.information.bean.CommentModel;
import com.zalbera.module.information.bean.Detail;
import com.zalbera.module.information.bean.InformationItem;
import com.zalbera.module.information.view.InfoMoreDialogFragment;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.qqapi.TencentQQLoginHelper;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.LoginUtil;
import com.zalbera.utils.SettingUtil;
import com.zalbera.utils.SharePreferencUtils;
import com.zalbera.utils.ToastUtil;
import com.zalbera.wbapi.WeiboLoginHelper;
import com.zalbera.wxapi.WeChatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 文章详情Fragment
 *
 */
@EFragment(R.layout.fragment_information_detail)
public class InformationDetailFragment extends BaseFragment implements View.OnTouchListener {

	/**
	 * Argument key for the article id; getIntentData reads it, and the bridge reuses it when a
	 * link in the page opens another article.
	 */
	public final static String KEY_DETAIL_ID = "detail_id";

	@ViewById(R.id.wv_info_detail)
	WebView mWebView;
	/** 可以进入全屏模式的父容器 */
	@ViewById(R.id.fl_fullscreen_content)
	FrameLayout mFullscreenView;
	@ViewById(R.id.sv_info_detail)
	ScrollView mScrollView;
	/** 根据内容高度调整的容器 */
	@ViewById(R.id.ll_info_comment)
	View mLayoutInfoComment;
	@ViewById(R.id.tv_info_detail_title)
	TextView mTvTitle;
	@ViewById(R.id.tv_info_detail_author)
	TextView mTvAuthor;
	@ViewById(R.id.tv_info_detail_time)
	TextView mTvTime;
	@ViewById(R.id.tv_info_detail_click)
	TextView mTvClick;
	@ViewById(R.id.ll_info_detail_comment)
	LinearLayout mLayoutComment;
	@ViewById(R.id.ll_info_detail_no_comment)
	View mViewNoComment;

	private BtApplication mApplication;

	private Context mContext;

	/**
	 * The view the WebView hands over for full-screen playback; it is non-null only while attached
	 * to mFullscreenView, and onKeyDown and canSlideFinish test it.
	 */
	private View tempView;

	private String mId;

	/**
	 * Lets onPageFinished request the detail and call newsDetailInit only on the first page load;
	 * later onPageFinished calls for this WebView do nothing.
	 */
	private boolean isFirst = true;

	private UserInfo mUser;

	private QuickAdapter<CommentModel> mCommentAdapter;

	private Detail mDetail;

	/**
	 * Collection state passed to the more dialog; the sync request in getIntentData sets it, and
	 * add or delete replies update it, so it reads false until the sync reply arrives.
	 */
	private boolean isCollected = false;

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 加载完成
			super.onPageFinished(view, url);
			// The detail is requested only after the bundled page has finished, because updateUI
			// calls newsDetailInit, which the page defines.
			if (!TextUtils.isEmpty(mId) && isFirst) {
				isFirst = false;
				InformationApi.getInfoDeatil(mId, new BtHttpCallBack() {

					@Override
					public void onSucceed(String data) {
						super.onSucceed(data);
						try {
							JSONObject obj = JSON.parseObject(data);
							// Maps the stored font setting to a pixel size for the page: setting 0
							// gives 13, 1 gives 15, 2 gives 17, 3 gives 19, and any other value
							// keeps the default 15.
							int webSize = 15;
							int fontSize = SettingUtil
									.getFontSize(mContext);
							if (fontSize == 0) {
								webSize = 13;
							} else if (fontSize == 1) {
								webSize = 15;
							} else if (fontSize == 2) {
								webSize = 17;
							} else if (fontSize == 3) {
								webSize = 19;
							}
							obj.put("fontSize", webSize);
							// Local liked flag keyed by the string "isArticleFavored" joined with
							// the article id; clickFavored writes 1 there, so a later visit starts
							// with the article marked liked, and 0 is sent when nothing was
							// stored.
							obj.put("isArticleFavored", SharePreferencUtils.getInt(
									mContext, "isArticleFavored" + mId, 0));
							obj.put("isCelluarTelephone", "0");
							obj.put("screenWidth",
									DisplayUtil.getScreenWidth(mContext));
							obj.put("screenHeight",
									DisplayUtil.getScreenHeight(mContext));
							// Only the "details" sub-object becomes the Detail bean, while the
							// page receives the whole enriched object. If details is empty,
							// updateUI is not called and the loading layout stays up.
							String details = obj.getString("details");
							if (!TextUtils.isEmpty(details)) {
								mDetail = JSON
										.parseObject(details, Detail.class);
								updateUI(mDetail, obj.toJSONString());
							}
						} catch (Exception e) {
							// A parse failure shows the same error layout as a failed request.
							showErrorlayout(-1, "加载失败", false);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Throwable throwable, String msg) {
						super.onFailed(throwable, msg);
						showErrorlayout(-1, "加载失败", false);
					}

				});
			}
		}

		// Returning true keeps the WebView on the bundled page; links the page reports through
		// delegateUIWebViewOnClikEvent are handled in native code instead.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 拦截所有链接跳转，不在WebView中加载
			return true;
		}

	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		CustomViewCallback customViewCallback;

		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Full screen forces landscape and hides the article and the host's reply bar. Only
			// one custom view is kept: a second request while tempView is set is answered by
			// telling the new callback it was hidden.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mScrollView.setVisibility(View.GONE);
			((InformationDetailActivity) getActivity()).mReplyLayout
					.setVisibility(View.GONE);
			if (tempView != null) {
				callback.onCustomViewHidden();
			} else {
				mFullscreenView.addView(view);
				tempView = view;
				customViewCallback = callback;
				mFullscreenView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView: restores the user orientation, detaches the video view and
			// clears tempView, then notifies the stored callback and shows the article and reply
			// bar again. The null check makes a second call do nothing.
			if (tempView != null) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_USER);
				tempView.setVisibility(View.GONE);
				mFullscreenView.removeView(tempView);
				tempView = null;
				mFullscreenView.setVisibility(View.GONE);
				customViewCallback.onCustomViewHidden();
				mScrollView.setVisibility(View.VISIBLE);
				((InformationDetailActivity) getActivity()).mReplyLayout
						.setVisibility(View.VISIBLE);
			}
		}

	};

	@AfterViews
	void init() {
		// The loading layout stays up until updateUI receives the article.
		showLoadingLayout();
		mContext = getActivity();
		mApplication = (BtApplication) getActivity().getApplication();
		mUser = mApplication.getUserInfo();
		// The comment area stays hidden until refreshHeight first receives a height from the page.
		mLayoutInfoComment.setVisibility(View.GONE);
		// getIntentData sets mId, which onPageFinished reads, and it runs before loadUrl starts
		// the page.
		getIntentData();
		mScrollView.setOnTouchListener(this);
		// JavaScript must be on both for the newsDetailInit call and for the ANDROID bridge object
		// the page calls into.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new WebAppInterface(mContext),
				"ANDROID");
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(webViewClient);
		mWebView.loadUrl("file:///android_asset/NewsDetailHybrid/NewsDetailView.html");
		// Remote debugging of the page is turned on only on API 19 and up, and only for debuggable
		// builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		UserInfo user = BtApplication.getInstance().getUserInfo();
		String id = user.getUid();

		// The adapter gets the current user's uid; updateCommentUI and onActivityResult fill it,
		// and updateCommentItem turns its items into views.
		mCommentAdapter = new CommentQuickAdapter(mContext,id);
	}

	/**
	 * Reads the article id from the fragment arguments and, when it is non-empty, starts two
	 * requests side by side: the comment list, and the user's collection list, which is used only
	 * to set isCollected.
	 */
	private void getIntentData() {
		Bundle bundle = getArguments();
		mId = bundle.getString(KEY_DETAIL_ID);
		if (!TextUtils.isEmpty(mId)) {
			InformationApi.getCommentList(mId, new BtHttpCallBack() {

				@Override
				public void onSucceed(String data) {
					super.onSucceed(data);
					if (!TextUtils.isEmpty(data)) {
						try {
							List<CommentModel> list = JSON.parseArray(data,
									CommentModel.class);
							if (list != null && list.size() > 0) {
								updateCommentUI(list);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			// A null article id with the "sync" action fetches the whole favorList; isCollected
			// becomes true when any entry's id equals mId, ignoring case.
			InformationApi.getInfoCollect(mUser.getAccess_token(), mUser.getUsername(),
					mUser.getUid(), null, "sync", new BtHttpCallBack() {

						@Override
						public void onSucceed(String data) {
							super.onSucceed(data);
							try {
								JSONObject obj = JSON.parseObject(data);
								String jsonList = obj.getString("favorList");
								List<InformationItem> list = JSON.parseObject(jsonList,new TypeReference<List<InformationItem>>(){});
								if(list!=null && list.size()>0){
									for (InformationItem item : list) {
										if(mId.equalsIgnoreCase(item.getId())){
											isCollected = true;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * Runs on the UI thread because it is called from a network callback. Fills the native header,
	 * showing "未知" for a missing writer and "0" for a missing click count, then hands the enriched
	 * JSON to the page.
	 */
	@UiThread
	void updateUI(Detail detail, String data) {
		hideLoadingLayout();
		// getActivity() is null once the fragment has detached, and the reply bar step is then
		// skipped.
		if (getActivity() != null) {
			View replyLayout = ((InformationDetailActivity) getActivity()).mReplyLayout;
			replyLayout.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.post_reply_exit));
			replyLayout.setVisibility(View.VISIBLE);
		}
		mTvTitle.setText(detail.getTitle());
		mTvAuthor.setText("作者："
				+ (TextUtils.isEmpty(detail.getWriter()) ? "未知" : detail
						.getWriter()));
		mTvTime.setText(detail.getNewstime());
		mTvClick.setText((TextUtils.isEmpty(detail.getOnclick()) ? "0" : detail
				.getOnclick()) + " 点击");
		

		// The JSON text is placed directly as the argument, so the page gets an object literal,
		// e.g. newsDetailInit({"details":{...},"fontSize":15,...}).
		String javascript = "javascript:newsDetailInit(" + data + ")";
		// evaluateJavascript exists from API 19 and reports a return value; older devices run the
		// same script through a javascript: URL, which returns nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.evaluateJavascript(javascript, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					Log.i(TAG, "执行JS_newsDetailInit后返回的值：" + s);
				}
			});
		} else {
			mWebView.loadUrl(javascript);
		}
	}

	/**
	 * Builds a two-level tree: comments whose topid is empty or "0" are roots, and the rest are
	 * replies attached to each root whose plid equals their topid, ignoring case. Example: roots
	 * with plid 5 and 7 and replies with topid 5, 5 and 9 give root 5 two replies and root 7 none,
	 * and the reply to 9 is not shown.
	 */
	@UiThread
	void updateCommentUI(List<CommentModel> list) {
		if (list != null && list.size() > 0) {
			mLayoutComment.setVisibility(View.VISIBLE);
			mViewNoComment.setVisibility(View.GONE);
			List<CommentModel> topComments = new ArrayList<>();
			List<CommentModel> subComments = new ArrayList<>();
			//区分出主评论和子评论
			for (CommentModel comment : list) {
				if(TextUtils.isEmpty(comment.getTopid()) || "0".equalsIgnoreCase(comment.getTopid())){
					topComments.add(comment);
				}else{
					subComments.add(comment);
				}
			}
			for (CommentModel topCom : topComments) {
				List<CommentModel> temp = new ArrayList<>();
				for (CommentModel subCom : subComments) {
					if(topCom.getPlid().equalsIgnoreCase(subCom.getTopid())){
						temp.add(subCom);
					}
				}
				topCom.setSubComments(temp);
			}
			// Only roots enter the adapter; their replies go with them through setSubComments.
			mCommentAdapter.addAll(topComments);
			updateCommentItem();
		}
	}
	
	/**
	 * Rebuilds the comment area from scratch: every child is removed, then one view per adapter
	 * item is made with a null convertView, so no view is reused. An empty adapter shows the
	 * no-comment view instead.
	 */
	private void updateCommentItem(){
		mLayoutComment.removeAllViews();
		if(mCommentAdapter.getCount()>0){
			mLayoutComment.setVisibility(View.VISIBLE);
			mViewNoComment.setVisibility(View.GONE);
		}else{
			mLayoutComment.setVisibility(View.GONE);
			mViewNoComment.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mCommentAdapter.getCount(); i++) {
			mLayoutComment.addView(mCommentAdapter.getView(i, null, null));
		}
	}

	/**
	 * Handles the result of the comment screen started by onCommentClick. Its "comment_result"
	 * extra is a JSON array whose first element is the new comment, which is appended to the
	 * adapter as a root with saytime "刚刚" and zcnum "0" instead of reloading the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		
		if (resultCode == Activity.RESULT_OK && requestCode == InformationCommentActivity.COMMENT_REQUEST_CODE) {
			if (data != null) {
				String json = data.getStringExtra("comment_result");
				if (!TextUtils.isEmpty(json)) {
					mScrollView.scrollTo(0, mScrollView.getHeight());
					try {
						JSONArray array = JSON.parseArray(json);
						if (array != null && array.size() > 0) {
							String commentJson = array.getString(0);

							CommentModel comment = JSON.parseObject(commentJson,	CommentModel.class);
							comment.setSaytime("刚刚");
							comment.setZcnum("0");
							mCommentAdapter.add(comment);
							updateCommentItem();
						}
					} catch (Exception e) {
						// A malformed result shows a toast and leaves the comment list unchanged.
						ToastUtil
								.showErrorSuperToast("评论失败");
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Does nothing until the article has loaded, because the comment screen needs the id and class
	 * id from mDetail; LoginUtil.checkLoginForResult decides whether to go on, and the result
	 * comes back to onActivityResult under COMMENT_REQUEST_CODE.
	 */
	public void onCommentClick() {
		if (mDetail == null) {
			return;
		}
		if (LoginUtil.checkLoginForResult(getActivity())) {
			Intent intent = new Intent(mContext,
					InformationCommentActivity_.class);
			intent.putExtra("comment_info_id", mDetail.getId());
			intent.putExtra("comment_info_classid", mDetail.getClassid());
			startActivityForResult(intent, InformationCommentActivity.COMMENT_REQUEST_CODE);
			getActivity().overridePendingTransition(
					R.anim.base_slide_right_enter, R.anim.fade_back);
		}
	}

	/**
	 * Guarded by mDetail because sharing reads the title, link, picture and text from it. The
	 * dialog receives the article id, the current isCollected and the login flag.
	 */
	public void onMoreClick() {
		if (mDetail == null) {
			return;
		}
		final InfoMoreDialogFragment dialogFragment = new InfoMoreDialogFragment();
		dialogFragment.show(getFragmentManager(), "more");
		dialogFragment.setId(mId);
		dialogFragment.setIsCollected(isCollected);
		if (mApplication.isLogin()) {
			dialogFragment.setIsLogin(true);
		}
		dialogFragment.setListener(new InfoMoreDialogFragment.OnMoreListener() {

			@Override
			public void onShare() {
				dialogFragment.dismiss();

				// The share link and cover image are relative paths on mDetail, each prefixed with
				// Url.infoHome.
				final String targetUrl = Url.infoHome
						+ mDetail.getTitleurl();
				final String title = mDetail.getTitle();
				final String imagePath = Url.infoHome
						+ mDetail.getTitlepic();
				// The description is the article text with HTML stripped and cut to at most 128
				// characters: a 300-character text gives its first 128, and a 40-character text
				// stays whole.
				String text = Html.fromHtml(mDetail.getNewstext()).toString();
				final String desc = text.substring(0,
						text.length() <= 128 ? text.length() : 128);

				Log.i(TAG, "资讯分享 \n targetUrl = " + targetUrl + "\n title = "
						+ title + "\n imagePath = " + imagePath + "\n desc = "
						+ desc);

				final ShareDialog shareDialog = new ShareDialog((BaseActivity)getActivity(), R.style.customDialog);
				shareDialog.show();
				shareDialog.setLinstener(new ShareDialog.Linstener() {

					@Override
					public void ClickItem(int flag) {
						// Flags 0, 1 and 4 first load the cover image through ImageLoader and
						// share from its listener, sending a null bitmap when loading fails and
						// not sharing at all when it is cancelled; flags 2 and 3 pass the image
						// URL on directly. Flags 1 and 4 differ only in the last argument to
						// requestShareWebpageWithBitmap, false versus true.
						switch (flag) {
						case 0:
							// 新浪微博
							ImageLoader.getInstance().loadImage(imagePath,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											showLoadingDialog();
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											WeiboLoginHelper
													.shareToWeibo(getActivity(),
															targetUrl, title,
															desc, null);
											hideLoadingDialog();
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											WeiboLoginHelper
													.shareToWeibo(getActivity(),
															targetUrl, title,
															desc, loadedImage);
											hideLoadingDialog();
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											hideLoadingDialog();
										}
									});

							break;
						case 1:
							// 微信好友
							ImageLoader.getInstance().loadImage(imagePath,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											showLoadingDialog();
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											hideLoadingDialog();
											WeChatUtils.requestShareWebpageWithBitmap(
													getActivity(), targetUrl,
													title, desc, null, false);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											hideLoadingDialog();
											WeChatUtils.requestShareWebpageWithBitmap(
													getActivity(), targetUrl,
													title, desc, loadedImage,
													false);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											hideLoadingDialog();
										}
									});
							break;
						case 2:
							// QQ好友
							TencentQQLoginHelper.qqShare(getActivity(),
									targetUrl, title, imagePath, desc);
							break;
						case 3:
							TencentQQLoginHelper.qzoneShare(getActivity(),
									targetUrl, title, imagePath, desc);
							break;
						case 4:
							// 微信朋友圈
							ImageLoader.getInstance().loadImage(imagePath,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											showLoadingDialog();
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											hideLoadingDialog();
											WeChatUtils.requestShareWebpageWithBitmap(
													getActivity(), targetUrl,
													title, desc, null, true);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											hideLoadingDialog();
											Log.e(TAG, "微信分享图片＝" + imageUri);
											WeChatUtils.requestShareWebpageWithBitmap(
													getActivity(), targetUrl,
													title, desc, loadedImage,
													true);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
											hideLoadingDialog();
										}
									});
							break;
						}
						// The share dialog closes as soon as a flag is handled; image-based shares
						// finish later in their listeners while the loading dialog shows.
						shareDialog.dismiss();
					}
				});
			}

			// The switch position picks the action: on sends "add", off sends "delete".
			// isCollected changes only when the server answers code "20000", and a user who is not
			// logged in just gets the dialog closed.
			@Override
			public void onCollect(SlideSwitch slideSwitch, boolean isOpen) {
				if (!LoginUtil.checkLoginForResult(getActivity())) {
					dialogFragment.dismiss();
				} else {
					showLoadingDialog();
					if (isOpen) {
						// 收藏
						InformationApi.getInfoCollect(mUser.getAccess_token(),
								mUser.getUsername(), mUser.getUid(), mId, "add",
								new BtHttpCallBack() {

									@Override
									public void onSucceed(String data) {
										super.onSucceed(data);
										hideLoadingDialog();
										try {
											JSONObject obj = JSON
													.parseObject(data);
											String code = obj
													.getString("code");
											if ("20000".equalsIgnoreCase(code)) {
												ToastUtil
														.showSuperToast("收藏成功");
												isCollected = true;
											} else {
												ToastUtil
														.showSuperToast("收藏失败");
											}
										} catch (Exception e) {
											ToastUtil
													.showSuperToast(getString(R.string.cannot_connect_internet));
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(Throwable throwable,
											String msg) {
										super.onFailed(throwable, msg);
										hideLoadingDialog();
										ToastUtil
												.showSuperToast(getString(R.string.cannot_connect_internet));
									}

								});

					} else {
						// 删除收藏
						InformationApi.getInfoCollect(mUser.getAccess_token(),
								mUser.getUsername(), mUser.getUid(), mId,
								"delete", new BtHttpCallBack() {

									@Override
									public void onSucceed(String data) {
										super.onSucceed(data);
										hideLoadingDialog();
										try {
											JSONObject obj = JSON
													.parseObject(data);
											String code = obj
													.getString("code");
											if ("20000".equalsIgnoreCase(code)) {
												ToastUtil
														.showSuperToast("收藏已取消");
												isCollected = false;
											} else {
												ToastUtil
														.showSuperToast("收藏取消失败");
											}
										} catch (Exception e) {
											ToastUtil
													.showSuperToast(getString(R.string.cannot_connect_internet));
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(Throwable throwable,
											String msg) {
										super.onFailed(throwable, msg);
										hideLoadingDialog();
										ToastUtil
												.showSuperToast(getString(R.string.cannot_connect_internet));
									}

								});
					}
				}
			}

		});
	}

	/**
	 * Lets the host's slide-to-close gesture run only while no full-screen video is showing.
	 */
	public boolean canSlideFinish() {
		return tempView == null ? true : false;
	}

	/**
	 * Not a fragment callback, so the host must forward key events. Back during full-screen video
	 * leaves full screen and consumes the event; otherwise false lets the host handle the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (tempView != null)) {

			webChromeClient.onHideCustomView();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The WebView is paused and resumed together with the fragment.
		mWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "fragment destroy");
		if (mWebView != null) {
			mWebView.reload();
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Touch state: oldY is the y of the previous event, lastY the y where the current direction
	 * began, isDown is true while the finger moves up the screen, and isBottom tells whether the
	 * scroll view is at its end.
	 */
	private float oldY, lastY;
	private boolean isDown;
	private boolean isBottom = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldY = lastY = event.getY();
			isDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mWebView.loadUrl("javascript:refreshContainerHeight()");
			// The direction flips only after a step of more than 5 px, and lastY is reset to the
			// turning point. Example: a finger going from y 400 to 390 sets isDown with lastY 390;
			// once it reaches 339, 51 px past lastY, the listener gets false unless the view is at
			// the bottom, while the opposite way needs more than 80 px before it gets true.
			if (oldY - event.getY() > 5.0f && !isDown) {
				isDown = true;
				lastY = event.getY();
			} else if (oldY - event.getY() < -5.0f && isDown) {
				isDown = false;
				lastY = event.getY();
			}
			if (lastY - event.getY() > 50.0f && isDown && !isBottom) {
				//向下滚动
				if (onAirViewScrollListener != null) {
					onAirViewScrollListener.onScrollListener(false);
				}
			} else if (lastY - event.getY() < -80.0f && !isDown) {
				//向上滚动
				if (onAirViewScrollListener != null) {
					onAirViewScrollListener.onScrollListener(true);
				}
			}
			oldY = event.getY();
			// The bottom counts as reached when the scroll offset is within 10 px of the child
			// height minus the viewport: with a child of 3000 and a viewport of 1000, scrollY 1990
			// or more counts. At the bottom the listener gets true on every move, and isBottom,
			// checked on the next move, blocks the false case above.
			if ((mScrollView.getScrollY() + 10) >= (mScrollView.getChildAt(0)
					.getHeight() - mScrollView.getHeight())) {
				isBottom = true;
				onAirViewScrollListener.onScrollListener(true);
			} else {
				isBottom = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isBottom) {
			}

			break;
		default:
			break;
		}
		// Returning false lets the ScrollView still receive the touch and scroll.
		return false;
	}

	public void setOnAirViewScrollListener(
			OnAirViewScrollListener onAirViewScrollListener) {
		this.onAirViewScrollListener = onAirViewScrollListener;
	}

	/** 控制空气输入框是否滚动的回调方法 */
	interface OnAirViewScrollListener {
		/** 是否滚动，控制输入框的隐藏和现实 */
		void onScrollListener(boolean isScroll);
	}

	private OnAirViewScrollListener onAirViewScrollListener;
	private boolean isFavored = true;

	class WebAppInterface {
		private Context context;

		public WebAppInterface(Context context) {
			this.context = context;
		}

		/**
		 * 在详情页面,有查看大图功能,需要实现，网站调用的openImage方法
		 * */
		@JavascriptInterface
		public void openImage(String imgUrl) {
			Log.i(TAG, ",url:" + imgUrl);
			Bundle bundle = new Bundle();
			bundle.putString("ImagePath", imgUrl);
			IntentUtil.startActivity(context, PhotoActivity_.class, bundle);
		}

		/**
		 * 调用本地SDK点击事件处理网址链接
		 * 
		 * @param json
		 */
		@JavascriptInterface
		public void delegateUIWebViewOnClikEvent(String json) {
			try {
				Log.i(TAG, "链接点击件事："+json);
				JSONObject obj = JSON.parseObject(json);
				// The page sends JSON with id, src and type: type "news" replaces this screen's
				// fragment with the linked article, "bbs" opens the forum post with that id, and
				// any other type opens src with ACTION_VIEW in the browsable category. Parse and
				// launch errors are caught and logged.
				String id = obj.getString("id");
				String src = obj.getString("src");
				String type = obj.getString("type");
				if ("news".equalsIgnoreCase(type)) {
					// 资讯
					Bundle bundle = new Bundle();
					bundle.putString(InformationDetailFragment.KEY_DETAIL_ID,id);
					((InformationDetailActivity) getActivity()).initFragment(bundle, true);
				} else if ("bbs".equalsIgnoreCase(type)) {
					Log.i(TAG, "进入论坛对应的帖子");
					Bundle bundle = new Bundle();
					bundle.putString("tid", id);
					IntentUtil.startActivity(context, ForumPostActivity_.class, bundle);
				} else {
					// 外部连接
					Uri uri = Uri.parse(src);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addCategory(Intent.CATEGORY_BROWSABLE);
					it.setComponent(null);
					startActivity(it);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 接受web发送的高度
		 * */
		@JavascriptInterface
		public void refreshNativeWebViewHeight(String json) {
			try {
				// Expects a "height" field in the page's CSS units, which refreshHeight converts
				// with dip2px; a non-numeric value is caught and skipped.
				String strHeight = JSON.parseObject(json).getString(
						"height");
				int height = Integer.parseInt(strHeight);
				refreshHeight(height);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 测试用，弹出js传入的内容
		 * */
		@JavascriptInterface
		public void test(String json) {
			ToastUtil.showSuperToast(json);
		}

		/**
		 * 这是点击喜欢按钮触发的事件
		 */
		@JavascriptInterface
		public void didClickArticleFavorButtonFromWebView(String aid,
				String classid) {
			clickFavored(aid, classid);
		}
	}

	/**
	 * isFavored works as an in-flight flag: it goes false when a request starts and back to true
	 * on any reply, so taps while a request is pending are dropped, as are calls with an empty aid
	 * or classid. Status "true" marks the page liked and stores 1 for this article; any other
	 * status shows the already-liked toast.
	 */
	@UiThread
	void clickFavored(String aid, String classid) {
		if (TextUtils.isEmpty(aid) || TextUtils.isEmpty(classid)
				|| !isFavored) {
			return;
		}
		isFavored = false;
		InformationApi.postClickFavored(aid, classid,
				new BtHttpCallBack() {

					@Override
					public void onSucceed(String data) {
						super.onSucceed(data);
						isFavored = true;
						try {
							JSONObject obj = JSON.parseObject(data);
							String status = obj.getString("status");
							if ("true".equalsIgnoreCase(status)) {
								mWebView.loadUrl("javascript:refreshArticleFavorStatus(1)");
								SharePreferencUtils.setInt(mContext, "isArticleFavored"
										+ mId, 1);
							} else {
								ToastUtil.showErrorSuperToast("您已经喜欢过了");
							}
						} catch (Exception e) {
							ToastUtil
									.showSuperToast(getString(R.string.cannot_connect_internet));
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Throwable throwable, String msg) {
						super.onFailed(throwable, msg);
						isFavored = true;
					}
				});
	}

	/**
	 * Converts the page height with dip2px and sets the layout params only when the result differs
	 * from the WebView's current height. The first call also reveals the comment area.
	 */
	@UiThread
	void refreshHeight(int height) {
		Log.i(TAG, "刷新高度：" + height);
		ViewGroup.LayoutParams params = mWebView.getLayoutParams();
		params.height = DisplayUtil.dip2px(mContext, height);
		if (params.height != mWebView.getHeight()) {
			mWebView.setLayoutParams(params);
		}
		if (mLayoutInfoComment.getVisibility() == View.GONE) {
			mLayoutInfoComment.setVisibility(View.VISIBLE);
		}
	}
}
