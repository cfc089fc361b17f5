/*
 * Lets a row be dragged by its handle to reorder a list backed by ExpMallMyListExpAdapter.
 * onInterceptTouchEvent claims a press that lands on the handle and records that row. onTouchEvent
 * then moves that row's data to whichever row the finger is over and clears the drag on release or
 * cancel. Presses elsewhere fall through to normal list scrolling and clicks.
 */
package com.evlevel.fanspiedemo.expmall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.expmall.adapter.ExpMallMyListExpAdapter;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;

/**
 * 我的表情排序列表：按住一行的拖动按钮上下拖，这一行随手指移到所经过的位置。
 */
public class DragListView extends ListView {
	private int dragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new press starts with no drag, so a leftover position from an earlier gesture
			// is never reused.
			dragPosition = INVALID_POSITION;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// Child views are indexed from the first visible row, so the adapter position is
				// offset by getFirstVisiblePosition. x is made relative to the row because the
				// handle's left and right are in row coordinates.
				View item = getChildAt(position - getFirstVisiblePosition());
				View handle = item.findViewById(R.id.my_expressions_list_item_drag_btn);
				float x = ev.getX() - item.getLeft();
				if (handle != null && x >= handle.getLeft() && x <= handle.getRight()) {
					dragPosition = position;
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag in progress, the event is handled as an ordinary list touch.
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && to != dragPosition) {
				ExpMallMyListExpAdapter adapter = (ExpMallMyListExpAdapter) getAdapter();
				// The row is saved, removed and reinserted at the target, and dragPosition follows
				// it. A long move is therefore a chain of moves, one for each row the finger
				// crosses.
				ExpressionsDataInfo info = adapter.saveItem(dragPosition);
				adapter.delItem(dragPosition);
				adapter.addItem(info, to);
				adapter.notifyDataSetChanged();
				dragPosition = to;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
