/*
 * Draws a decorated speech-bubble frame around a text editing area, and falls back to plain
 * ImageView drawing until the frame's corners are set. init loads corner, edge and mask images
 * from the asset folder, plus the delete and resize icons, and prepares the paints. setFourPoint
 * takes the text bounds, pads them outward and triggers a redraw. onDraw then stacks corner
 * images, tiled edge images, a white tail triangle aimed at the point from setPointCorner, edge
 * masks, a yellow fill, corner masks and, while checked, the two icons. setPointCorner and
 * setCornerCenterOffset do not invalidate, so their values only appear on the next redraw.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package003Edit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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

public class Package003EditBackImageView extends ImageView {

	private final static String ASSETS_PATH = "tietie_edit_bg/edit003/";

	/**
	 * Padding in pixels added on every side of the text bounds in setFourPoint, so the frame sits
	 * just outside the text.
	 */
	public final static int ToEditTextGap = 5;
	private static final int BORDER_SHADOW_WIDTH = 6;
	/**
	 * Opaque ARGB colour used for the interior fill drawn in onDraw and for the border paint.
	 */
	private static final int EDIT_COLOR = 0xfffffea4;

	// 绘制4个角上的bitmap
	private Bitmap leftBottomBitmap;
	private Bitmap leftTopBitmap;
	private Bitmap rightBottomBitmap;
	private Bitmap rightTopBitmap;
	// 4个角上的遮罩bitmap
	private Bitmap leftBottomMaskBitmap;
	private Bitmap leftTopMaskBitmap;
	private Bitmap rightBottomMaskBitmap;
	private Bitmap rightTopMaskBitmap;
	// 绘制4边的连接线
	private Bitmap leftLineBitmap;
	private Bitmap topLineBitmap;
	private Bitmap rightLineBitmap;
	private Bitmap bottomLineBitmap;
	// 4边连接线的遮罩
	private Bitmap leftLineMaskBitmap;
	private Bitmap topLineMaskBitmap;
	private Bitmap rightLineMaskBitmap;
	private Bitmap bottomLineMaskBitmap;
	/**
	 * Destination rectangles are allocated once in init and overwritten on every draw instead of
	 * being created per frame.
	 */
	private Rect dst_leftBottom;
	private Rect dst_leftTop;
	private Rect dst_rightBottom;
	private Rect dst_rightTop;
	/**
	 * The horizontal rect spans the left and right edges between the corners, and the vertical
	 * rect spans the top and bottom edges between them; both are later reused, inset, for the
	 * yellow fill.
	 */
	private Rect dst_hor_solid;
	private Rect dst_ver_solid;

	// 当前的activity参数
	private Context mContext;
	// 指向角的三角形底边的半宽
	private float cornerCenterOffset = 60;

	// 4个角和连接线的宽高
	private int cornerBitmapWidth;
	private int cornerBitmapHeight;
	private int borderWidth;

	/**
	 * Frame corners in view pixels: point1 top-left, point2 top-right, point3 bottom-left, point4
	 * bottom-right, each stored as {x, y}.
	 */
	private float[] point1;
	private float[] point2;
	private float[] point3;
	private float[] point4;
	/**
	 * Apex of the tail triangle and centre of the resize icon; it stays at (0, 0) until
	 * setPointCorner is called.
	 */
	private float[] pointCorner;

	// 是否已设置边框的点
	private boolean isNeedDraw = false;

	private Paint paint_border;

	// 画文字区域给的背景颜色
	private Paint paint_solid;
	private Paint paint_solid2;

	// 测试图片
	private Bitmap testBitmap;

	// 控制编辑控件
	private Bitmap deleteBitmap;
	private Bitmap resizeBitmap;

	private int deleteBitmapWidth;
	private int deleteBitmapHeight;
	private int resizeBitmapWidth;
	private int resizeBitmapHeight;
	private Rect dst_delete;
	private Rect dst_resize;
	// 用于判断编辑框是否被选中
	private boolean checked = true;

	public Package003EditBackImageView(Context context) {
		super(context);
		init(context);
	}

	public Package003EditBackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Package003EditBackImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all three constructors. Bitmaps are decoded one after another, and the sizes and
	 * paints below read from them.
	 */
	private void init(Context context) {
		mContext = context;
		Matrix matrix = new Matrix();
		matrix.postScale(2, 2);
		InputStream inputStream = null;
		AssetManager assetManager = mContext.getAssets();
		try {
			inputStream = assetManager.open(ASSETS_PATH + "left_bottom.png");
			leftBottomBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "left_top.png");
			leftTopBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "right_bottom.png");
			rightBottomBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "right_top.png");
			rightTopBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager
					.open(ASSETS_PATH + "left_bottom_mask.png");
			leftBottomMaskBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "left_top_mask.png");
			leftTopMaskBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager
					.open(ASSETS_PATH + "right_bottom_mask.png");
			rightBottomMaskBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager
					.open(ASSETS_PATH + "right_top_mask.png");
			rightTopMaskBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "left_line.png");
			leftLineBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "top_line.png");
			topLineBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "right_line.png");
			rightLineBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "bottom_line.png");
			bottomLineBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "left_line_mask.png");
			leftLineMaskBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "top_line_mask.png");
			topLineMaskBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager.open(ASSETS_PATH + "right_line_mask.png");
			rightLineMaskBitmap = BitmapFactory.decodeStream(inputStream);

			inputStream = assetManager
					.open(ASSETS_PATH + "bottom_line_mask.png");
			bottomLineMaskBitmap = BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != inputStream) {
			try {
				inputStream.close();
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

		// The top-left corner image's size is used for all four corners, so the corner assets are
		// expected to share one size.
		cornerBitmapWidth = leftTopBitmap.getWidth();
		cornerBitmapHeight = leftTopBitmap.getHeight();
		// 同步边框大小
		if (Base.isHdScreen(mContext))
			borderWidth = Helper
					.dip2px(mContext, 5);
		else
			borderWidth = Helper.dip2px(mContext, 2.5f);
		point1 = new float[2];
		point2 = new float[2];
		point3 = new float[2];
		point4 = new float[2];
		pointCorner = new float[2];

		dst_delete = new Rect();
		dst_resize = new Rect();

		// 得到删除编辑控件的bitmap
		deleteBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.delete_icon);
		resizeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.resize_icon);
		deleteBitmapWidth = deleteBitmap.getWidth();
		deleteBitmapHeight = deleteBitmap.getHeight();
		resizeBitmapWidth = resizeBitmap.getWidth();
		resizeBitmapHeight = resizeBitmap.getHeight();

		// Paint
		paint_solid = new Paint();
		paint_solid.setColor(0xffffffff);
		paint_solid.setStyle(Paint.Style.FILL);
		paint_solid.setAntiAlias(true);

		// Fills the frame interior with EDIT_COLOR; paint_solid, in white, is used only for the
		// tail triangle.
		paint_solid2 = new Paint();
		paint_solid2.setColor(EDIT_COLOR);
		paint_solid2.setStyle(Paint.Style.FILL);
		paint_solid2.setAntiAlias(true);

		paint_border = new Paint();
		paint_border.setColor(EDIT_COLOR);
		paint_border.setAntiAlias(true);
		paint_border.setStyle(Paint.Style.STROKE);
		// The stroke width follows the left edge image's width, so border strokes match the tiled
		// edges.
		paint_border.setStrokeWidth(leftLineBitmap.getWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// isNeedDraw only becomes true in setFourPoint, so before that call the view draws like a
		// normal ImageView.
		if (isNeedDraw) {
			// Each corner image is centred on its point. For example, a 40x40 corner at point1
			// (100, 50) gives the rect (80, 30, 120, 70).
			dst_leftTop.left = (int) (point1[0] - cornerBitmapWidth / 2f);
			dst_leftTop.top = (int) (point1[1] - cornerBitmapHeight / 2f);
			dst_leftTop.right = (int) (point1[0] + cornerBitmapWidth / 2f);
			dst_leftTop.bottom = (int) (point1[1] + cornerBitmapHeight / 2f);
			canvas.drawBitmap(leftTopBitmap, null, dst_leftTop, null);

			dst_rightTop.left = (int) (point2[0] - cornerBitmapWidth / 2f);
			dst_rightTop.top = (int) (point2[1] - cornerBitmapHeight / 2f);
			dst_rightTop.right = (int) (point2[0] + cornerBitmapWidth / 2f);
			dst_rightTop.bottom = (int) (point2[1] + cornerBitmapHeight / 2f);
			canvas.drawBitmap(rightTopBitmap, null, dst_rightTop, null);

			dst_leftBottom.left = (int) (point3[0] - cornerBitmapWidth / 2f);
			dst_leftBottom.top = (int) (point3[1] - cornerBitmapHeight / 2f);
			dst_leftBottom.right = (int) (point3[0] + cornerBitmapWidth / 2f);
			dst_leftBottom.bottom = (int) (point3[1] + cornerBitmapHeight / 2f);
			canvas.drawBitmap(leftBottomBitmap, null, dst_leftBottom, null);

			dst_rightBottom.left = (int) (point4[0] - cornerBitmapWidth / 2f);
			dst_rightBottom.top = (int) (point4[1] - cornerBitmapHeight / 2f);
			dst_rightBottom.right = (int) (point4[0] + cornerBitmapWidth / 2f);
			dst_rightBottom.bottom = (int) (point4[1] + cornerBitmapHeight / 2f);
			canvas.drawBitmap(rightBottomBitmap, null, dst_rightBottom, null);

			dst_hor_solid.left = dst_leftTop.left;
			dst_hor_solid.top = dst_leftTop.bottom;
			dst_hor_solid.right = dst_rightBottom.right;
			dst_hor_solid.bottom = dst_rightBottom.top;

			dst_ver_solid.left = dst_leftTop.right;
			dst_ver_solid.top = dst_leftTop.top;
			dst_ver_solid.right = dst_rightBottom.left;
			dst_ver_solid.bottom = dst_rightBottom.bottom;

			// The side edge images are stamped once per pixel row between the top and bottom
			// corners, and the top and bottom edge images once per pixel column, which stretches
			// the images along the edge.
			int delta_y = dst_hor_solid.bottom - dst_hor_solid.top;
			int i;
			for (i = 0; i < delta_y; ++i) {
				canvas.drawBitmap(leftLineBitmap, dst_hor_solid.left,
						dst_hor_solid.top + i, null);
				canvas.drawBitmap(rightLineBitmap, dst_hor_solid.right
						- rightLineBitmap.getWidth(), dst_hor_solid.top + i,
						null);
			}
			int delta_x = dst_ver_solid.right - dst_ver_solid.left;
			for (i = 0; i < delta_x; ++i) {
				canvas.drawBitmap(topLineBitmap, dst_ver_solid.left + i,
						dst_ver_solid.top, null);
				canvas.drawBitmap(bottomLineBitmap, dst_ver_solid.left + i,
						dst_ver_solid.bottom - bottomLineBitmap.getHeight(),
						null);
			}

			// (x, y) is the centre of the frame, the midpoint of point1 and point2 horizontally
			// and of point1 and point3 vertically, and it serves as the base centre of the tail
			// triangle.
			float x = (point2[0] + point1[0]) / 2f;
			float y = (point3[1] + point1[1]) / 2f;

			float[] pointOne = new float[2];
			float[] pointTwo = new float[2];
			calCornerPoint(pointOne, pointTwo, x, y);

			// The triangle is painted before the edge masks and the yellow fill, so its part
			// inside the frame is covered and only the tail outside the box stays visible.
			Path path = new Path();
			path.moveTo(pointOne[0], pointOne[1]);
			path.lineTo(pointCorner[0], pointCorner[1]);
			path.lineTo(pointTwo[0], pointTwo[1]);
			path.close();
			canvas.drawPath(path, paint_solid);

			// Mask images are tiled over the same rows and columns as the edge images beneath
			// them.
			for (i = 0; i < delta_y; ++i) {
				canvas.drawBitmap(leftLineMaskBitmap, dst_hor_solid.left,
						dst_hor_solid.top + i, null);
				canvas.drawBitmap(rightLineMaskBitmap, dst_hor_solid.right
						- rightLineMaskBitmap.getWidth(), dst_hor_solid.top
						+ i, null);
			}
			for (i = 0; i < delta_x; ++i) {
				canvas.drawBitmap(topLineMaskBitmap, dst_ver_solid.left + i,
						dst_ver_solid.top, null);
				canvas.drawBitmap(bottomLineMaskBitmap, dst_ver_solid.left + i,
						dst_ver_solid.bottom - bottomLineMaskBitmap.getHeight(),
						null);
			}

			// 只是编辑框的背景为黄色
			dst_hor_solid.left = dst_leftTop.left + leftLineBitmap.getWidth();
			dst_hor_solid.top = dst_leftTop.bottom;
			dst_hor_solid.right = dst_rightBottom.right
					- leftLineBitmap.getWidth();
			dst_hor_solid.bottom = dst_rightBottom.top;
			canvas.drawRect(dst_hor_solid, paint_solid2);

			// Both fill rects are inset by one edge image's thickness, so the yellow fill stops at
			// the edges instead of covering them.
			dst_ver_solid.left = dst_leftTop.right;
			dst_ver_solid.top = dst_leftTop.top + topLineBitmap.getHeight();
			dst_ver_solid.right = dst_rightBottom.left;
			dst_ver_solid.bottom = dst_rightBottom.bottom
					- topLineBitmap.getHeight();
			canvas.drawRect(dst_ver_solid, paint_solid2);

			// Corner masks are drawn last so they sit on top of the fill and the edge masks where
			// these meet the corners.
			canvas.drawBitmap(rightTopMaskBitmap, null, dst_rightTop, null);
			canvas.drawBitmap(leftTopMaskBitmap, null, dst_leftTop, null);
			canvas.drawBitmap(rightBottomMaskBitmap, null, dst_rightBottom,
					null);
			canvas.drawBitmap(leftBottomMaskBitmap, null, dst_leftBottom, null);

			if (checked) {
				// delta places the delete icon's centre a distance of half its width from point1,
				// along the up-left diagonal. For a 40 px icon, delta is 40*(2-1.414)/4, about
				// 5.86, so the rect runs from about point1-34 to point1+5 on both axes.
				float delta = deleteBitmapWidth * (2 - FloatMath.sqrt(2)) / 4;
				dst_delete.left = (int) (point1[0] - deleteBitmapWidth + delta);
				dst_delete.top = (int) (point1[1] - deleteBitmapHeight + delta);
				dst_delete.right = (int) (point1[0] + delta);
				dst_delete.bottom = (int) (point1[1] + delta);

				canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
				// The resize icon is centred on the tail's apex.
				dst_resize.left = (int) (pointCorner[0] - resizeBitmapWidth / 2f);
				dst_resize.top = (int) (pointCorner[1] - resizeBitmapHeight / 2f);
				dst_resize.right = (int) (pointCorner[0] + resizeBitmapWidth / 2f);
				dst_resize.bottom = (int) (pointCorner[1] + resizeBitmapHeight / 2f);
				canvas.drawBitmap(resizeBitmap, null, dst_resize, null);
			}
		} else
			super.onDraw(canvas);
	}

	/**
	 * 计算指向角的三角形底边两端点，两点位于中心点两侧且连线垂直于中心点到角点的连线
	 */
	private void calCornerPoint(float[] onePoint, float[] twoPoint, float x,
			float y) {

		// k is the slope from the frame centre to the apex, and verK is the perpendicular slope.
		// If the apex is level with the centre, k is 0, verK becomes infinite and atan returns
		// ±π/2, giving a vertical base.
		float k = (pointCorner[1] - y) / (pointCorner[0] - x);
		float verK = -1f / k;
		double degree = Math.atan(verK);

		// The two base ends lie cornerCenterOffset on either side of (x, y) along the
		// perpendicular. For example, with centre (100, 100), apex (200, 200) and offset 60:
		// degree is -π/4, onePoint is about (57.6, 142.4) and twoPoint is about (142.4, 57.6).
		onePoint[0] = x - (float) (cornerCenterOffset * Math.cos(degree));
		onePoint[1] = y - (float) (cornerCenterOffset * Math.sin(degree));

		twoPoint[0] = (float) (cornerCenterOffset * Math.cos(degree)) + x;
		twoPoint[1] = (float) (cornerCenterOffset * Math.sin(degree)) + y;
	}

	/**
	 * 设置4个角的边界点
	 */

	public void setFourPoint(float minX, float minY, float maxX, float maxY) {

		// With bounds (10, 20)-(110, 60), the corners become (5, 15), (115, 15), (5, 65) and (115,
		// 65).
		point1[0] = minX - ToEditTextGap;
		point1[1] = minY - ToEditTextGap;

		point2[0] = maxX + ToEditTextGap;
		point2[1] = minY - ToEditTextGap;

		point3[0] = minX - ToEditTextGap;
		point3[1] = maxY + ToEditTextGap;

		point4[0] = maxX + ToEditTextGap;
		point4[1] = maxY + ToEditTextGap;

		// Turns on frame drawing from now on, since nothing in this class sets the flag back to
		// false.
		isNeedDraw = true;
		invalidate();
	}

	/**
	 * 设置用于编辑的四边形的其中一个顶点
	 */

	public void setPointCorner(float x, float y) {
		pointCorner[0] = x;
		pointCorner[1] = y;
	}

	/**
	 * Sets half the length of the tail triangle's base, in pixels; the default is 60.
	 */
	public void setCornerCenterOffset(float offset) {
		cornerCenterOffset = offset;
	}

	/**
	 * Toggles the delete and resize icons and redraws at once.
	 */
	public void isEditTextChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	/**
	 * Returns the live field rather than a copy. It is updated only by draws made while checked,
	 * so it holds where the icon was last drawn.
	 */
	public Rect getDeleteBitmapRect() {
		return dst_delete;
	}

	public Rect getResizeBitmapRect() {
		return dst_resize;
	}

	/**
	 * Returns the Euclidean distance between (x0, y0) and (x1, y1); for example, (3, 4) and (0, 0)
	 * give 5.
	 */
	private float calDistance(float x0, float y0, float x1, float y1) {
		x0 -= x1;
		y0 -= y1;

		return FloatMath.sqrt(x0 * x0 + y0 * y0);
	}
}
