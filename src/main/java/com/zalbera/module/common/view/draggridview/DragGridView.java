package com.zalbera.module.common.view.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.List;

/**
 * GridView whose items can be removed and, after a long press, dragged to another place. Its
 * adapter is a BaseAdapter implementing DragAdapter, whose list the grid changes. With
 * setCanMoveFirst(false) the first item stays where it is and is not taken by a tap.
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {

	/** The adapter's items, in grid order. */
	public interface DragAdapter {
		List<?> getData();
	}

	private boolean canMoveFirst = true;
	private boolean canLongPress = true;
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context) {
		super(context);
		setOnItemLongClickListener(this);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(this);
	}

	public void setCanMoveFirst(boolean canMoveFirst) {
		this.canMoveFirst = canMoveFirst;
	}

	public void setCanLongPress(boolean canLongPress) {
		this.canLongPress = canLongPress;
	}

	/** Removes the item at position from the adapter. */
	public void removeItemAnimation(int position) {
		((DragAdapter) getAdapter()).getData().remove(position);
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}

	private boolean isMovable(int position) {
		return position != INVALID_POSITION && (canMoveFirst || position != 0);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		return isMovable(position) && super.performItemClick(view, position, id);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (!canLongPress || !isMovable(position)) {
			return false;
		}
		dragPosition = position;
		view.setAlpha(0.5f);
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (target != dragPosition && isMovable(target)) {
				List<Object> data = (List<Object>) ((DragAdapter) getAdapter()).getData();
				data.add(target, data.remove(dragPosition));
				dragPosition = target;
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			dragPosition = INVALID_POSITION;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setAlpha(1f);
			}
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
		}
		return true;
	}
}
