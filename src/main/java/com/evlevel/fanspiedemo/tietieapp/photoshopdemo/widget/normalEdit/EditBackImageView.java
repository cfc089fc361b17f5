/*
 * Draws the speech-bubble frame behind a text box: a white filled rectangle with a dark border,
 * plus a triangular tail pointing to a movable tip. Until setFourPoint is first called it draws as
 * a plain ImageView. While checked, it also draws a delete icon at the top-left corner and a
 * resize icon at the tail tip, and records their screen rectangles for the parent's hit tests.
 * Callers set the tip with setPointCorner and the box with setFourPoint; only setFourPoint and
 * isEditTextChecked trigger a redraw.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

public class EditBackImageView extends ImageView
{
	// 配置常量
	private static final float CORNER_CENTER_OFFSET = 40;

	private Paint paint_solid;
	private Paint paint_border;

	private int borderWidth;

	// 边框四个角点
	private float[] point1;
	private float[] point2;
	private float[] point3;
	private float[] point4;

	private float[] pointCorner;

	private float cornerCenterOffset = CORNER_CENTER_OFFSET; // 配置中心值偏移量

	/**
	 * Becomes true on the first setFourPoint and never resets.
	 */
	private boolean isNeedDraw = false;

	private boolean checked = true;

	private Context mContext;

	private Bitmap deleteBitmap;
	private Bitmap resizeBitmap;

	private int deleteBitmapWidth;
	private int deleteBitmapHeight;
	private int resizeBitmapWidth;
	private int resizeBitmapHeight;

	/**
	 * Filled in only by onDraw while checked, so they hold the last drawn icon positions.
	 */
	private Rect dst_delete;
	private Rect dst_resize;

	/**
	 * Gap between the text box and the frame, also used by the parent for its hit areas.
	 */
	public static final int ToEditTextGap = 5;

	public EditBackImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public EditBackImageView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public EditBackImageView(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * ImageView初始化函数
	 */
	private void init(Context context)
	{

		mContext = context;
		if (Base.isHdScreen(mContext))
		{
			borderWidth = Helper.dip2px(mContext, 5f);
		}
		else
		{
			borderWidth = Helper.dip2px(mContext, 2.5f);
		}

		// 分配控制二维数组点空间
		point1 = new float[2];
		point2 = new float[2];
		point3 = new float[2];
		point4 = new float[2];

		pointCorner = new float[2];

		// 设置范围矩阵
		dst_delete = new Rect();
		dst_resize = new Rect();

		deleteBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.delete_icon);
		resizeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.resize_icon);
		
		deleteBitmapWidth = deleteBitmap.getWidth();
		deleteBitmapHeight = deleteBitmap.getHeight();
		resizeBitmapWidth = resizeBitmap.getWidth();
		resizeBitmapHeight = resizeBitmap.getHeight();

		// 填充中间方块颜色
		paint_solid = new Paint();
		// 方块颜色
		paint_solid.setColor(Color.WHITE);
		paint_solid.setStyle(Paint.Style.FILL);
		paint_solid.setAntiAlias(true);

		// 四边形边框颜色
		paint_border = new Paint();
		paint_border.setColor(0xff1f0f00);
		paint_border.setAntiAlias(true);
		paint_border.setStyle(Paint.Style.STROKE);
		paint_border.setStrokeWidth(borderWidth);

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (isNeedDraw)
		{

			// 填充中间方块
			canvas.drawRect(point1[0], point1[1], point4[0], point4[1],
					paint_solid);

			// 画边框, 上下左右 分别偏移
			canvas.drawLine(point1[0] - borderWidth / 2.0f, point1[1], point2[0]
					+ borderWidth / 2.0f, point2[1], paint_border);

			canvas.drawLine(point2[0], point2[1], point4[0], point4[1],
					paint_border);

			canvas.drawLine(point4[0] + borderWidth / 2.0f, point4[1], point3[0]
					- borderWidth / 2.0f, point3[1], paint_border);

			canvas.drawLine(point3[0], point3[1], point1[0], point1[1],
					paint_border);

			// 计算边角三角形的两个底点
			float point_1_4_center_X = (point2[0] + point1[0]) / 2.0f;
			float point_1_4_center_Y = (point3[1] + point1[1]) / 2.0f;

			float[] pointCornerOne = new float[2];
			float[] pointCornerTwo = new float[2];
			calCornerPoint(pointCornerOne, pointCornerTwo, point_1_4_center_X,
					point_1_4_center_Y);

			// 画填充三角形
			Path path = new Path();
			path.moveTo(pointCornerOne[0], pointCornerOne[1]);
			path.lineTo(pointCorner[0], pointCorner[1]);
			path.lineTo(pointCornerTwo[0], pointCornerTwo[1]);
			path.close();

			canvas.drawPath(path, paint_solid);

			// 画边
			canvas.drawLine(pointCornerOne[0], pointCornerOne[1],
					pointCorner[0], pointCorner[1], paint_border);
			canvas.drawLine(pointCornerTwo[0], pointCornerTwo[1],
					pointCorner[0], pointCorner[1], paint_border);

			// 消除多余覆盖
			canvas.drawRect(point1[0] + borderWidth / 2.0f, point1[1]
					+ borderWidth / 2.0f, point4[0] - borderWidth / 2.0f, point4[1]
					- borderWidth / 2.0f, paint_solid);

			if (checked)
			{
				// 画 图标
				float deleteBitmapOffest = deleteBitmapWidth
						* (2 - FloatMath.sqrt(2.0f)) / 4.0f;

				dst_delete.left = (int) (point1[0] - deleteBitmapWidth + deleteBitmapOffest);
				dst_delete.top = (int) (point1[1] - deleteBitmapHeight + deleteBitmapOffest);
				dst_delete.right = (int) (point1[0] + deleteBitmapOffest);
				dst_delete.bottom = (int) (point1[1] + deleteBitmapOffest);
				
				canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
				
				// The resize icon is centred on the tail tip, which is what the parent's drag
				// origin assumes.
				dst_resize.left = (int) (pointCorner[0] - resizeBitmapWidth / 2.0f);
				dst_resize.top = (int) (pointCorner[1] - resizeBitmapHeight / 2.0f);
				dst_resize.right = (int) (pointCorner[0] + resizeBitmapWidth / 2.0f);
				dst_resize.bottom = (int) (pointCorner[1] + resizeBitmapHeight / 2.0f);
				
				canvas.drawBitmap(resizeBitmap, null, dst_resize, null);
			}
		}
		else
		{
			// Before any corners are set, it draws as a plain ImageView.
			super.onDraw(canvas);
		}

	}

	/**
	 * Puts the two base points at ±cornerCenterOffset along the line perpendicular to centre→tip;
	 * e.g. centre (0,0), tip (100,100) and offset 40 give (−28.3,28.3) and (28.3,−28.3).
	 */
	private void calCornerPoint(float[] pointOne, float[] pointTwo,
			float center_X, float center_Y)
	{

		// 在中心点两侧、垂直于指向边角的方向上各取一点
		float k = (pointCorner[1] - center_Y) / (pointCorner[0] - center_X);
		float k1 = -1.0f / k;

		double i = Math.atan(k1);

		pointOne[0] = center_X - (float) (cornerCenterOffset * Math.cos(i));
		pointOne[1] = center_Y - (float) (cornerCenterOffset * Math.sin(i));

		pointTwo[0] = (float) (cornerCenterOffset * Math.cos(i)) + center_X;
		pointTwo[1] = (float) (cornerCenterOffset * Math.sin(i)) + center_Y;

	}

	/**
	 * Takes the text box bounds, pushes each corner out by ToEditTextGap and redraws.
	 */
	public void setFourPoint(float left_top_x, float left_top_y,
			float right_bottom_x, float right_bottom_y)
	{

		point1[0] = left_top_x - ToEditTextGap;
		point1[1] = left_top_y - ToEditTextGap;

		point2[0] = right_bottom_x + ToEditTextGap;
		point2[1] = left_top_y - ToEditTextGap;

		point3[0] = left_top_x - ToEditTextGap;
		point3[1] = right_bottom_y + ToEditTextGap;

		point4[0] = right_bottom_x + ToEditTextGap;
		point4[1] = right_bottom_y + ToEditTextGap;

		isNeedDraw = true;

		// 需要重新绘制

		invalidate();
	}

	/**
	 * Stores the tip only; the caller must invalidate to see it.
	 */
	public void setPointCorner(float corner_x, float corner_y)
	{
		pointCorner[0] = corner_x;
		pointCorner[1] = corner_y;
	}

	public void setCornerCenterOffset(float cornerCenterOffset)
	{
		this.cornerCenterOffset = cornerCenterOffset;
	}

	public void isEditTextChecked(boolean checked)
	{
		this.checked = checked;
		invalidate();
	}

	/**
	 * Returns the live object that onDraw overwrites, not a copy.
	 */
	public Rect getDeleteBitmapRect()
	{
		return dst_delete;
	}

	public Rect getResizeBitmapRect()
	{
		return dst_resize;
	}

}
