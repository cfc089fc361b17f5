/*
 * Draws a decorative frame around a text box from bitmaps loaded from assets plus solid fills, and
 * exposes where the delete icon was drawn so touches can be tested against it. The owner supplies
 * the text bounds through setFourPoint, which derives four outer corner points and triggers a
 * redraw. Until that first call the view draws as a plain ImageView. onDraw recomputes every
 * destination rect from those points on each pass, so the rects returned by the getters reflect
 * the most recent draw. The checked flag decides whether the delete icon is shown.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package006Edit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.IOException;
import java.io.InputStream;

public class Package006EditBackImageView extends ImageView {

    private Context mContext;
    /**
     * Asset folder that the corner and rim images are opened from.
     */
    private static final String ASSETS_PATH = "tietie_edit_bg/edit006/";
    private Bitmap leftBottomBitmap, leftTopBitmap, rightBottomBitmap, rightTopBitmap;
    private Bitmap leftBottomMaskBitmap, leftTopMaskBitmap, rightBottomMaskBitmap, rightTopMaskBitmap;
    private Bitmap resizeBitmap, deleteBitmap;
    private Bitmap leftLineBitmap, topLineBitmap, rightLineBitmap, bottomLineBitmap;

    // 四角图片的位置
    private Rect dst_leftBottom, dst_leftTop, dst_rightBottom, dst_rightTop;
    private Rect dst_hor_solid, dst_ver_solid;
    private Rect dst_delete, dst_resize;

    private Bitmap testBitmap;

    // 缩放图标的宽高
    private int resizeBitmapWidth, resizeBitmapHeight;
    // 删除图标的宽高
    private int deleteBitmapWidth, deleteBitmapHeight;
    // 四角图片的宽高
    private int cornerBitmapWidth, cornerBitmapHeight;
    /**
     * Size of the bottom corner images, taken from the right-bottom bitmap and used for both
     * bottom corners.
     */
    private int leftBottomCornerBitmapWidth, leftBottomCornerBitmapHeight;

    /**
     * Stroke width of paint_border, 3 dp on HD screens and 1.5 dp otherwise.
     */
    private int borderWidth;

    /**
     * Stays false until setFourPoint first supplies frame points, so nothing is drawn from
     * uninitialised coordinates.
     */
    private boolean isNeedDraw = false;
    /**
     * Controls whether onDraw draws the delete icon and so updates dst_delete.
     */
    private boolean checked = true;

    private float[] point1, point2, point3, point4;
    private float[] pointCorner;
    /**
     * Distance from a point along the perpendicular used by calCornerPoint. The container replaces
     * it with half the text height minus 5.
     */
    private float cornerCenterOffset = 60;

    private static final int EDIT_COLOR = 0xfffab75c;
    private Paint paint_solid, paint_solid2, paint_border;
    /**
     * Gap in pixels added on every side of the text bounds to get the frame corners.
     */
    public static final int ToEditTextGap = 25; // 边框与文字框的间隔

    public Package006EditBackImageView(Context context) {
        super(context);
        init(context);
    }

    public Package006EditBackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Package006EditBackImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads every image once at construction, so later draws only position and draw existing
     * bitmaps.
     */
    private void init(Context context) {
        mContext = context;

        AssetManager manager = mContext.getAssets();
        InputStream is = null;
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

            is = manager.open(ASSETS_PATH + "et_rim.png");
            // The same rim image is decoded four times, one bitmap per side of the frame.
            leftLineBitmap = BitmapFactory.decodeStream(is);
            is.close();

            is = manager.open(ASSETS_PATH + "et_rim.png");
            topLineBitmap = BitmapFactory.decodeStream(is);
            is.close();

            is = manager.open(ASSETS_PATH + "et_rim.png");
            rightLineBitmap = BitmapFactory.decodeStream(is);
            is.close();

            is = manager.open(ASSETS_PATH + "et_rim.png");
            bottomLineBitmap = BitmapFactory.decodeStream(is);


        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes whichever stream was open last, whether loading finished or stopped early on an
        // IOException.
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

        // The top corner sizes come from the left-top image and are used for both top corners.
        cornerBitmapWidth = leftTopBitmap.getWidth();
        cornerBitmapHeight = leftTopBitmap.getHeight();
        leftBottomCornerBitmapWidth = rightBottomBitmap.getWidth();
        leftBottomCornerBitmapHeight = rightBottomBitmap.getHeight();

        if (Base.isHdScreen(mContext)){
            borderWidth = Helper.dip2px(mContext, 3);
        } else {
            borderWidth = Helper.dip2px(mContext, 1.5f);
        }

        point1 = new float[2];
        point2 = new float[2];
        point3 = new float[2];
        point4 = new float[2];
        pointCorner = new float[2];

        dst_delete = new Rect();
        dst_resize = new Rect();

        // 创建删除图标位图对象
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);
        // The delete icon size is read once and drives both its drawn rect and the offset in
        // onDraw.
        deleteBitmapWidth = deleteBitmap.getWidth();
        deleteBitmapHeight = deleteBitmap.getHeight();

        paint_solid = new Paint();
        paint_solid.setColor(EDIT_COLOR);
        paint_solid.setStyle(Paint.Style.FILL);
        paint_solid.setAntiAlias(true);

        paint_solid2 = new Paint();
        paint_solid2.setColor(EDIT_COLOR);
        paint_solid2.setStyle(Paint.Style.FILL);
        paint_solid2.setAntiAlias(true);

        paint_border = new Paint();
        paint_border.setColor(0xff000000);
        paint_border.setAntiAlias(true);
        paint_border.setStyle(Paint.Style.STROKE);
        paint_border.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isNeedDraw) {
            // 绘制四边框左上角
            dst_leftTop.left = (int) (point1[0] - cornerBitmapWidth / 2f);
            dst_leftTop.top = (int) (point1[1] - cornerBitmapHeight / 2f);
            dst_leftTop.right = (int) (point1[0] + cornerBitmapWidth / 2f);
            dst_leftTop.bottom = (int) (point1[1] + cornerBitmapHeight / 2f);
            // Each corner image is scaled into a rect of its own size centred on its frame point.
            canvas.drawBitmap(leftTopBitmap, null, dst_leftTop, null);

            // 绘制四边框右上角
            dst_rightTop.left = (int) (point2[0] - cornerBitmapWidth / 2f);
            dst_rightTop.top = (int) (point2[1] - cornerBitmapHeight / 2f);
            dst_rightTop.right = (int) (point2[0] + cornerBitmapWidth / 2f);
            dst_rightTop.bottom = (int) (point2[1] + cornerBitmapHeight / 2f);
            canvas.drawBitmap(rightTopBitmap, null, dst_rightTop, null);

            // 绘制四边框左下角
            dst_leftBottom.left = (int) (point3[0] - leftBottomCornerBitmapWidth / 2f);
            dst_leftBottom.top = (int) (point3[1] - leftBottomCornerBitmapHeight / 2f);
            dst_leftBottom.right = (int) (point3[0] + leftBottomCornerBitmapWidth / 2f);
            dst_leftBottom.bottom = (int) (point3[1] + leftBottomCornerBitmapHeight / 2f);
            canvas.drawBitmap(leftBottomBitmap, null, dst_leftBottom, null);

            // 绘制四边框右下角
            dst_rightBottom.left = (int) (point4[0] - leftBottomCornerBitmapWidth / 2f);
            dst_rightBottom.top = (int) (point4[1] - leftBottomCornerBitmapHeight / 2f);
            dst_rightBottom.right = (int) (point4[0] + leftBottomCornerBitmapWidth / 2f);
            dst_rightBottom.bottom = (int) (point4[1] + leftBottomCornerBitmapHeight / 2f);
            canvas.drawBitmap(rightBottomBitmap, null, dst_rightBottom, null);

            // The fixed pixel insets and the corner rects define two crossing bands; their edges
            // are where the rim lines are drawn.
            dst_hor_solid.left = dst_leftTop.left + 41;
            dst_hor_solid.top = dst_leftTop.bottom;
            dst_hor_solid.right = dst_rightBottom.right - 62;
            dst_hor_solid.bottom = dst_rightBottom.top;

            dst_ver_solid.left = dst_leftTop.right;
            dst_ver_solid.top = dst_leftTop.top + 46;
            dst_ver_solid.right = dst_rightBottom.left;
            dst_ver_solid.bottom = dst_rightBottom.bottom - 57;

            // The rim image is drawn once per pixel row of the horizontal band, at its left and
            // right edges, tiling the left and right sides.
            int delta_y = dst_hor_solid.bottom - dst_hor_solid.top;
            for (int i = 0; i < delta_y; i++) {
                canvas.drawBitmap(leftLineBitmap, dst_hor_solid.left, dst_hor_solid.top + i, null);
                canvas.drawBitmap(rightLineBitmap, dst_hor_solid.right - rightLineBitmap.getWidth(), dst_hor_solid.top + i, null);
            }
            int delta_x = dst_ver_solid.right - dst_ver_solid.left;
            // Likewise once per pixel column of the vertical band, tiling the top and bottom
            // sides.
            for (int i = 0; i < delta_x; i++) {
                canvas.drawBitmap(topLineBitmap, dst_ver_solid.left + i, dst_ver_solid.top, null);
                canvas.drawBitmap(bottomLineBitmap, dst_ver_solid.left + i, dst_ver_solid.bottom - bottomLineBitmap.getHeight(), null);
            }

            // Shrinks the bands by the rim thickness so the solid fill sits inside the rim lines.
            dst_hor_solid.left = dst_hor_solid.left + leftLineBitmap.getWidth();
            dst_hor_solid.top = dst_leftTop.bottom;
            dst_hor_solid.right = dst_hor_solid.right - leftLineBitmap.getWidth();
            dst_hor_solid.bottom = dst_rightBottom.top;

            canvas.drawRect(dst_hor_solid, paint_solid);

            dst_ver_solid.left = dst_leftTop.right;
            dst_ver_solid.top = dst_ver_solid.top + topLineBitmap.getHeight();
            dst_ver_solid.right = dst_rightBottom.left;
            dst_ver_solid.bottom = dst_ver_solid.bottom - topLineBitmap.getHeight();
            // The two filled bands overlap in the middle and together cover the area between the
            // corner images.
            canvas.drawRect(dst_ver_solid, paint_solid);

            if (checked) {
                // For a square icon, delta puts point1 where the circle inscribed in the icon
                // meets its lower-right diagonal. A 40 px icon gives delta ≈ 5.86, so the icon
                // ends about 5.86 px right of and below point1.
                float delta = deleteBitmapWidth * (2 - FloatMath.sqrt(2)) / 4;
                // 删除图标绘制在四边框左上角
                dst_delete.left = (int) (point1[0] - deleteBitmapWidth + delta);
                dst_delete.top = (int) (point1[1] - deleteBitmapHeight + delta);
                dst_delete.right = (int) (point1[0] + delta);
                dst_delete.bottom = (int) (point1[1] + delta);
                canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
            }
        } else {
            // Before any frame points are set, the view draws as a plain ImageView.
            super.onDraw(canvas);
        }
    }


    /**
     * Places two points cornerCenterOffset away on each side of (x, y), along the line
     * perpendicular to the direction from (x, y) to pointCorner.
     */
    private void calCornerPoint(float[] onePoint, float[] twoPoint, float x, float y) {
        // When pointCorner shares x with (x, y), k is infinite, verK is -0 and the angle is 0,
        // giving a horizontal pair. When k is 0, verK is negative infinity and the pair is
        // vertical.
        float k = (pointCorner[1] - y) / (pointCorner[0] - x);
        float verK = -1 / k;
        double degree = Math.atan(verK);
        onePoint[0] = x - (float) (cornerCenterOffset * Math.cos(degree));
        onePoint[1] = y - (float) (cornerCenterOffset * Math.sin(degree));
        twoPoint[0] = (float) (cornerCenterOffset * Math.cos(degree)) + x;
        twoPoint[1] = (float) (cornerCenterOffset * Math.sin(degree)) + y;
    }

    /**
     * 设置四边框的坐标
     *
     * @param x1 左上角x坐标
     * @param y1 左上角y坐标
     * @param x4 右下角x坐标
     * @param y4 右下角y坐标
     */
    public void setFourPoint(float x1, float y1, float x4, float y4) {
        // Text bounds (540,540)-(700,600) with the 25 px gap give corners (515,515), (725,515),
        // (515,625) and (725,625), in the order top-left, top-right, bottom-left, bottom-right.
        point1[0] = x1 - ToEditTextGap;
        point1[1] = y1 - ToEditTextGap;
        point2[0] = x4 + ToEditTextGap;
        point2[1] = y1 - ToEditTextGap;
        point3[0] = x1 - ToEditTextGap;
        point3[1] = y4 + ToEditTextGap;
        point4[0] = x4 + ToEditTextGap;
        point4[1] = y4 + ToEditTextGap;
        // Enables frame drawing from now on; every later call just moves the frame.
        isNeedDraw = true;
        invalidate();
    }

    /**
     * 设置角点坐标，用来计算边框角的坐标
     *
     * @param x x坐标
     * @param y y坐标
     */
    public void setPointCorner(float x, float y) {
        // Only stores the point; nothing is redrawn until another call invalidates the view.
        pointCorner[0] = x;
        pointCorner[1] = y;
    }

    public void setCornerCenterOffset(float offset) {
        cornerCenterOffset = offset;
    }

    /**
     * Redraws at once, so the delete icon appears or disappears with selection.
     */
    public void isEditTextChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Returns the live rect that onDraw updates, not a copy. While unchecked it keeps the position
     * from the last draw with the icon shown.
     */
    public Rect getDeleteBitmapRect() {
        return dst_delete;
    }

    public Rect getResizeBitmapRect() {
        return dst_resize;
    }

    /**
     * Straight-line distance between two points.
     */
    private float calDistance(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return FloatMath.sqrt(x * x + y * y);
    }


}
