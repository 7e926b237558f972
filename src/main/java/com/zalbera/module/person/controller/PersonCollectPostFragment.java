/*
 * Shows the user's collected forum posts in a paged list that loads further pages automatically as
 * the user scrolls. init builds the adapter, wires the list and requests page 1. Each reply
 * handled in getCollectPostList is appended to the adapter, and onLoadMore moves currentPage
 * forward for the next request. currentPage is shared between onLoadMore and the failure path,
 * which steps it back. Tapping a row opens the forum post screen with that post's tid.
 */
package com.zalbera.module.person.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalbera.R;
import com.zalbera.api.UserApi;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.xlistview.XListView;
import com.zalbera.module.forum.controller.ForumPostActivity_;
import com.zalbera.module.person.adapter.CollectPostAdapter;
import com.zalbera.module.person.bean.CollectPost;
import com.zalbera.module.person.bean.PersonDataBase;
import com.zalbera.overall.BtHttpCallBack;
import com.zalbera.utils.IntentUtil;
import com.zalbera.utils.ToastUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * des：贴子收藏
 */
@EFragment(R.layout.fragment_person_post_collect)
public class PersonCollectPostFragment extends BaseFragment implements
		XListView.IXListViewListener {
	@ViewById(R.id.listview)
	XListView listView;
	private int currentPage = 1;
	private CollectPostAdapter adapter;

	@AfterViews
	void init() {
		showLoadingLayout();
		adapter = new CollectPostAdapter(getActivity());
		// Pull-to-refresh is turned off, which matches the empty onRefresh; only loading more at
		// the bottom of the list is used.
		listView.setPullRefreshEnable(false);
		listView.setAutoLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// The first page is requested here; the loading layout shown above stays until the reply
		// or failure callback hides it.
		getCollectPostList(currentPage);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The code subtracts one from position, treating row 0 as the list's header; for
				// example, tapping the first post gives position 1 and adapter item 0.
				bundle.putString("tid", adapter.getItem(position - 1).getTid());
				IntentUtil.startActivity(getActivity(),
						ForumPostActivity_.class, bundle);
			}
		});
	}

	/**
	 * des：获取贴子收藏列表
	 * */
	private void getCollectPostList(final int page) {
		UserApi.getCollectPostList(page, new BtHttpCallBack() {
			@Override
			public void onSucceed(String data) {
				super.onSucceed(data);
				Log.e(TAG, data);
				PersonDataBase<CollectPost> dataBase = JSON.parseObject(data,
						new TypeReference<PersonDataBase<CollectPost>>() {
						});
				if (dataBase.getVariables() != null
						&& dataBase.getVariables().getList() != null) {
					// Each page is appended rather than replacing earlier data, so the adapter
					// holds every page loaded so far.
					adapter.addData(dataBase.getVariables().getList());
				}
				// A page with fewer items than perpage is taken as the last one, and load-more is
				// switched off; for example, count 7 with perpage 10 ends paging, while count 10
				// keeps it on.
				if (dataBase.getVariables() != null
						&& dataBase.getVariables().getCount() < dataBase
						.getVariables().getPerpage()) {
					listView.setPullLoadEnable(false);
				}
				// This check runs after every successful reply, so an adapter that is still empty
				// swaps the list for the no-collected-posts error layout.
				if (adapter.getCount() == 0) {
					showErrorlayout(R.mipmap.ic_error_no_post, "您没有收藏过任何贴子", false);
				}
				hideLoadingLayout();
			}

			@Override
			public void onFailed(Throwable throwable, String msg) {
				super.onFailed(throwable, msg);
				ToastUtil.showErrorSuperToast(msg);
				// A failed later page is asked for again by the next load-more.
				if (page > 1) {
					currentPage--;
					listView.stopLoadMore();
				}
				hideLoadingLayout();
			}
		});
	}

	@Override
	public void onStateChange(boolean enable, int state) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// currentPage holds the last page requested (stepped back when it fails); it starts at 1
		// and each load-more asks for the next one.
		currentPage++;
		getCollectPostList(currentPage);
	}
}
