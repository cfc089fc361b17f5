/*
 * Hosts one editable text box with a speech-bubble frame drawn behind it, and turns touches on the
 * frame into selecting, deleting, moving or reshaping the bubble. init adds an EditBackImageView
 * under a TouchEditView and keeps the frame's four corners in line with the text box, once after a
 * short delay and again after every text change. onTouchEvent picks a mode on ACTION_DOWN from the
 * delete icon, the resize handle or the text box, then applies finger deltas on ACTION_MOVE. On
 * ACTION_UP a short tap hands touch to the text box and opens the keyboard. The
 * ContainEditListener must be set before the first touch reaches the delete or select paths.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit;

import android.app.Activity;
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
import com.evlevel.fanspiedemo.util.Base;

public class ContainEditFrameLayout extends SuperEditFrameLayout
{
	private Context mContext;
	
	private EditBackImageView mEditBackImageView; // 边框图片
	private TouchEditView mEditText; // 可拖动编辑文本编辑框
	private FrameLayout.LayoutParams mEditParams;
	
	private InputMethodManager imm;
	
	// 是否拖动编辑文本编辑框
	private static final int EDIT_DRAG = 0;
	// 拖动边缘
	private static final int CORNER_DRAG = 1;
	
	/**
	 * Chosen once per gesture on ACTION_DOWN and read by every ACTION_MOVE of that gesture.
	 */
	private int mode = EDIT_DRAG;// 默认模式
	private float x_down = 0;
	private float y_down = 0;
	
	/**
	 * Positions captured on ACTION_DOWN; each move adds the total finger offset to these, so
	 * repeated moves do not add up rounding drift.
	 */
	private float oriEditTextX;
	private float oriEditTextY;
	private float oriCornerX;
	private float oriCornerY;
	
	private ContainEditListener containEditListener;
	
	/**
	 * Only while true does the delete icon react; it is cleared by a tap outside the box or by
	 * setBitmapUnselected.
	 */
	private boolean checkFlag = true;// 是否选中

	
	public ContainEditFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public ContainEditFrameLayout(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		
		init(context);
	}

	public ContainEditFrameLayout(Context context) {
		super(context);
		
		init(context);
	}
	
	/**
	 * 初始化
	 */
	private void init(Context context){
		// 上下文
		mContext = context;
		
		int screenWidth = Base.getScreenWidthPx(mContext);
		
		imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(mImageParams);
		
		
		// 边框选择， 删除 image
		mEditBackImageView = new EditBackImageView(mContext);
		mEditBackImageView.setLayoutParams(mImageParams);
		addView(mEditBackImageView);
		
		mEditText = new TouchEditView(mContext);
		
		
		mEditParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mEditText.setLayoutParams(mEditParams);
		
		mEditText.setHint("单击编辑");
		mEditText.setBackgroundColor(Color.WHITE);
		mEditText.setTextColor(0xff3a1d00);
		if (Base.isHdScreen(mContext))
		{
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
		}
		else 
		{
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		}
		// Caps the box at a third of the screen, e.g. 1080 px wide gives 360 px, after which the
		// text wraps.
		mEditText.setMaxWidth((int)(screenWidth/3.0f));
		
		// Starts hidden and touch-disabled, so the first touches reach this layout; the delayed
		// runnable below makes it visible.
		mEditText.setVisibility(View.INVISIBLE);
		mEditText.setTouchEnable(false);
		
		
		mEditText.setX(screenWidth/2.0f);
		mEditText.setY(screenWidth/2.0f);
		
		mEditText.setPadding(8, 8, 8, 8);
		
		addView(mEditText);
		
		// 设置边框
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run() {
						
				// Runs 100 ms later so getWidth and getHeight return laid-out sizes; the tail tip
				// goes 30 px left of the box's right edge and 100 px below its bottom, and the
				// tail base half-width is half the box height minus the gap.
				mEditText.setVisibility(View.VISIBLE);
	
				float editText_X = mEditText.getX();
				float editText_Y = mEditText.getX();
						
				mEditBackImageView.setPointCorner(editText_X + mEditText.getWidth() - 30.0f, editText_Y
						+ mEditText.getHeight() + 100.0f);
				mEditBackImageView.setCornerCenterOffset(mEditText.getHeight() / 2.0f - EditBackImageView.ToEditTextGap);
				mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X
								+ mEditText.getWidth(), editText_Y + mEditText.getHeight());
			}
		}, 100);
		
		
		mEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// The 20 ms delay lets the box re-measure after the edit, so the frame follows the
				// new width and height rather than the old ones.
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run() {
						
						float editText_X = mEditText.getX();
						float editText_Y = mEditText.getY();
						
						mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y
								+ mEditText.getHeight());
					}
				}, 20);
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()
				& MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			x_down = event.getX();
			y_down = event.getY();
			
			oriEditTextX = mEditText.getX();
			oriEditTextY = mEditText.getY();
			
			// The corner drag starts from the centre of the resize icon's last drawn rectangle.
			Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
			oriCornerX = (float)((dst_resize.left + dst_resize.right)/2);
			oriCornerY = (float)((dst_resize.top + dst_resize.bottom)/2);
			
			// Polygon of the text box grown by ToEditTextGap on every side, listed clockwise from
			// the top-left.
			float[] pointX = new float[4];
			float[] pointY = new float[4];
			
			pointX[0]=mEditText.getX() - EditBackImageView.ToEditTextGap;
			pointY[0]=mEditText.getY() - EditBackImageView.ToEditTextGap;
			pointX[1]=mEditText.getX() + mEditText.getWidth() + EditBackImageView.ToEditTextGap;
			pointY[1]=mEditText.getY() - EditBackImageView.ToEditTextGap;
			pointX[2]=mEditText.getX() + mEditText.getWidth() + EditBackImageView.ToEditTextGap;
			pointY[2]=mEditText.getY() + mEditText.getHeight() + EditBackImageView.ToEditTextGap;
			pointX[3]=mEditText.getX() - EditBackImageView.ToEditTextGap;
			pointY[3]=mEditText.getY() + mEditText.getHeight() + EditBackImageView.ToEditTextGap;
			
			// 点击在删除区域，删除本身
			if (isInDelete(event.getX(), event.getY()))
			{
				// Returning false from ACTION_DOWN means this view receives no MOVE or UP for the
				// rest of the gesture.
				if(!checkFlag)
				{
					return false;
				}
				
				// 回调逻辑外部实现
				containEditListener.deleteEdit(this);
				// 隐藏键盘
				hideEditTextKeyboard();
				return false;
			}
			// 点击在拖动边角的区域，设置为边角拖动模式
			else if (isInResize(event.getX(), event.getY()))
			{
				mode = CORNER_DRAG;
			}
			else // 编辑文本拖动模式
			{
				mode = EDIT_DRAG;
			}
			
			// 点击不在编辑框内，取消选中并隐藏控制按钮
			if(mode==EDIT_DRAG&& !pointInRect(4,pointX,pointY,x_down,y_down))
			{
				hideEditTextKeyboard();
				mEditText.setTouchEnable(false);
				mEditBackImageView.isEditTextChecked(false);
				checkFlag = false;
				return false;
			}
			
			// 选中本身
			containEditListener.checkTouch(this);
			
			checkFlag = true;
			mEditBackImageView.isEditTextChecked(true);
			break;
		}
		
		case MotionEvent.ACTION_UP:
		{
			float x_up = event.getX();
			float y_up = event.getY();
			float deltaX = x_up - x_down;
			float deltaY = y_up - y_down;
			
			// Up to 20 px of travel counts as a tap, e.g. down (100,100) and up (110,110) give
			// about 14.1 px, so the box takes touch and the keyboard opens.
			if (FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY) < 20f)
			{
				mEditText.setTouchEnable(true);
					
				showEditTextKeyboard();

			}
			else
			{
				// After a drag the text box stays touch-disabled, so the next touch again goes to
				// this layout first.
				mEditText.setTouchEnable(false);
			}
			break;
		}
		
		case MotionEvent.ACTION_MOVE:
		{
			float x_move = event.getX();
			float y_move = event.getY();
			
			if (mode == EDIT_DRAG)
			{
				setEditTextPosition(x_move-x_down,y_move-y_down);
				
			}
			else //  拖动变换边角
			{
				setCornerPosition(x_move-x_down, y_move-y_down);
			}
			
			break;
		}
		default:
			break;
		
		}
		
		return true;
	}
	
	/**
	 * Moves the text box to its start position plus the offset (dx,dy) and redraws the frame
	 * around it; the keyboard is hidden while dragging.
	 */
	private void setEditTextPosition(float dx,float dy)
	{
		hideEditTextKeyboard();
		
		float editText_X = oriEditTextX + dx;
		float editText_Y = oriEditTextY + dy;
			
		mEditText.setX(editText_X);
		mEditText.setY(editText_Y);
			
		mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y
					+ mEditText.getHeight());
	}
	
	/**
	 * Moves the tail tip from the handle's start centre; invalidate is needed because
	 * setPointCorner itself does not redraw.
	 */
	private void setCornerPosition(float dx,float dy)
	{
		float corner_x = oriCornerX + dx;
		float corner_y = oriCornerY + dy;
			
		mEditBackImageView.setPointCorner(corner_x,corner_y);
		mEditBackImageView.invalidate();
	}
	
	
	/**
	 * Dropping focus and the cursor keeps the box from looking active once the keyboard is gone.
	 */
	private void hideEditTextKeyboard()
	{
		mEditText.clearFocus();
		mEditText.setCursorVisible(false);
		imm.hideSoftInputFromWindow(getWindowToken(),0);
	}

	private void showEditTextKeyboard()
	{
		mEditText.requestFocus();
		mEditText.setCursorVisible(true);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 判断点是否在多边形内
	 */
	private boolean pointInRect(int nCross, float[] pointX, float[] pointY, float x, float y)
	{
		boolean bInside = false;
		// Even-odd ray cast: each edge that spans y and lies right of x flips the result, e.g.
		// square 0..10 and point (5,5) cross only the edge at x=10, giving true.
		for (int i = 0, j = nCross - 1; i < nCross; j = i++)
		{
			if ((pointY[i] > y) != (pointY[j] > y))
			{
				
				// x where edge j-i meets the horizontal line through y; the test above keeps the
				// two y values unequal, so the division is defined.
				if (x < (pointX[j] - pointX[i]) * (y - pointY[i]) / (pointY[j] - pointY[i]) + pointX[i])
				{
					bInside = !bInside;
				}
			}
			
		}
		
		return bInside;
	}
	

	/**
	 * Inclusive test against the delete icon rectangle from the last draw made while the frame was
	 * checked.
	 */
	private boolean isInDelete(float x,float y)
	{
		Rect dst_delete = mEditBackImageView.getDeleteBitmapRect();
		int delete_left = dst_delete.left;
		int delete_top = dst_delete.top;
		int delete_right = dst_delete.right;
		int delete_bottom = dst_delete.bottom;
		
		if(x>=delete_left&&x<=delete_right&&y>=delete_top&&y<=delete_bottom)
		{
			return true;
		}
		
		return false;
	}
	

	private boolean isInResize(float x,float y)
	{
		Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
		// 扩大拖动图标的点击范围
		int resize_left = dst_resize.left - EditBackImageView.ToEditTextGap  * 4;
		// Widens the handle's hit area by 4 × ToEditTextGap = 20 px on each side.
		int resize_top = dst_resize.top - EditBackImageView.ToEditTextGap  * 4;
		int resize_right = dst_resize.right + EditBackImageView.ToEditTextGap  * 4;
		int resize_bottom = dst_resize.bottom + EditBackImageView.ToEditTextGap  * 4;
		
		if(x>=resize_left&&x<=resize_right&&y>=resize_top&&y<=resize_bottom)
		{
			return true;
		}
		
		return false;
	}

	public void setContainEditListener(ContainEditListener containEditListener)
	{
		this.containEditListener = containEditListener;
	}
	
	/**
	 * Deselects from outside; unlike a tap outside the box, the text box's touch setting is left
	 * unchanged.
	 */
	@Override
	public void setBitmapUnselected()
	{
		mEditBackImageView.isEditTextChecked(false);
		hideEditTextKeyboard();
		checkFlag = false;
	}


	
}
