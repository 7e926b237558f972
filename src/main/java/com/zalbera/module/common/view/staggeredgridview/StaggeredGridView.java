/*
 * setAdapter wraps the caller's adapter in RowAdapter, which turns every two cells into one
 * horizontal LinearLayout row for the ListView. RowAdapter forwards the cell adapter's change
 * notices so the rows are rebuilt. Headers and footers stay those of the ListView.
 */
package com.zalbera.module.common.view.staggeredgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Two-column grid with list headers and footers: each row holds two cells of the adapter side by
 * side, each as tall as its own view.
 */
public class StaggeredGridView extends ListView {
	private static final int COLUMNS = 2;

	public StaggeredGridView(Context context) {
		super(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null passes through so the list can be cleared; getAdapter afterwards returns the row
		// adapter, not the one passed in.
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
	}

	private static class RowAdapter extends BaseAdapter {
		private final ListAdapter cells;

		RowAdapter(ListAdapter cells) {
			this.cells = cells;
			cells.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			// Rounds up: 5 cells make 3 rows, the last with one cell.
			return (cells.getCount() + COLUMNS - 1) / COLUMNS;
		}

		@Override
		public Object getItem(int row) {
			return cells.getItem(row * COLUMNS);
		}

		@Override
		public long getItemId(int row) {
			return row;
		}

		@Override
		public boolean isEnabled(int row) {
			// Rows are disabled, so ListView gives them no item click or selection; cells handle
			// their own touches.
			return false;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			LinearLayout rowView = (LinearLayout) convertView;
			if (rowView == null) {
				rowView = new LinearLayout(parent.getContext());
				rowView.setOrientation(LinearLayout.HORIZONTAL);
			}
			for (int i = 0; i < COLUMNS; i++) {
				int position = row * COLUMNS + i;
				View old = rowView.getChildAt(i);
				if (position < cells.getCount()) {
					// an empty placeholder cell is never handed to the cell adapter for reuse
					View cell = cells.getView(position, old != null && old.getClass() != View.class ? old : null, rowView);
					// A cell may have been hidden when this row last ended a list with an odd
					// count, so it is made visible again.
					cell.setVisibility(View.VISIBLE);
					if (cell != old) {
						if (old != null) {
							// A new cell view replaces the old child at the same column index.
							rowView.removeViewAt(i);
						}
						rowView.addView(cell, i, new LinearLayout.LayoutParams(0,
								ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					}
				} else if (old == null) {
					// A zero-height weighted placeholder keeps the lone last cell at half width.
					rowView.addView(new View(rowView.getContext()), i, new LinearLayout.LayoutParams(0, 0, 1));
				} else {
					// An existing child is hidden rather than removed, keeping its half of the row
					// empty.
					old.setVisibility(View.INVISIBLE);
				}
			}
			return rowView;
		}
	}
}
