/*
 * Shows one tab of a board's threads, set up by fragment arguments: orderby, filter, fid, digest,
 * typeid and isTypeDisplay. Tabs that are not type tabs start from a list cached in LocalCache.
 * Pages then come from ForumApi.getForumPostList into the shared data list behind
 * ThreadItemAdapter. The first network load waits in updata until the fragment is visible, resumed
 * and not animating; updata is called from view setup, onResume, setUserVisibleHint and the end of
 * the layout animation. The type tab first fetches the board's thread types and opens a chooser; a
 * choice sets typeid, reloads page 1 and renames the activity's third tab. onDestroy writes the
 * list and refresh time back to the cache.
 */
package com.zalbera.module.forum.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.ForumApi;
import com.zalbera.module.common.bean.LocalCache;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.forum.adapter.ThreadItemAdapter;
import com.zalbera.module.forum.bean.ForumDataBase;
import com.zalbera.module.forum.bean.ThreadItem;
import com.zalbera.module.forum.bean.TypeId;
import com.zalbera.module.forum.view.TypeIdView;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.BeanUtil;
import com.zalbera.utils.DateUtil;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_forum_hotpost_child)
public class ForumPostListChildFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Request code for opening a thread; any return from that screen refreshes this list.
	 */
	private int REFRESH_CODE = 1001;
	@ViewById(R.id.listview)
	XListView listView;
	@ViewById(R.id.typeid_select)
	TypeIdView typeIdView;
	@ViewById(R.id.typeid_layout)
	FrameLayout typeIdLayout;

	/**
	 * 1-based number of the last page requested; onLoadMore raises it before asking, and onFailed
	 * lowers it again.
	 */
	private int current_page;
	private List<ThreadItem> data;
	private ThreadItemAdapter adapter;
	private LocalCache cache;
	private String orderby, filter, fid;
	// 精华帖子
	private String digest,typeid;

	private String refershDate;
	/**
	 * Stays null until thread types load; getTypeIds fetches only while it is null.
	 */
	private List<TypeId> typeIdList;
	/**
	 * Set again from every successful reply (forum ispostnew == 1); the activity reads it before
	 * allowing a new post.
	 */
	public boolean isPostNew = true;// 该版块是否可以发帖子
	private boolean isAnimation = false;
	/**
	 * isFristInit is cleared only on the non-type path of updata, so on the type tab each
	 * qualifying updata reaches getTypeIds, which does nothing once typeIdList is set.
	 */
	private boolean isTypeDisplay, isFristInit = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
	}

	private void initData() {
		data = new ArrayList<ThreadItem>();
		// Runs in onCreate, before the views exist, so cached items are already in the adapter
		// when init attaches it to the list.
		orderby = getArguments().getString("orderby");
		filter = getArguments().getString("filter");
		fid = getArguments().getString("fid");
		digest = getArguments().getString("digest", "");
		typeid=getArguments().getString("typeid","");
		isTypeDisplay = getArguments().getBoolean("isTypeDisplay", false);
		current_page = 1;
		adapter = new ThreadItemAdapter(getActivity());
		// The adapter shares this list; addData changes it in place and then notifies.
		adapter.setData(data);// 不要忘了
		adapter.setForumname(getArguments().getString("forumName"));
		if (!isTypeDisplay) {
			// The key keeps each tab and sort order apart: the latest tab of fid "2" sorted by
			// "lastpost" uses "ForumPostListChildFragment2lastpost", and the digest tab adds "1".
			cache = new LocalCache(getActivity(), "ForumPostListChildFragment" + fid + orderby+digest+typeid);
			String cacheString = cache.getJsonData();
			// A cached string that fails to parse is only logged, and the list starts empty.
			if (!cacheString.equals("")) {
				try {
					List<ThreadItem> cacheData = JSON.parseObject(cacheString,
							new TypeReference<List<ThreadItem>>() {
							});
					if(cacheData.size()>0){
						addData(cacheData, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@AfterViews
	void init() {
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		// Only cached tabs have a stored refresh time to show.
		if (cache != null)
			listView.setRefreshTime(cache.getDate());
		listView.setAdapter(adapter);
		// A list filled from cache is shown at once, without waiting for the network.
		if (adapter.getCount() != 0)
			listView.setVisibility(View.VISIBLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The list's refresh header takes position 0, so data item n sits at position n +
				// 1.
				bundle.putString("tid", data.get(position - 1).getTid());
				bundle.putString("forumName", getArguments().getString("forumName", ""));
				Intent it = new Intent(getActivity(), ForumPostActivity_.class);
				it.putExtra("bundle", bundle);
				startActivityForResult(it, REFRESH_CODE);
				IntentUtil.overridePendingTransition(getActivity());
			}
		});

		// 添加动画，动画完毕后进行更新
		listView.setLayoutAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// While the layout animation runs, updata does not start a load; onAnimationEnd
				// calls it again.
				isAnimation = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e(TAG, "动画结束");
				isAnimation = false;
				updata();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		updata();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REFRESH_CODE) {
			// Refreshes on any return from the thread screen, whatever the result code, and
			// scrolls to the top.
			listView.autoRefresh();
			listView.setSelection(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		updata();
	}

	@Click(R.id.typeid_layout)
	void click(View v) {
		// Tapping the area around the type chooser closes it.
		typeIdLayout.setVisibility(View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before the fragment is resumed; isResumed in updata stops it from
		// touching views that may not exist yet.
		updata();
	}

	public void updata() {
		Log.e("yhttest", "updata" + isFristInit + getUserVisibleHint() + isResumed() + !isAnimation);
		// All four must hold: first load not done, tab visible, fragment resumed, and no layout
		// animation running.
		if (isFristInit && getUserVisibleHint() && isResumed() && !isAnimation) {
			if (!isTypeDisplay) {
				listView.autoRefresh();
				isFristInit = false;
				listView.setVisibility(View.VISIBLE);
			} else {
				getTypeIds(fid);
			}
		}
	}

	private void getInformationList(final int page) {
		ForumApi.getForumPostList(fid, filter, orderby, page,digest,typeid, new BtHttpCallBack() {
			@Override
			public void onSucceed(String data) {
				super.onSucceed(data);
				Log.e(TAG, data);
				ForumDataBase hotPostDataBase = null;
				try {
					hotPostDataBase = JSON.parseObject(data, ForumDataBase.class);
				} catch (Exception e) {
					e.printStackTrace();
					// Any reply that cannot be parsed is taken as no access to the board and
					// closes the activity.
					ToastUtil.showErrorSuperToast("您没有权限访问该板块！");
					getActivity().finish();
					return;
				}
				List<ThreadItem> list = hotPostDataBase.getVariables().getForum_threadlist();
				isPostNew = hotPostDataBase.getVariables().getForum().getIspostnew() == 1;
				// Page 1 replaces the list and later pages append.
				addData(list, 1 == page);
				hideLoadingLayout();
				// Kept so onDestroy can store it with the cache.
				refershDate = DateUtil.currentDatetime();
				listView.setVisibility(View.VISIBLE);
				listView.stopLoadMore();
				listView.stopRefresh();
				listView.setRefreshTime(refershDate);
				// On the digest tab, an empty first page hides the list and shows the no-digest
				// layout.
				if (!digest.equals("") && page == 1 && (list == null || list.size() == 0)) {// 无精华帖子时显示
					showErrorlayout(R.mipmap.ic_error_no_post, getActivity().getString(R.string.no_plate_best_hot_post),
							false);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed(Throwable throwable, String msg) {
				super.onFailed(throwable, msg);
				Log.e(TAG, msg);
				ToastUtil.showErrorSuperToast(msg);
				// A failed load-more gives its page back, so the next one asks for it again.
				if (page > 1)
					current_page--;
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		});
	}

	private void getTypeIds(final String fid) {
		if (typeIdList == null) {
			showLoadingLayout();
			typeIdList = null;
			// Page 1 with empty filter, order, digest and typeid, fetched only to read the board's
			// thread types.
			ForumApi.getForumPostList(fid, "", "", 1, "", "", new BtHttpCallBack() {
				@Override
				public void onSucceed(String data) {
					super.onSucceed(data);
					ForumDataBase dataBase = null;
					try {
						dataBase = JSON.parseObject(data, ForumDataBase.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// As for the thread list, a reply that cannot be read is taken as no access to
					// the board.
					if (dataBase == null || dataBase.getVariables() == null) {
						ToastUtil.showErrorSuperToast("您没有权限访问该板块！");
						getActivity().finish();
						return;
					}
					if (dataBase.getVariables().getThreadtypes() != null) {
						Map<String, String> map = dataBase.getVariables().getThreadtypes().getTypes();
						// Left null when the reply has no thread types, which leads to the no-type
						// layout below.
						typeIdList = BeanUtil.mapToTypeIds(map);
						Log.e(TAG, map.toString());
					}
					hideLoadingLayout();
					// With no types the tab shows an error layout; otherwise the chooser opens
					// right away.
					if (typeIdList == null || typeIdList.size() == 0) {
						showErrorlayout(R.mipmap.ic_error_no_post,
								getActivity().getString(R.string.plate_no_type), false);
					} else {
						showTypeIdView();
					}
				}

				@Override
				public void onFailed(Throwable throwable, String msg) {
					super.onFailed(throwable, msg);
					// The error layout's retry reaches onErrorClickTryAgain, which calls
					// getTypeIds again.
					showErrorlayout(getActivity().getString(R.string.cannot_connect_internet));
				}
			});
		}
	}

	public void showTypeIdView() {
		// Acts as a toggle, so the activity's repeated tab tap both opens and closes the chooser.
		if (typeIdLayout.getVisibility() == View.VISIBLE) {
			typeIdLayout.setVisibility(View.GONE);
		} else {
			// 添加子view
			if (typeIdView.getChildCount() == 0)
				typeIdView.addPlateChild(typeIdList, 4);
			// 加载动画
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.typeid_enter);
			typeIdView.startAnimation(animation);

			typeIdLayout.setVisibility(View.VISIBLE);
			typeIdView.setVisibility(View.VISIBLE);
			// The listener is set again on each opening, replacing the last one.
			typeIdView.setPlateSelectedListener(new TypeIdView.onPlateSelectedListener() {

				@Override
				public void onItemSelected(TypeId typeId) {

					// 加载动画
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.typeid_exit);
					typeIdView.startAnimation(animation);
					typeIdView.setVisibility(View.GONE);
					typeIdLayout.setVisibility(View.GONE);
					// 刷新页面
					setTypeid(typeId.getId());
					((ForumPostListActivity) getActivity()).setThirdName(typeId.getName());
					listView.setSelection(0);
				}
			});
		}
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
		// A new type starts paging over from page 1.
		current_page = 1;
		showLoadingLayout();
		getInformationList(current_page);
	}

	public void refersh() {
		listView.autoRefresh();
	}

	@Override
	public void onRefresh() {
		current_page = 1;
		getInformationList(current_page);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; onFailed lowers it again if the load fails.
		current_page++;
		getInformationList(current_page);
	}

	@Override
	public void onStateChange(boolean isHeader, int state) {

	}

	/**
	 * A null or empty list changes nothing, so an empty refresh keeps the old items. Example: with
	 * 20 items, a refresh of 20 replaces them all, and a load-more of 10 makes 30; an empty data
	 * list takes the new items whatever isRefer says.
	 */
	private void addData(List<ThreadItem> list, boolean isRefer) {
		if (list == null || list.size() == 0)
			return;
		if (data.size() == 0) {
			data.addAll(list);
			adapter.notifyDataSetChanged();
		} else {
			if (!isRefer) {
				data.addAll(list);
			} else {
				data.clear();
				data.addAll(list);
			}
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cache != null) {
			// Stores the items showing at destruction, including appended pages; the type tab has
			// no cache and saves nothing.
			cache.setJsonData(JSON.toJSONString(data));
			if (refershDate != null)
				cache.setDate(refershDate);
			cache.saveCache();
		}
	}

	@Override
	public void onErrorClickTryAgain() {
		super.onErrorClickTryAgain();
		// Only a failed read of the board's thread types offers a retry.
		getTypeIds(fid);
	}
}
