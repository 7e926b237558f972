/*
 * Renders one forum plate as a vertical block: a title bar with a colored strip on its left,
 * followed by a grid of the plate's child entries. setData clears the view, then addTitleView and
 * addPlateChild append rows. Tapping a grid cell hands the PlateChild stored in its tag to the
 * selected listener. A plate whose name equals the fixed string in setData gets two columns; any
 * other plate gets four.
 */
package com.zalbera.module.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.R;
import com.zalbera.module.forum.bean.Plate;
import com.zalbera.module.forum.bean.PlateChild;
import com.zalbera.utils.DisplayUtil;

import java.util.List;

public class PlateView extends LinearLayout {
	private onPlateSelectedListener listener;
	private Context context;

	public void setPlateSelectedListener(onPlateSelectedListener listener) {
		// A null argument is ignored, so an existing listener cannot be cleared through this
		// setter.
		if (listener != null) {
			this.listener = listener;
		}
	}

	public PlateView(Context context) {
		super(context);
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setData(Plate plate) {
		// Each call starts from an empty view, so repeated calls replace the content rather than
		// append to it.
		removeAllViews();
		addTitleView(plate.getName());
		if (plate.getName().equals("管理中心")) {
			addPlateChild(plate.getChildList(), 2);
		} else {
			addPlateChild(plate.getChildList(), 4);
		}

	}

	private void addTitleView(String titleStr) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(context, 40));
		// Colored bar 6.6dp wide on the left edge of the title row.
		View red = new View(context);
		red.setBackgroundColor(context.getResources().getColor(R.color.main_color));
		ll.addView(red, new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(context, 6.6f),
				LinearLayout.LayoutParams.MATCH_PARENT));
		TextView textView = new TextView(context);
		textView.setText(titleStr);
		textView.setPadding(DisplayUtil.dip2px(context, 12), 0, 0, 0);
		textView.setTextSize(16);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		ll.addView(
				textView,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		addView(ll, llParams);
	}

	private void addHorizontalLine() {
		View view = new View(context);
		view.setBackgroundColor(context.getResources().getColor(R.color.main_bg_color));
		addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtil.dip2px(context, 1)));
	}

	/**
	 * Fills rows left to right and starts a new row when the current one holds cloumNum cells. A
	 * row is added to this view only once it is full or the list ends. With 5 children and 4
	 * columns, the fifth child closes the first row and lands alone in a second row, which gets 3
	 * empty cells. An empty list still yields one row of empty cells.
	 */
	private void addPlateChild(List<PlateChild> list, int cloumNum) {
		android.widget.LinearLayout.LayoutParams llParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 59));
		llParams.setMargins(0, 0, -1, 0);
		LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.HORIZONTAL);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// The 1dp top and right margins leave gaps between cells and rows; whatever lies behind
		// the white cells shows through them.
		params.setMargins(0, DisplayUtil.dip2px(context, 1),
				DisplayUtil.dip2px(context, 1), 0);
		for (PlateChild pc : list) {
			if (linearlayout.getChildCount() == cloumNum) {
				addView(linearlayout, llParams);
				linearlayout = new LinearLayout(context);
				linearlayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			TextView textView = new TextView(context);
			textView.setText(pc.getName());
			textView.setTextSize(15);
			textView.setTextColor(Color.BLACK);
			textView.setBackgroundColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			// The tag carries the child, so the click listener can recover it from the view.
			textView.setTag(pc);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemSelected((PlateChild) v.getTag());
					}
				}
			});
			linearlayout.addView(textView, params);
		}
		// pad the last row with empty cells
		while (linearlayout.getChildCount() != cloumNum) {
			// Filler cells take the same weight, so the real cells in a short last row keep the
			// width of cells in full rows.
			TextView textView = new TextView(context);
			textView.setText("");
			textView.setBackgroundColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			linearlayout.addView(textView, params);
		}
		addView(linearlayout, llParams);
	}

	public interface onPlateSelectedListener {
		public void onItemSelected(PlateChild pc);
	}

}
