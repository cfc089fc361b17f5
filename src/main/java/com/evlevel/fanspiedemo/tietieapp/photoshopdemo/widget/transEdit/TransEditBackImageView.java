/*
 * Draws a gray outline around the text field, plus a delete icon on its top-left corner, once
 * setFourPoint has supplied bounds; until then it draws as a plain ImageView. The delete icon's
 * rect is recomputed on each selected draw and returned by reference for the layout's hit tests. A
 * corner point and offset are stored separately and changed without redrawing, so callers
 * invalidate when needed.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.transEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.app.R;

/**
 * 负责文字编辑的背景边框 包括删除按钮
 */
public class TransEditBackImageView extends ImageView {
	//编辑线框到编辑文字的间隙
	public static final int ToEditTextGap = 5;

	private Context mContext;

	/**
	 * Box corners as {x, y}: point1 top-left, point2 top-right, point3 bottom-left, point4
	 * bottom-right.
	 */
	private float[] point1;
	private float[] point2;
	private float[] point3;
	private float[] point4;
	private float[] pointCorner;
	private float cornerCenterOffset = 40;

	/**
	 * False until the first setFourPoint call.
	 */
	private boolean isNeedDraw = false;
	private boolean checked = true;

	private int borderWidth = 2;

	private Bitmap deleteBitmap;
	private int deleteBitmapWidth;
	private int deleteBitmapHeight;
	private int resizeBitmapWidth;
	private int resizeBitmapHeight;

	private Rect dst_delete;
	private Rect dst_resize;


	public TransEditBackImageView(Context context) {
		super(context);
		init(context);
	}

	public TransEditBackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TransEditBackImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		point1 = new float[2];
		point2 = new float[2];
		point3 = new float[2];
		point4 = new float[2];
		pointCorner = new float[2];

		dst_delete = new Rect();
		dst_resize = new Rect();

		// Decoded once here and reused on every draw.
		deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);
		deleteBitmapWidth = deleteBitmap.getWidth();
		deleteBitmapHeight = deleteBitmap.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isNeedDraw) {
			Paint paint_solid = new Paint();
			paint_solid.setColor(Color.TRANSPARENT);
			paint_solid.setStyle(Paint.Style.FILL);
			paint_solid.setAntiAlias(true);
			canvas.drawRect(point1[0], point1[1], point4[0], point4[1], paint_solid);

			if (checked) {
				Paint paint_border = new Paint();
				paint_border.setAntiAlias(true);
				paint_border.setStyle(Paint.Style.STROKE);
				paint_border.setStrokeWidth(borderWidth);
				paint_border.setColor(Color.GRAY);

				// Top and bottom lines run half a stroke past each end (1 px with width 2) so the
				// corners join without gaps.
				canvas.drawLine(point1[0] - borderWidth / 2.0f, point1[1], point2[0] + borderWidth / 2.0f, point2[1], paint_border);
				canvas.drawLine(point2[0], point2[1], point4[0], point4[1], paint_border);
				canvas.drawLine(point4[0] + borderWidth / 2.0f, point4[1], point3[0] - borderWidth / 2.0f, point3[1], paint_border);
				canvas.drawLine(point3[0], point3[1], point1[0], point1[1], paint_border);

				// 删除图标的中心落在线框左上角的偏移量
				float delta = deleteBitmapWidth * (2 - FloatMath.sqrt(2)) / 4;
				dst_delete.left = (int) (point1[0] - deleteBitmapWidth + delta);
				dst_delete.top = (int) (point1[1] - deleteBitmapHeight + delta);
				dst_delete.right = (int) (point1[0] + delta);
				dst_delete.bottom = (int) (point1[1] + delta);
				canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
			}
		} else {
			super.onDraw(canvas);
		}
	}

	//计算过(x, y)且垂直于其与pointCorner连线的方向上，与(x, y)距离为cornerCenterOffset的两个点
	private void calCornerPoint(float[] onePoint, float[] twoPoint, float x, float y) {
		float k = (pointCorner[1] - y) / (pointCorner[0] - x);
		float verK = -1 / k;
		double degree = Math.atan(verK);
		onePoint[0] = x - (float) (cornerCenterOffset * Math.cos(degree));
		onePoint[1] = y - (float) (cornerCenterOffset * Math.sin(degree));
		twoPoint[0] = (float) (cornerCenterOffset * Math.cos(degree)) + x;
		twoPoint[1] = (float) (cornerCenterOffset * Math.sin(degree)) + y;
	}

	/**
	 * Grows the text bounds by ToEditTextGap, so (100,200)-(300,260) becomes (95,195)-(305,265),
	 * and enables custom drawing.
	 */
	public void setFourPoint(float x, float y, float right_x, float right_y) {
		point1[0] = x - ToEditTextGap;
		point1[1] = y - ToEditTextGap;
		point2[0] = right_x + ToEditTextGap;
		point2[1] = y - ToEditTextGap;
		point3[0] = x - ToEditTextGap;
		point3[1] = right_y + ToEditTextGap;
		point4[0] = right_x + ToEditTextGap;
		point4[1] = right_y + ToEditTextGap;
		isNeedDraw = true;
		invalidate();
	}

	/**
	 * Does not redraw; the caller invalidates.
	 */
	public void setPointCorner(float x, float y) {
		pointCorner[0] = x;
		pointCorner[1] = y;
	}

	public void setCornerCenterOffset(float offset) {
		cornerCenterOffset = offset;
	}

	public void isEditTextChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	/**
	 * Returns the live rect that onDraw rewrites, not a copy.
	 */
	public Rect getDeleteBitmapRect() {
		return dst_delete;
	}

	public Rect getResizeBitmapRect() {
		return dst_resize;
	}
}
