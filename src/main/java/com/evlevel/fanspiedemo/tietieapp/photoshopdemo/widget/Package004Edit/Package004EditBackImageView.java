/*
 * An ImageView that, once given a box, draws a decorated frame in place of its image. The frame
 * has four corner images and four tiled side images from the assets folder, a white interior, a
 * filled triangle reaching from the box centre out to a pointer point, and, while checked, a
 * delete icon and a resize icon. Callers set the pointer with setPointCorner and the box with
 * setFourPoint. Only setFourPoint turns drawing on and requests a redraw, because setPointCorner
 * does not invalidate. onDraw lays everything out from the shared point arrays and stores the icon
 * rects that the two getters return.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package004Edit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.IOException;
import java.io.InputStream;

public class Package004EditBackImageView extends ImageView {

	private Context mContext;
	private static final String ASSETS_PATH = "tietie_edit_bg/edit004/";
	private Bitmap leftBottomBitmap, leftTopBitmap, rightBottomBitmap,
			rightTopBitmap;
	private Bitmap leftBottomMaskBitmap, leftTopMaskBitmap,
			rightBottomMaskBitmap, rightTopMaskBitmap;
	private Bitmap leftLineBitmap, topLineBitmap, rightLineBitmap,
			bottomLineBitmap;
	private Rect dst_leftTop, dst_rightTop, dst_leftBottom, dst_rightBottom,
			dst_hor_solid, dst_ver_solid;
	private int cornerBitmapWidth, cornerBitmapHeight; // 边脚图片的尺寸
	private int borderWidth; // 边线的宽度，初始化时确定

	/**
	 * Distance from the box centre to each end of the triangle's base, so the base is twice this
	 * long.
	 */
	private float cornerCenterOffset = 60;
	/**
	 * Stays false until setFourPoint runs; until then onDraw falls back to normal ImageView
	 * drawing.
	 */
	private boolean isNeedDraw = false;
	private boolean checked = true;

	// 四个角点坐标
	private float[] point1, point2, point3, point4;
	// 指示三角形的顶点坐标
	private float[] pointCorner;

	// 贴纸编辑框——删除、放大图标
	private Bitmap deleteBitmap, resizeBitmap;
	private int deleteBitmapWidth, deleteBitmapHeight, resizeBitmapWidth,
			resizeBitmapHeight;
	private Rect dst_delete, dst_resize;

	private Paint paint_solid, paint_solid2, paint_border;
	/**
	 * Opaque ARGB colour shared by the triangle fill and the stroke paint.
	 */
	private static final int EDIT_COLOR = 0xFFF97F5E;

	/**
	 * Added on every side by setFourPoint, so the frame sits this many pixels outside the given
	 * box.
	 */
	public static final int ToEditTextGap = 5; // 4条边的位置与文字之间的距离

	public Package004EditBackImageView(Context context) {
		super(context);
		init(context);
	}

	public Package004EditBackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Package004EditBackImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		InputStream is = null;
		AssetManager manager = mContext.getAssets();
		// One stream variable is reused, and each file is decoded and closed before the next
		// opens. An IOException ends loading at that file, and the bitmaps after it keep their
		// default null.
		try {
			is = manager.open(ASSETS_PATH + "left_bottom.png");
			leftBottomBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "left_top.png");
			leftTopBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "right_bottom.png");
			rightBottomBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "right_top.png");
			rightTopBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "left_bottom_mask.png");
			leftBottomMaskBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "left_top_mask.png");
			leftTopMaskBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "right_bottom_mask.png");
			rightBottomMaskBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "right_top_mask.png");
			rightTopMaskBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "left_line.png");
			leftLineBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "top_line.png");
			topLineBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "right_line.png");
			rightLineBitmap = BitmapFactory.decodeStream(is);
			is.close();

			is = manager.open(ASSETS_PATH + "bottom_line.png");
			// This last stream is left open here and closed by the null check after the catch.
			bottomLineBitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		dst_leftBottom = new Rect();
		dst_leftTop = new Rect();
		dst_rightBottom = new Rect();
		dst_rightTop = new Rect();

		dst_hor_solid = new Rect();
		dst_ver_solid = new Rect();

		// The left-top image's size is used to place all four corners.
		cornerBitmapWidth = leftTopBitmap.getWidth();
		cornerBitmapHeight = leftTopBitmap.getHeight();

		// The dip value doubles on HD screens, and the result is stored in borderWidth.
		if (Base.isHdScreen(mContext)) {
			borderWidth = Helper.dip2px(mContext, 5);
		} else {
			borderWidth = Helper.dip2px(mContext, 2.5f);
		}

		point1 = new float[2];
		point2 = new float[2];
		point3 = new float[2];
		point4 = new float[2];
		pointCorner = new float[2];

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

		paint_solid = new Paint();
		paint_solid.setColor(Color.WHITE);
		paint_solid.setStyle(Style.FILL);
		paint_solid.setAntiAlias(true);

		paint_solid2 = new Paint();
		paint_solid2.setColor(EDIT_COLOR);
		paint_solid2.setStyle(Style.FILL);
		paint_solid2.setAntiAlias(true);

		paint_border = new Paint();
		paint_border.setColor(EDIT_COLOR);
		paint_border.setAntiAlias(true);
		paint_border.setStyle(Style.STROKE);
		// The stroke is as wide as the left side image.
		paint_border.setStrokeWidth(leftLineBitmap.getWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isNeedDraw) {
			// Box centre: x from the two top corners, y from the two left corners.
			float x = (point2[0] + point1[0]) / 2;
			float y = (point3[1] + point1[1]) / 2;

			float[] pointOne = new float[2];
			float[] pointTwo = new float[2];
			calCornerPoint(pointOne, pointTwo, x, y);

			Path path = new Path();
			path.moveTo(pointOne[0], pointOne[1]);
			path.lineTo(pointCorner[0], pointCorner[1]);
			path.lineTo(pointTwo[0], pointTwo[1]);
			path.close();

			// The triangle is painted first, so the corners, lines and fills drawn later cover its
			// base inside the box.
			canvas.drawPath(path, paint_solid2);

			// 以后用到的矩形长宽都是动态的

			dst_leftTop.left = (int) (point1[0] - (float) cornerBitmapWidth / 2);
			dst_leftTop.top = (int) (point1[1] - (float) cornerBitmapHeight / 2);
			dst_leftTop.right = (int) (point1[0] + (float) cornerBitmapWidth / 2);
			dst_leftTop.bottom = (int) (point1[1] + (float) cornerBitmapHeight / 2);
			// Each corner image is scaled into a rect of the corner size centred on its point, and
			// the int casts truncate. For example, point1 (5,15) with a 30x30 corner gives
			// (-10,0,20,30). The same rects are reused for the masks.
			canvas.drawBitmap(leftTopBitmap, null, dst_leftTop, null);

			dst_rightTop.left = (int) (point2[0] - (float) cornerBitmapWidth / 2);
			dst_rightTop.top = (int) (point2[1] - (float) cornerBitmapHeight / 2);
			dst_rightTop.right = (int) (point2[0] + (float) cornerBitmapWidth / 2);
			dst_rightTop.bottom = (int) (point2[1] + (float) cornerBitmapHeight / 2);
			canvas.drawBitmap(rightTopBitmap, null, dst_rightTop, null);

			dst_leftBottom.left = (int) (point3[0] - (float) cornerBitmapWidth / 2);
			dst_leftBottom.top = (int) (point3[1] - (float) cornerBitmapHeight / 2);
			dst_leftBottom.right = (int) (point3[0] + (float) cornerBitmapWidth / 2);
			dst_leftBottom.bottom = (int) (point3[1] + (float) cornerBitmapHeight / 2);
			canvas.drawBitmap(leftBottomBitmap, null, dst_leftBottom, null);

			dst_rightBottom.left = (int) (point4[0] - (float) cornerBitmapWidth / 2);
			dst_rightBottom.top = (int) (point4[1] - (float) cornerBitmapHeight / 2);
			dst_rightBottom.right = (int) (point4[0] + (float) cornerBitmapWidth / 2);
			dst_rightBottom.bottom = (int) (point4[1] + (float) cornerBitmapHeight / 2);
			canvas.drawBitmap(rightBottomBitmap, null, dst_rightBottom, null);

			// Vertical strip between the top and bottom corners, spanning the full outer width; it
			// holds the left and right side lines.
			dst_hor_solid.left = dst_leftTop.left;
			dst_hor_solid.top = dst_leftTop.bottom;
			dst_hor_solid.right = dst_rightBottom.right;
			dst_hor_solid.bottom = dst_rightBottom.top;

			// Horizontal strip between the left and right corners, spanning the full outer height;
			// it holds the top and bottom lines.
			dst_ver_solid.left = dst_leftTop.right;
			dst_ver_solid.top = dst_leftTop.top;
			dst_ver_solid.right = dst_rightBottom.left;
			dst_ver_solid.bottom = dst_rightBottom.bottom;

			int delta_y = dst_hor_solid.bottom - dst_hor_solid.top;
			int i = 0;
			// Each side image is drawn once per pixel row, which tiles it down the whole strip.
			// When the box is shorter than the corners, delta_y is zero or negative and no side
			// lines are drawn.
			for (i = 0; i < delta_y; i++) {
				canvas.drawBitmap(leftLineBitmap, dst_hor_solid.left,
						dst_hor_solid.top + i, null);

				// The right line is aligned so its right edge meets the strip's right edge.
				canvas.drawBitmap(rightLineBitmap, dst_hor_solid.right
						- rightLineBitmap.getWidth(), dst_hor_solid.top + i,
						null);
			}

			int delta_x = dst_ver_solid.right - dst_ver_solid.left;
			// The same tiling as above, one column at a time; the bottom line's bottom edge is
			// aligned to the strip bottom.
			for (i = 0; i < delta_x; i++) {
				canvas.drawBitmap(topLineBitmap, dst_ver_solid.left + i,
						dst_ver_solid.top, null);

				canvas.drawBitmap(
						bottomLineBitmap,
						dst_ver_solid.left + i,
						dst_ver_solid.bottom - bottomLineBitmap.getHeight(),
						null);
			}

			// The white fill is inset by the left line's width on both sides, so the side lines
			// stay visible.
			dst_hor_solid.left = dst_leftTop.left + leftLineBitmap.getWidth();
			dst_hor_solid.top = dst_leftTop.bottom;
			dst_hor_solid.right = dst_rightBottom.right
					- leftLineBitmap.getWidth();
			dst_hor_solid.bottom = dst_rightBottom.top;

			canvas.drawRect(dst_hor_solid, paint_solid);

			dst_ver_solid.left = dst_leftTop.right;
			// The white fill is inset top and bottom by the top line's height, so the top and
			// bottom lines stay visible.
			dst_ver_solid.top = dst_leftTop.top + topLineBitmap.getHeight();
			dst_ver_solid.right = dst_rightBottom.left;
			dst_ver_solid.bottom = dst_rightBottom.bottom
					- topLineBitmap.getHeight();

			canvas.drawRect(dst_ver_solid, paint_solid);

			// The masks go last, over the same rects as the corner images, on top of the lines and
			// fills.
			canvas.drawBitmap(rightTopMaskBitmap, null, dst_rightTop, null);
			canvas.drawBitmap(leftTopMaskBitmap, null, dst_leftTop, null);
			canvas.drawBitmap(rightBottomMaskBitmap, null, dst_rightBottom,
					null);
			canvas.drawBitmap(leftBottomMaskBitmap, null, dst_leftBottom, null);

			if (checked) {
				// With this delta the icon's bottom-right corner sits delta past point1 on each
				// axis. For a square icon of width w, its centre then lies w/2 from point1 along
				// the up-left diagonal; w=40 gives delta≈5.86 and a centre 20 px away.
				float delta = (float) deleteBitmapWidth * (2 - FloatMath.sqrt(2)) / 4;
				dst_delete.left = (int) (point1[0] - deleteBitmapWidth + delta);
				dst_delete.top = (int) (point1[1] - deleteBitmapHeight + delta);
				dst_delete.right = (int) (point1[0] + delta);
				dst_delete.bottom = (int) (point1[1] + delta);

				canvas.drawBitmap(deleteBitmap, null, dst_delete, null);

				// The resize icon is centred on the pointer point, which is the triangle's apex.
				dst_resize.left = (int) (pointCorner[0] - (float) resizeBitmapWidth / 2);
				dst_resize.top = (int) (pointCorner[1] - (float) resizeBitmapHeight / 2);
				dst_resize.right = (int) (pointCorner[0] + (float) resizeBitmapWidth / 2);
				dst_resize.bottom = (int) (pointCorner[1] + (float) resizeBitmapHeight / 2);

				canvas.drawBitmap(resizeBitmap, null, dst_resize, null);
			}
		} else {
			// With no box set, the plain image is drawn.
			super.onDraw(canvas);
		}
	}

	/**
	 * 计算指示三角形底边两个端点的坐标
	 * 
	 * @param onePoint
	 *            端点一的坐标
	 * @param twoPoint
	 *            端点二的坐标
	 * @param x
	 *            边框中心的x坐标
	 * @param y
	 *            边框中心的y坐标
	 */
	private void calCornerPoint(float[] onePoint, float[] twoPoint, float x,
			float y) {
		// 顶点与中心连线的斜率
		float k = (pointCorner[1] - y) / (pointCorner[0] - x);

		// 两端点位于过中心、垂直于该连线的直线上，距中心 cornerCenterOffset
		float verK = -1 / k;
		// verK is the slope of the line through the centre perpendicular to the centre-to-pointer
		// line. Float division gives infinities rather than exceptions. For example, centre
		// (100,100) and pointer (200,100) give k=0, verK=-Infinity and degree=-π/2, so the ends
		// are (100,160) and (100,40).
		double degree = Math.atan(verK);
		onePoint[0] = x - (float) (cornerCenterOffset * Math.cos(degree));
		onePoint[1] = y - (float) (cornerCenterOffset * Math.sin(degree));

		// 同端点一，方向相反
		twoPoint[0] = (float) (cornerCenterOffset * Math.cos(degree)) + x;
		// The second end mirrors the first through the centre, so the centre is the midpoint of
		// the base.
		twoPoint[1] = (float) (cornerCenterOffset * Math.sin(degree)) + y;
	}

	/**
	 * Euclidean distance between (x0,y0) and (x1,y1); for example, (0,0) and (3,4) give 5.
	 */
	private float calDistance(float x0, float y0, float x1, float y1) {
		float x = x0 - x1;
		float y = y0 - y1;
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 设置边框的四个角点坐标
	 * 
	 * @param x1
	 * @param y1
	 * @param x4
	 * @param y4
	 */
	public void setFourPoint(float x1, float y1, float x4, float y4) {
		// (x1,y1) is the top-left and (x4,y4) the bottom-right of the box; each is pushed outward
		// by the gap. For example, (10,20) and (110,70) give point1 (5,15) and point4 (115,75).
		point1[0] = x1 - Package004EditBackImageView.ToEditTextGap;
		point1[1] = y1 - Package004EditBackImageView.ToEditTextGap;

		point2[0] = x4 + Package004EditBackImageView.ToEditTextGap;
		point2[1] = y1 - Package004EditBackImageView.ToEditTextGap;

		point3[0] = x1 - Package004EditBackImageView.ToEditTextGap;
		point3[1] = y4 + Package004EditBackImageView.ToEditTextGap;

		point4[0] = x4 + Package004EditBackImageView.ToEditTextGap;
		point4[1] = y4 + Package004EditBackImageView.ToEditTextGap;

		isNeedDraw = true;
		invalidate();
	}

	/**
	 * Does not redraw, so the new pointer shows on the next invalidate, such as the one in
	 * setFourPoint.
	 */
	public void setPointCorner(float cornerX, float cornerY) {
		pointCorner[0] = cornerX;
		pointCorner[1] = cornerY;
	}

	/**
	 * Does not redraw either; the new length applies at the next draw.
	 */
	public void setCornerCenterOffset(float cornerCenterOffset) {
		this.cornerCenterOffset = cornerCenterOffset;
	}

	/**
	 * Shows or hides the delete and resize icons and redraws.
	 */
	public void isEditTextChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	/**
	 * Returns the field itself, updated in place each time onDraw draws the icons; it stays all
	 * zeros until the first such draw.
	 */
	public Rect getDeleteBitmapRect() {
		return dst_delete;
	}

	/**
	 * Same as getDeleteBitmapRect: the live rect of the last drawn resize icon.
	 */
	public Rect getResizeBitmapRect() {
		return dst_resize;
	}
}
