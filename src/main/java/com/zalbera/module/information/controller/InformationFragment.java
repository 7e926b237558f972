/*
 * Shows information categories as swipeable tabs and lets the user choose which categories appear
 * and reorder them. init reads the selected category list from ConfigData, builds one page per
 * entry and binds the pager to the tab strip. It runs again after each save, so the tabs follow
 * the new list. showSelector lazily inflates an in-page editor panel from the ViewStub, while
 * showPopWindow offers the same editor in a PopupWindow. Both pair a selected grid with an
 * unselected grid, move an entry to the other grid when it is tapped, and write both lists back
 * through ConfigData on save.
 */
package com.zalbera.module.information.controller;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.zalbera.R;
import com.zalbera.module.common.adapter.FragmentAdapter2;
import com.zalbera.module.common.controller.BaseFragment;
import com.zalbera.module.common.view.PagerSlidingTabStrip;
import com.zalbera.module.common.view.draggridview.DragGridView;
import com.zalbera.module.information.adapter.InfoClassAdapter;
import com.zalbera.overall.ConfigData;
import com.zalbera.utils.DisplayUtil;
import com.zalbera.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 资讯
 */
@EFragment(R.layout.fragment_information)
public class InformationFragment extends BaseFragment {

	@ViewById(R.id.viewpager)
	ViewPager viewPager;

	@ViewById(R.id.viewstub)
	ViewStub viewStub;

	@ViewById(R.id.tabstrip)
	public PagerSlidingTabStrip tabStrip;
	/**
	 * Inflated from viewStub; it stays null until showSelector first runs, then is reused and only
	 * toggled between VISIBLE and GONE.
	 */
	View infoClassLayout;
	/**
	 * Set by showPopWindow and dismissed from its save and close buttons.
	 */
	private PopupWindow popupWindow;

	private List<Fragment> fragmentList;
	private List<String> titleList;
	/**
	 * Each map supplies "title" for the tab label and "classId" for the page's arguments.
	 */
	private List<Map<String, String>> classifyData;

	@SuppressWarnings("deprecation")
	@AfterViews
	void init() {
		classifyData = ConfigData
				.getInformationClassifySelectData(getActivity());
		tabStrip.setTextSize(SizeUtil.sp2px(getActivity(), 16));
		tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tabStrip.setTextColorResource(R.color.text_third_gray_color);
		tabStrip.setTextSelectedColorResource(R.color.main_color);
		fragmentList = new ArrayList<Fragment>();
		titleList = new ArrayList<String>();
		Fragment fm;
		// Example: entries with classId 7 and 1000 give an InformationChildFragment_ whose
		// arguments hold classId 7, then an InformationSubjectFragment.
		for (Map<String, String> classify : classifyData) {
			titleList.add(classify.get("title"));
			fm = new InformationChildFragment_();
			Bundle bundle = new Bundle();
			bundle.putString("classId", classify.get("classId"));
			fm.setArguments(bundle);
			// The classId string is matched ignoring case. On a match, the prepared child fragment
			// and its bundle are discarded and the subject fragment is created without arguments.
			if ("1000".equalsIgnoreCase(classify.get("classId"))) {
				fm = new InformationSubjectFragment();
			}
			fragmentList.add(fm);
		}
		// New lists and a new adapter are built on every call, so this replaces the pager content
		// after a save.
		FragmentAdapter2 adapter = new FragmentAdapter2(getFragmentManager(),
				fragmentList, titleList);
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);

	}

	@Click(R.id.show_infoclass)
	void click(View view) {
		showSelector();

	}

	@SuppressWarnings("deprecation")
	public void showSelector() {
		// The panel and its listeners are set up only once; later calls just replay the enter
		// animation.
		if (infoClassLayout == null) {
			infoClassLayout = viewStub.inflate();
			final DragGridView gridView1 = (DragGridView) infoClassLayout
					.findViewById(R.id.draggridview1);
			final InfoClassAdapter adapter = new InfoClassAdapter(
					getActivity(), ConfigData
							.getInformationClassifySelectData(getActivity()));
			gridView1.setAdapter(adapter);
			// With these flags, the first selected entry cannot be moved and the unselected grid
			// ignores long presses.
			gridView1.setCanMoveFirst(false);

			final DragGridView gridView2 = (DragGridView) infoClassLayout
					.findViewById(R.id.draggridview2);
			final InfoClassAdapter adapter2 = new InfoClassAdapter(
					getActivity(), ConfigData
							.getInformationClassifyUnSelectData(getActivity()));
			gridView2.setAdapter(adapter2);
			gridView2.setCanLongPress(false);
			// 移除
			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// Tapping a selected entry adds it to the unselected adapter first; the grid
					// then animates its removal at that position.
					adapter2.addItem(adapter.getData().get(position));
					adapter2.notifyDataSetChanged();
					gridView1.removeItemAnimation(position);
				}
			});
			// 添加
			gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The reverse direction: the tapped unselected entry is added to the selected
					// adapter.
					adapter.addItem(adapter2.getData().get(position));
					adapter.notifyDataSetChanged();
					gridView2.removeItemAnimation(position);
				}
			});

			// 保存
			Button saveBtn = (Button) infoClassLayout
					.findViewById(R.id.save_infoclass);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both lists are persisted before init runs, because init rereads the selected
					// list from ConfigData to rebuild the tabs.
					ConfigData.saveInformationClassifySelectData(getActivity(),
							adapter.getData());
					ConfigData.saveInformationClassifyUnSelectData(
							getActivity(), adapter2.getData());
					Animation anim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.pop_infoclass_exit);
					infoClassLayout.startAnimation(anim);
					infoClassLayout.setVisibility(View.GONE);
					init();
				}
			});
			// 关闭
			ImageButton closeBtn = (ImageButton) infoClassLayout
					.findViewById(R.id.close);
			// Closes without saving, the same as a tap on the panel background below.
			closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.pop_infoclass_exit);
					infoClassLayout.startAnimation(anim);
					infoClassLayout.setVisibility(View.GONE);
				}
			});

			// 点击空白处
			infoClassLayout.setOnClickListener(new View.OnClickListener() {
				// Since the adapters are kept with the panel, unsaved moves are still there the
				// next time the panel is shown.
				@Override
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.pop_infoclass_exit);
					infoClassLayout.startAnimation(anim);
					infoClassLayout.setVisibility(View.GONE);
				}
			});

		}
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.pop_infoclass_enter);
		infoClassLayout.startAnimation(anim);
		infoClassLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * 点击选择栏目的弹出框
	 * 
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	public void showPopWindow(View view) {
		// Unlike showSelector, this builds a fresh view, grids and adapters from ConfigData on
		// every call, so unsaved moves are dropped when the popup closes.
		View popwinView = getActivity().getLayoutInflater().inflate(
				R.layout.popwindow_infoclass, null);
		final DragGridView gridView1 = (DragGridView) popwinView
				.findViewById(R.id.draggridview1);
		final InfoClassAdapter adapter = new InfoClassAdapter(getActivity(),
				ConfigData.getInformationClassifySelectData(getActivity()));
		gridView1.setAdapter(adapter);
		gridView1.setCanMoveFirst(false);

		final DragGridView gridView2 = (DragGridView) popwinView
				.findViewById(R.id.draggridview2);
		final InfoClassAdapter adapter2 = new InfoClassAdapter(getActivity(),
				ConfigData.getInformationClassifyUnSelectData(getActivity()));
		gridView2.setAdapter(adapter2);
		gridView2.setCanLongPress(false);
		// 移除
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				adapter2.addItem(adapter.getData().get(position));
				adapter2.notifyDataSetChanged();
				gridView1.removeItemAnimation(position);
			}
		});
		// 添加
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				adapter.addItem(adapter2.getData().get(position));
				adapter.notifyDataSetChanged();
				gridView2.removeItemAnimation(position);
			}
		});
		
		// 保存
		Button saveBtn = (Button) popwinView.findViewById(R.id.save_infoclass);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigData.saveInformationClassifySelectData(getActivity(),
						adapter.getData());
				ConfigData.saveInformationClassifyUnSelectData(getActivity(),
						adapter2.getData());
				popupWindow.dismiss();
				init();
			}
		});
		// 关闭
		ImageButton closeBtn = (ImageButton) popwinView.findViewById(R.id.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Full width and content height. The listeners above only read popupWindow when they are
		// clicked, so creating it after them still works.
		popupWindow = new PopupWindow(popwinView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopInfoAnimationStylt);
		// 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The fragment view is dimmed to half opacity while the popup is open, and the dismiss
		// listener restores it to 1 however the popup is dismissed.
		backgroundAlpha(0.5f);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// Anchored below view and shifted up by 38 dp, which is converted to pixels for the
		// current screen density.
		popupWindow.showAsDropDown(view, 0,
				DisplayUtil.dip2px(getActivity(), -38));
	}

	/**
	 * The alpha applies to the whole fragment view and runs from 0 (transparent) to 1 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha) {
		getView().setAlpha(bgAlpha);

	}

}
