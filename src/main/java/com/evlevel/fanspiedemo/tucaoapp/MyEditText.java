/*
 * A freely placed text box on a RelativeLayout parent that the user can drag, resize or tap to
 * type in. A touch down saves the finger's raw position, the box's left, top and size, and which
 * handle zone was hit. Each move then recomputes position and size from those saved values. Up or
 * cancel decides between a tap, which enables editing and shows the keyboard, and a drag, which
 * disables it and hides the keyboard. It reads and writes EditActivity's static fields throughout:
 * the active box, edit flags, scroll view and input method manager.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;

public class MyEditText extends EditText {

	/**
	 * Every setPosition call reuses this one layout params object, so the box is placed only
	 * through its left and top margins.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);

	private int x = 0, y = 0;
	private long start_time = 0, end_time = 0, pre_start_time = 0,
			pre_end_time = 0;

	private int touch_X = 0, touch_Y = 0;
	private int edit_X = 0, edit_Y = 0;
	private int move_type = 0;

	private int inner_X = 0, inner_Y = 0;
	private int width = 0, height = 0;
	private int pos_x, pos_y, size_x, size_y;

	private int default_width = 50;
	private int default_height = 50;

	// 当前编辑的文本框相对屏幕顶端的位移
	private int top_y = dip2px(getContext(), 45);
	private Context mContext;
	private int screenWidth;
	private int screenHeight;
	private long delta_time;
	private boolean processedText;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public MyEditText(Context context) {
		super(context);
		initData(context);
	}

	private void initData(Context context) {
		mContext = context;
		screenWidth = Base.getScreenWidthPx(mContext);
		screenHeight = Base.getScreenHeightPx(mContext);

	}

	// init初始化view参数设置
	protected void init(int w, int h, int p_x, int p_y) {
		// Size is applied before position, and the y position is shifted down by top_y.
		// default_height takes h, so resizing cannot shrink the box to its starting height or
		// below.
		setSize(w, h); // 文本框大小
		this.setBackgroundDrawable(null); // 文本框背景透明
		setHint("请输入文字！"); // 文本框初始显示的文字
		setHintTextColor(Color.BLACK);
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		setPosition(p_x, top_y + p_y);
		setTextColor(Color.BLACK);
		setMaxLines(10);
		this.setEnabled(true);
		setMinimumHeight(h);
		default_height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("MotionEvent", "MotionEvent" + event.getAction());

		// Stops the parent from intercepting the rest of this gesture, so later moves reach this
		// view.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.requestFocus();
			
			EditActivity.is_edit = 0;

			EditActivity.met = this;

			// Raw screen coordinates are used because the view itself moves during the drag, which
			// would shift view-relative coordinates under the finger.
			touch_X = (int) event.getRawX();
			touch_Y = (int) event.getRawY();

			pre_start_time = start_time;
			start_time = System.currentTimeMillis();

			edit_X = this.getLeft();
			edit_Y = this.getTop();

			inner_X = (int) event.getX();
			inner_Y = (int) event.getY();

			Log.i("&&&", "ACTION_DOWN:" + touch_X + "|" + touch_Y + "|"
					+ inner_X + "|" + inner_Y);

			width = this.getWidth();
			height = this.getHeight();

			// Zones are tested in order and the first match wins. The top-right 100 by 100 zone is
			// tested first, so it wins over the top-middle zone where they overlap on a narrow
			// box. For a 300 by 200 box, a touch at (250, 30) gives type 2 and one at (150, 100)
			// gives type 0.
			if (inner_X > width - 100 && inner_X < width && inner_Y > 0
					&& inner_Y < 100)
				move_type = 2;
			else if (inner_X > 0 && inner_X < 50 && inner_Y > 0 && inner_Y < 50)
				move_type = 1;
			else if (inner_X > width - 50 && inner_X < width
					&& inner_Y > height - 50 && inner_Y < height)
				move_type = 4;
			else if (inner_X > 0 && inner_X < 50 && inner_Y > height - 50
					&& inner_Y < height)
				move_type = 3;
			else if (inner_X > width / 2 - 25 && inner_X < width / 2 + 25
					&& inner_Y > 0 && inner_Y < 50)
				move_type = 5;
			else if (inner_X > 0 && inner_X < 50 && inner_Y > height / 2 - 25
					&& inner_Y < height / 2 + 25)
				move_type = 6;
			else if (inner_X > width - 50 && inner_X < width
					&& inner_Y > height / 2 - 25 && inner_Y < height / 2 + 25)
				move_type = 7;
			else if (inner_X > width / 2 - 25 && inner_X < width / 2 + 25
					&& inner_Y > height - 50 && inner_Y < height)
				move_type = 8;
			else
				move_type = 0;

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			EditActivity.is_edit = 1;
			
			x = (int) event.getRawX();
			y = (int) event.getRawY();
			Log.i("&&&", "ACTION_CANCEL:" + EditActivity.is_edit);
			end_time = System.currentTimeMillis();
			delta_time = end_time - start_time;

			// A tap is a press shorter than 500 ms that ends within 20 px of its start on both
			// axes; anything else counts as a drag.
			if (delta_time < 500
					&& touch_X - x < 20
					&& touch_X - x > -20
					&& touch_Y - y < 20
					&& touch_Y - y > -20)
			{
				Log.i("&&&", "ACTION_CANCEL:" + EditActivity.is_edit);
				// For a tap in the lower half of the screen, the scroll view is raised so the tap
				// point sits at mid-screen. For example, screen height 1920 and touch_Y 1400 give
				// setY(-440). The offset is kept in scroll_top so the drag branch can undo it.
				if (((double) touch_Y /
						screenHeight) > 0.5) {
					EditActivity.scrollView.setY(0
							- (touch_Y - screenHeight / 2));
						
						EditActivity.scroll_top = (int)EditActivity.scrollView.getY();
				}
				this.setMaxLines(10);
				this.setEnabled(true);
				EditActivity.text_edit = true;
				
				EditActivity.instance.getWindow().invalidatePanelMenu(
						Window.FEATURE_OPTIONS_PANEL);

				EditActivity.imm.showSoftInput(this,
						InputMethodManager.SHOW_FORCED);
			} else {
				if (EditActivity.scroll_top != 0) {
					EditActivity.scrollView.setY(0);
					EditActivity.scroll_top = 0;
				}
				this.setEnabled(false);
				EditActivity.text_edit = false;
				EditActivity.instance.getWindow().invalidatePanelMenu(
						Window.FEATURE_OPTIONS_PANEL);

				EditActivity.imm
						.hideSoftInputFromWindow(this.getWindowToken(), 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) event.getRawX();
			y = (int) event.getRawY();

			// Deltas are measured from the down point and applied to the left, top and size saved
			// then, so each move sets an absolute result rather than adding onto the previous
			// move.
			int delta_X = x - touch_X;
			int delta_Y = y - touch_Y;

			pos_x = edit_X;
			pos_y = edit_Y;

			size_x = width;
			size_y = height;

			Log.i("&&&", "ACTION_MOVE:" + move_type);

			switch (move_type) {
			case 0:
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				pos_x = pos_x + delta_X;
				pos_y = pos_y + delta_Y;
				break;
			// Only the top-right zone resizes: the top edge follows the finger and the width grows
			// to the right, so the bottom-left corner stays put. Dragging (+20, -10) on a 300 by
			// 200 box gives width 320, height 210 and a top 10 px higher.
			case 2:
				pos_y = pos_y + delta_Y;
				size_x = size_x + delta_X;
				size_y = size_y - delta_Y;
				break;
			}

			// A change applies only if the height stays at least the text size plus 60 px. Unless
			// the zone is 0, the width and height must also exceed default_width and
			// default_height. Otherwise the box keeps its last layout.
			if ((size_x > default_width && size_y > default_height || move_type == 0)
					&& size_y >= this.getTextSize() + 60) {
				Log.i("size_y", "" + size_y);
				Log.i("this.getTextSize()", "" + this.getTextSize());
				setPosition(pos_x, pos_y);
				setSize(size_x, size_y);
			}

			break;
		}

		// Every event is consumed here and super.onTouchEvent is never called, so the base
		// EditText touch handling does not run.
		return true;
	}

	protected void setSize(int width, int height) {
		this.setHeight(height);
		this.setWidth(width);

	}

	protected void setPosition(int x, int y) {
		params.leftMargin = x;
		params.topMargin = y;
		this.setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The frame and handle are drawn over the text from super, but only while
		// EditActivity.is_switch is 0.
		if (EditActivity.is_switch == 0) {
			Paint p = new Paint();
			p.setColor(Color.parseColor("#FF4C7F"));
			p.setStyle(Style.STROKE);
			PathEffect effect = new DashPathEffect(new float[] { 10, 10, 10, 10 },
					1);
			p.setAntiAlias(true);
			p.setPathEffect(effect);
			p.setStrokeWidth(2);

			Paint p_alpha = new Paint();
			p_alpha.setColor(Color.WHITE);
			p_alpha.setAlpha(30);
			p_alpha.setStyle(Style.FILL);

			Path[] paths = new Path[4];

			paths[0] = new Path();
			// Each dashed side is inset 10 px and stops 5 px short of the corners, leaving small
			// gaps where the sides would meet.
			paths[0].moveTo(15, 10);
			paths[0].lineTo(getWidth() - 10 - 5, 10);
			canvas.drawPath(paths[0], p);

			paths[1] = new Path();
			paths[1].moveTo(getWidth() - 10, 15);
			paths[1].lineTo(getWidth() - 10, getHeight() - 10 - 5);
			canvas.drawPath(paths[1], p);

			paths[2] = new Path();
			paths[2].moveTo(getWidth() - 10 - 5, getHeight() - 10);
			paths[2].lineTo(15, getHeight() - 10);
			canvas.drawPath(paths[2], p);

			paths[3] = new Path();
			paths[3].moveTo(10, getHeight() - 10 - 5);
			paths[3].lineTo(10, 15);
			canvas.drawPath(paths[3], p);

			canvas.drawRect(10, 10, getWidth() - 10, getHeight() - 10, p_alpha);

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.pull_btn);

			// The bitmap is anchored to the top-right corner at y 0, over the zone that
			// ACTION_DOWN maps to the resize type.
			canvas.drawBitmap(bmp, getWidth() - bmp.getWidth(), 0, null);
		}
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, so 45 dp at density 3.0 gives
		// 135.
		return (int) (dpValue * scale + 0.5f);
	}
}
