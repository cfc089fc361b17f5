/*
 * Stacks a border overlay (TransEditBackImageView) beneath a movable text field (TouchEditView),
 * both placed by absolute x/y, and turns touches into delete, drag, resize-corner or start-editing
 * actions. A down event tests the delete icon first, then the resize area, then whether the point
 * lies inside the bordered box, and fixes the mode for the whole gesture. Move events apply the
 * offset from the down point to positions saved at that time, and up events treat a short movement
 * as a tap that opens the keyboard. Each text move re-sends the field's bounds to the overlay so
 * the border follows it. A ContainEditListener must be set before the first touch, since down
 * events call it without a null check.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.transEdit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.TouchEditView;
import com.evlevel.fanspiedemo.util.Base;

/**
 * 记录一个可编辑的文字，由背景，文字组成，有删除按钮
 */

public class ContainTransEditFrameLayout extends SuperEditFrameLayout {
	private Context mContext;

	private FrameLayout.LayoutParams mEditParams;

	private TransEditBackImageView mEditBackImageView;
	private TouchEditView mEditText;

	private InputMethodManager imm;

	/**
	 * Down point in this view's coordinates; move and up events measure their deltas from it.
	 */
	private float x_down;
	private float y_down;

	/**
	 * Text field position captured on down; drags add the total delta to these rather than
	 * stepping from the last move.
	 */
	private float oriEditTextX;
	private float oriEditTextY;

	private float oriCornerX;
	private float oriCornerY;

	private static final int EDIT_DRAG = 0;
	private static final int CORNER_DRAG = 1;

	/**
	 * Chosen on each down event and kept until the next one.
	 */
	private int mode = EDIT_DRAG;

	/**
	 * Whether this item is selected; a later tap on the delete icon only deletes when this is
	 * true.
	 */
	private boolean checkFlag = true;

	private ContainEditListener containEditListener;

	public ContainTransEditFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public ContainTransEditFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContainTransEditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The overlay is added before the text field so the field draws on top of its border.
	 */
	private void init(Context context) {
		mContext = context;
		int screenWidth = Base.getScreenWidthPx(mContext);
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(mImageParams);

		mEditBackImageView = new TransEditBackImageView(mContext);
		mEditBackImageView.setLayoutParams(mImageParams);
		addView(mEditBackImageView);

		mEditText = new TouchEditView(mContext);
		mEditParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mEditText.setLayoutParams(mEditParams);
		mEditText.setHint("单击编辑");
		mEditText.setBackgroundColor(Color.TRANSPARENT);
		mEditText.setTextColor(Color.WHITE);
		mEditText.setShadowLayer(8, 0, 0, 0xbb010101);
		// HD screens get double the text size, 56 sp instead of 28 sp.
		if (Base.isHdScreen(mContext)) {
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
		}else{
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		}
		// Long text wraps at 60% of the screen width, e.g. 648 px on a 1080 px wide screen.
		mEditText.setMaxWidth((int) (screenWidth * 0.6f));
		// Kept hidden until the delayed runnable below has sized the border around it.
		mEditText.setVisibility(View.INVISIBLE);
		mEditText.setTouchEnable(false);
		mEditText.setX(screenWidth / 2.0f);
		mEditText.setY(screenWidth / 2.0f);

		addView(mEditText);

		// A view added in the constructor has not been measured yet and reports zero size, so the
		// field's size is read 100 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mEditText.setVisibility(View.VISIBLE);

				float editText_X;
				float editText_Y;

				editText_X = mEditText.getX();
				editText_Y = mEditText.getX();

				// Corner point sits 30 px in from the field's right edge and 100 px below its
				// bottom.
				mEditBackImageView.setPointCorner(mEditText.getWidth() + editText_X - 30, mEditText.getHeight() + editText_Y + 100);
				mEditBackImageView.setCornerCenterOffset(mEditText.getHeight() / 2.0f - 5);
				mEditBackImageView.setFourPoint(editText_X, editText_Y, mEditText.getWidth() + editText_X, mEditText.getHeight() + editText_Y);
			}
		}, 100);

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Waits 20 ms so the field has re-measured for the new text before its size is
				// read.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//当文字改变时更新需要重画其边框
						float x = mEditText.getX();
						float y = mEditText.getY();
						mEditBackImageView.setFourPoint(x, y, mEditText.getWidth() + x, mEditText.getHeight() + y);
					}
				}, 20);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Masking drops the pointer index so multi-touch actions compare correctly; unlisted
		// actions still return true.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				x_down = ev.getX();
				y_down = ev.getY();

				oriEditTextX = mEditText.getX();
				oriEditTextY = mEditText.getY();

				Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
				// Integer division of the int sums, so a rect from 10 to 21 gives a centre of 15.
				oriCornerX = (dst_resize.left + dst_resize.right) / 2;
				oriCornerY = (dst_resize.top + dst_resize.bottom) / 2;

				// Corners in perimeter order (top-left, top-right, bottom-right, bottom-left),
				// each pushed out by ToEditTextGap to match the drawn border; the polygon test
				// needs consecutive corners.
				float pointX[] = new float[4];
				float pointY[] = new float[4];

				pointX[0] = mEditText.getX() - ContainTransEditFrameLayout.this.mEditBackImageView.ToEditTextGap;
				pointY[0] = mEditText.getY() - ContainTransEditFrameLayout.this.mEditBackImageView.ToEditTextGap;
				pointX[1] = mEditText.getX() + mEditText.getWidth() + ContainTransEditFrameLayout.this.mEditBackImageView.ToEditTextGap;
				pointY[1] = pointY[0];
				pointX[3] = pointX[0];
				pointY[3] = mEditText.getY() + mEditText.getHeight() + ContainTransEditFrameLayout.this.mEditBackImageView.ToEditTextGap;
				pointX[2] = pointX[1];
				pointY[2] = pointY[3];

				// Checked before the box test so the icon, which lies partly outside the box,
				// still counts; returning false on down stops the rest of the gesture reaching
				// this view.
				if (isInDelete(ev.getX(), ev.getY())) {
					if (!checkFlag)
						return false;
					containEditListener.deleteEdit(this);
					hideEditTextKeyboard();
					return false;
				}

				// Resize is checked before the inside test, so a handle outside the box still
				// starts a corner drag.
				mode = isInResize(x_down, y_down) ? CORNER_DRAG : EDIT_DRAG;

				//当点击事件不在区域内时则返回
				if (mode == EDIT_DRAG && !pointInRect(4, pointX, pointY, x_down, y_down)) {
					hideEditTextKeyboard();
					mEditText.setTouchEnable(false);
					mEditBackImageView.isEditTextChecked(false);
					checkFlag = false;
					return false;
				}
				containEditListener.checkTouch(this);

				checkFlag = true;
				mEditBackImageView.isEditTextChecked(true);
				break;
			case MotionEvent.ACTION_UP:
				float x_up = ev.getX();
				float y_up = ev.getY();
				float delta_x = x_up - x_down;
				float delta_y = y_up - y_down;
				float distance = FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y);
				// Movement under 20 px counts as a tap: (12, 9) gives 15 and opens the keyboard,
				// (15, 15) gives about 21.2 and only ends the drag.
				if (distance < 20) {
					mEditText.setTouchEnable(true);
					showEditTextKeyboard();
				} else {
					mEditText.setTouchEnable(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float x_move = ev.getX();
				float y_move = ev.getY();

				if (mode == EDIT_DRAG) {
					setEditTextPosition(x_move - x_down, y_move - y_down);
				} else {
					setCornerPosition(x_move - x_down, y_move - y_down);
				}
				break;
		}
		return true;
	}

	/**
	 * Hides the keyboard on every drag step and moves the border with the field.
	 */
	private void setEditTextPosition(float delta_x, float delta_y) {
		hideEditTextKeyboard();
		float x = oriEditTextX + delta_x;
		float y = oriEditTextY + delta_y;
		mEditText.setX(x);
		mEditText.setY(y);
		mEditBackImageView.setFourPoint(x, y, mEditText.getWidth() + x, mEditText.getHeight() + y);
	}

	/**
	 * Only moves the corner point, so the overlay must be invalidated here to redraw.
	 */
	private void setCornerPosition(float delta_x, float delta_y) {
		float x = oriCornerX + delta_x;
		float y = oriCornerY + delta_y;
		mEditBackImageView.setPointCorner(x, y);
		mEditBackImageView.invalidate();
	}

	private void hideEditTextKeyboard() {
		mEditText.clearFocus();
		mEditText.setCursorVisible(false);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void showEditTextKeyboard() {
		mEditText.requestFocus();
		mEditText.setCursorVisible(true);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}

	//返回一个点是否在一个多边形区域内
	private boolean pointInRect(int nCount, float pX[], float pY[], float pointX, float pointY) {
		boolean bInside = false;
		for (int i = 0, j = nCount - 1; i < nCount; j = i++) {
			if (((pY[i] > pointY) != (pY[j] > pointY))
					&&
					(pointX < (pX[j] - pX[i]) * (pointY - pY[i]) / (pY[j] - pY[i]) + pX[i])) {
				if (!bInside) {
					bInside = true;
				} else {
					bInside = false;
				}
			}
		}
		return bInside;
	}

	/**
	 * Inclusive bounds on the icon rect as last computed by the overlay's onDraw.
	 */
	private boolean isInDelete(float x, float y) {
		Rect dst_delete = mEditBackImageView.getDeleteBitmapRect();
		int delete_left = dst_delete.left;
		int delete_top = dst_delete.top;
		int delete_right = dst_delete.right;
		int delete_bottom = dst_delete.bottom;

		return (x >= delete_left) && (x <= delete_right) && (y >= delete_top) && (y <= delete_bottom);
	}

	private boolean isInResize(float x, float y) {
		// The resize hit area is grown by 20 px on every side to make it easier to grab.
		int width_resize = 20;
		Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
		int resize_left = dst_resize.left - width_resize;
		int resize_top = dst_resize.top - width_resize;
		int resize_right = dst_resize.right + width_resize;
		int resize_bottom = dst_resize.bottom + width_resize;

		return (x >= resize_left && x <= resize_right && y >= resize_top && y <= resize_bottom);
	}

	public void setContainEditListener(ContainEditListener containEditListener) {
		this.containEditListener = containEditListener;
	}

	@Override
	public void setBitmapUnselected() {
		mEditBackImageView.isEditTextChecked(false);
		hideEditTextKeyboard();
		checkFlag = false;
	}
}
