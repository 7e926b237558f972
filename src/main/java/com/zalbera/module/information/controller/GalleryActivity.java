/*
 * Shows a photo gallery as a staggered grid, with a header holding the title, time and click count
 * and a footer holding the description and the comments. init wires the grid, builds the photo
 * adapter and starts two requests keyed by the photo id from the launching intent's "bundle"
 * extra. Their callbacks hand off to updateUI and updateCommentUI, which run on the UI thread.
 * Comment rows are taken from mCommentAdapter one by one and added to a LinearLayout in the
 * footer, and a comment returned by the comment screen is appended the same way. onTouch and
 * onScroll share isDown, isBottom and isAnimation to decide when setScroll slides the reply bar
 * out or back in.
 */
package com.zalbera.module.information.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalbera.R;
import com.zalbera.api.InformationApi;
import com.zalbera.module.common.adapter.BaseAdapterHelper;
import com.zalbera.module.common.adapter.QuickAdapter;
import com.zalbera.module.common.bean.UserInfo;
import com.zalbera.module.common.controller.SlideFinshBaseActivity;
import com.zalbera.module.common.view.staggeredgridview.DynamicHeightImageView;
import com.zalbera.module.common.view.staggeredgridview.StaggeredGridView;
import com.zalbera.module.information.adapter.CommentQuickAdapter;
import com.zalbera.module.information.bean.CommentModel;
import com.zalbera.module.information.bean.GalleryModel;
import com.zalbera.module.information.bean.PhotoModel;
import com.zalbera.overall.BtApplication;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.overall.Url;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.LoginUtil;
import com.zalbera.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gallery)
public class GalleryActivity extends SlideFinshBaseActivity implements View.OnTouchListener, AbsListView.OnScrollListener {

	/**
	 * Key of the photo id inside the Bundle that callers put under the "bundle" extra.
	 */
	public static final String KEY_PHOTO_ID = "photo_id";
	@ViewById(R.id.lv_gallery)
	StaggeredGridView mGridView;
	@ViewById(R.id.post_replylayout)
	View mReplyLayout;

	private View headerView, footerView, viewNoComment;
	private LinearLayout layoutComment;
	private QuickAdapter<PhotoModel> adapter;
	private QuickAdapter<CommentModel> mCommentAdapter;
	private Context mContext;

	private String mPhotoId;
	private ArrayList<PhotoModel> photos;

	/**
	 * Colour resource ids used as placeholder backgrounds behind each photo, cycled by grid
	 * position.
	 */
	private final ArrayList<Integer> mBackgroundColors = new ArrayList<>();
	/**
	 * Set by onScroll while the last item is visible; it blocks hiding the reply bar and makes
	 * ACTION_UP show it.
	 */
	private boolean isBottom = false;
	/**
	 * True while the finger is moving up the screen, as detected by onTouch with a 5px threshold
	 * per move event.
	 */
	private boolean isDown;
	private float oldY;
	/**
	 * Y where the drag direction last changed; distances from it decide when setScroll fires.
	 */
	private float lastY;
	/**
	 * True only while the hide animation of the reply bar runs, so setScroll ignores every request
	 * meanwhile.
	 */
	private boolean isAnimation = false;

	@AfterViews
	void init() {
		getSupportActionBar().hide();
		findViewById(R.id.more).setVisibility(View.GONE);
		showLoadingLayout();
		mContext = this;
		// The caller must supply a Bundle under "bundle", because getString is called on it
		// directly.
		mPhotoId = getIntent().getBundleExtra("bundle").getString(KEY_PHOTO_ID);

		mBackgroundColors.add(R.color.orange);
		mBackgroundColors.add(R.color.green);
		mBackgroundColors.add(R.color.blue);
		mBackgroundColors.add(R.color.yellow);
		mBackgroundColors.add(R.color.grey);

		headerView = View.inflate(mContext, R.layout.view_info_header, null);
		footerView = View.inflate(mContext, R.layout.view_info_footer, null);
		// The footer stays hidden until updateUI has gallery data to show in it.
		footerView.setVisibility(View.GONE);
		viewNoComment = footerView.findViewById(R.id.ll_info_detail_no_comment);
		layoutComment = (LinearLayout) footerView.findViewById(R.id.ll_info_detail_comment);
		mGridView.addHeaderView(headerView);
		mGridView.addFooterView(footerView);
		mGridView.setOnTouchListener(this);
		mGridView.setOnScrollListener(this);
		adapter = new QuickAdapter<PhotoModel>(mContext, R.layout.item_gallery) {

			private final Random random = new Random();
			// Caches one height ratio per position so a recycled cell is given the same height
			// each time it is rebound.
			private final SparseArray<Double> positionHeightRatios = new SparseArray<>();

			@Override
			protected void convert(final BaseAdapterHelper helper, PhotoModel item, ViewGroup parent) {
				String title = item.getTitle();
				if (!TextUtils.isEmpty(title)) {
					helper.setVisible(R.id.tv_item_gallery_text, true);
					helper.setText(R.id.tv_item_gallery_text, title);
				} else {
					helper.setVisible(R.id.tv_item_gallery_text, false);
				}
				int colorIndex;
				// With five colours, position 7 gives 7 % 5 = 2, the third colour, and positions 0
				// to 4 map to themselves.
				if (helper.getPosition() >= mBackgroundColors.size()) {
					colorIndex = helper.getPosition() % mBackgroundColors.size();
				} else {
					colorIndex = helper.getPosition();
				}
				DynamicHeightImageView imageView = helper.getView(R.id.div_item_gallery_image);
				imageView.setBackgroundResource(mBackgroundColors.get(colorIndex));
				double positionHeight = getPositionRatio(helper.getPosition());
				imageView.setHeightRatio(positionHeight);
				// The image URL is the server base plus the photo path plus a query asking for a
				// 480px-wide version.
				String picUrl = Url.serverPicUrl + item.getTitlepic() + "?imageView2/2/w/480";
				ImageLoader.getInstance().displayImage(picUrl, imageView, BtApplication.getInstance().bigImageOptions);
				helper.getView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						// Passes the whole list set in updateUI together with the tapped position,
						// so the viewer can page through all photos.
						bundle.putParcelableArrayList("photo_model_list", photos);
						bundle.putInt("photo_position", helper.getPosition());
						Intent intent = new Intent(context, PhotoActivity_.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				});
			}

			private double getPositionRatio(final int position) {
				// A stored value of 0.0 means "not generated yet", which is unambiguous because
				// generated ratios lie in [1.0, 1.5).
				double ratio = positionHeightRatios.get(position, 0.0);
				// if not yet done generate and stash the columns height
				if (ratio == 0) {
					ratio = getRandomHeightRatio();
					positionHeightRatios.append(position, ratio);
				}
				return ratio;
			}

			private double getRandomHeightRatio() {
				return (random.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5 the width
			}
		};
		mGridView.setAdapter(adapter);

		// If there is no id, no request is made and the loading layout shown above stays up.
		if (!TextUtils.isEmpty(mPhotoId)) {
			InformationApi.getGalleryContent(mPhotoId, new BtHttpCallBack() {
				@Override
				public void onSucceed(String result) {
					super.onSucceed(result);
					try {
						// The gallery object arrives as a JSON string in the "details" field, so
						// it is parsed in two steps; any parse or UI error shows the error layout.
						String details = JSON.parseObject(result).getString("details");
						GalleryModel galleryModel = JSON.parseObject(details, GalleryModel.class);
						updateUI(galleryModel);
					} catch (Exception e) {
						showErrorlayout(-1, "加载失败", false);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(Throwable t, String strMsg) {
					super.onFailed(t, strMsg);
					showErrorlayout(-1, "加载失败", false);
				}
			});
			InformationApi.getCommentList(mPhotoId, new BtHttpCallBack() {
				@Override
				public void onSucceed(String result) {
					super.onSucceed(result);
					try {
						// The comment response is a top-level JSON array; on a parse error the
						// exception is only printed and the comment area is left as it is.
						List<CommentModel> list = JSON.parseArray(result, CommentModel.class);
						updateCommentUI(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		UserInfo userInfo = BtApplication.getInstance().getUserInfo();
		String uid = userInfo.getUid();
		// The comment adapter receives the current user's uid and must be assigned before the
		// comment callback reaches updateCommentUI.
		mCommentAdapter = new CommentQuickAdapter(mContext, uid);
	}

	@UiThread
	void updateUI(GalleryModel galleryModel) {
		hideLoadingLayout();
		// Shows the reply bar with the same animation that setScroll(true) uses.
		mReplyLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.post_reply_exit));
		mReplyLayout.setVisibility(View.VISIBLE);

		// Kept in a field so the photo click handler can pass the full list to PhotoActivity.
		photos = galleryModel.getMorepic();
		adapter.addAll(photos);

		footerView.setVisibility(View.VISIBLE);
		((TextView) headerView.findViewById(R.id.tv_info_title)).setText(galleryModel.getTitle());
		((TextView) headerView.findViewById(R.id.tv_info_time)).setText(galleryModel.getNewstime());
		((TextView) headerView.findViewById(R.id.tv_info_onclick)).setText(galleryModel.getOnclick() + " 点击");
		((TextView) footerView.findViewById(R.id.tv_info_detail_text)).setText(Html.fromHtml(galleryModel.getPicsay()));
	}

	@UiThread
	void updateCommentUI(List<CommentModel> list) {
		// A null or empty list changes nothing, so the footer keeps whatever comment state it had.
		if (list != null && list.size() > 0) {
			layoutComment.setVisibility(View.VISIBLE);
			viewNoComment.setVisibility(View.GONE);
			// A comment whose topid is empty or "0" is top-level, and any other comment is a
			// reply; e.g. plid "12" with topid "0" is top-level, and topid "12" becomes its reply.
			// Replies whose topid matches no top-level plid are dropped.
			List<CommentModel> topList = new ArrayList<>();
			List<CommentModel> subList = new ArrayList<>();
			for (CommentModel model : list) {
				if (TextUtils.isEmpty(model.getTopid()) || "0".equalsIgnoreCase(model.getTopid())) {
					topList.add(model);
				} else {
					subList.add(model);
				}
			}
			for (CommentModel topModel : topList) {
				List<CommentModel> subTempList = new ArrayList<>();
				for (CommentModel subModel : subList) {
					if (topModel.getPlid().equalsIgnoreCase(subModel.getTopid())) {
						subTempList.add(subModel);
					}
				}
				topModel.setSubComments(subTempList);
			}
			// Appends to any comments already in the adapter.
			mCommentAdapter.addAll(topList);
			updateCommentItem();
		}
	}

	/**
	 * Rebuilds the footer list from scratch, creating every row through getView with no recycled
	 * view and no parent.
	 */
	private void updateCommentItem() {
		layoutComment.removeAllViews();
		if (mCommentAdapter.getCount() > 0) {
			layoutComment.setVisibility(View.VISIBLE);
			viewNoComment.setVisibility(View.GONE);
		} else {
			layoutComment.setVisibility(View.GONE);
			viewNoComment.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mCommentAdapter.getCount(); i++) {
			layoutComment.addView(mCommentAdapter.getView(i, null, null));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of the comment screen started from click is handled, and only when it
		// came back with data.
		if (resultCode == RESULT_OK && requestCode == InformationCommentActivity.COMMENT_REQUEST_CODE && data != null) {
			String result = data.getStringExtra("comment_result");
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONArray array = JSON.parseArray(result);
					if (array != null && array.size() > 0) {
						// Only the first element of the array is used; it gets a fixed display
						// time and a like count of "0".
						String commentJson = array.getString(0);
						CommentModel item = JSON.parseObject(commentJson, CommentModel.class);
						item.setSaytime("刚刚");
						item.setZcnum("0");
						// The new comment is appended at the end as a top-level row and is not
						// grouped under a parent.
						mCommentAdapter.add(item);
						updateCommentItem();
					}
				} catch (Exception e) {
					ToastUtil.showErrorSuperToast("评论失败");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Example: DOWN at y=500; MOVE to 494 gives 6 > 5, so isDown becomes true and lastY 494;
		// MOVE to 440 gives 494 - 440 = 54 > 50, so the bar hides unless at the bottom. Showing
		// needs a drag of 80px the other way.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldY = event.getY();
				lastY = event.getY();
				isDown = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if ((oldY - event.getY()) > 5 && !isDown) {
					isDown = true;
					lastY = event.getY();
				} else if ((oldY - event.getY()) < -5 && isDown) {
					isDown = false;
					lastY = event.getY();
				}
				if (((lastY - event.getY()) > 50 && isDown) && !isBottom) {
					setScroll(false);
				} else if ((lastY - event.getY()) < -80 && !isDown) {
					setScroll(true);
				}
				oldY = event.getY();
				Log.i(TAG, mGridView.getChildCount() + ",view:" + v);
				break;
			case MotionEvent.ACTION_UP:
				if (isBottom) {
					setScroll(true);
				}
				break;
		}
		// Returns false so the grid still receives the event and scrolls normally.
		return false;
	}

	@Click({R.id.back, R.id.comment, R.id.good})
	void click(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				overridePendingTransition(R.anim.fade_forward, R.anim.base_slide_right_out);
				break;
			case R.id.comment:
				if (LoginUtil.checkLoginForResult(this)) {
					Intent i = new Intent(mContext, InformationCommentActivity_.class);
					i.putExtra("comment_info_id", mPhotoId);
					// The fixed class id "119" is sent together with the photo id to the comment
					// screen.
					i.putExtra("comment_info_classid", "119");
					IntentUtil.startActivityForResult(this, i, InformationCommentActivity.COMMENT_REQUEST_CODE);
				}
				break;
			case R.id.good:
				break;
		}
	}

	/**
	 * Opening does nothing if the bar is already visible; closing plays the enter animation and
	 * sets GONE only when it ends.
	 */
	void setScroll(boolean isOpen) {
		if (!isAnimation) {
			if (isOpen) {
				if (mReplyLayout.getVisibility() != View.VISIBLE) {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.post_reply_exit);
					mReplyLayout.startAnimation(anim);
					mReplyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (mReplyLayout.getVisibility() != View.GONE) {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.post_reply_enter);
					mReplyLayout.startAnimation(anim);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							isAnimation = true;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mReplyLayout.setVisibility(View.GONE);
							isAnimation = false;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reaching the last item always shows the reply bar.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			isBottom = true;
			setScroll(true);
		} else {
			isBottom = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().getBundleExtra("bundle") != null) {
			// The analytics page name is TAG plus the optional "from" value; onPause builds the
			// same name so that start and end pair up.
			MobclickAgent.onPageStart(TAG + getIntent().getBundleExtra("bundle").getString("from", ""));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getIntent().getBundleExtra("bundle") != null) {
			MobclickAgent.onPageEnd(TAG + getIntent().getBundleExtra("bundle").getString("from", ""));
		}
	}
}
