/*
 * Draws a decorative frame from bitmaps around a rectangle supplied by its caller: four corner
 * images, edge strips tiled one pixel at a time, a white fill between them, and a delete icon at
 * the top-left while checked. Until setFourPoint first supplies the rectangle, it draws as a plain
 * ImageView. setFourPoint pushes each corner outward by a fixed gap and triggers a redraw, and
 * onDraw recomputes every destination rect from those points on each frame. The delete icon's rect
 * is a field handed out by reference, so hit tests elsewhere see wherever it was last drawn.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package008Edit;

import android.content.Context;
import android.content.res.AssetManager;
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
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.io.IOException;
import java.io.InputStream;

public class Package008EditBackImageView extends ImageView {
    /**
     * Distance in px that each frame corner is pushed outward from the caller's rectangle.
     */
    public static final int ToEditTextGap = 15;
    private static final String ASSETS_PATH = "tietie_edit_bg/edit008/";
    private static final int EDIT_COLOR = Color.WHITE;
    private Rect dst_leftTop;
    private Rect dst_rightTop;
    private Rect dst_leftBottom;
    private Rect dst_rightBottom;
    private Rect dst_hor_solid;
    private Rect dst_ver_solid;
    private Bitmap leftTopBitmap;
    private Bitmap rightTopBitmap;
    private Bitmap leftBottomBitmap;
    private Bitmap rightBottomBitmap;
    private Bitmap topLineBitmap;
    private Bitmap rightLineBitmap;
    private Bitmap leftLineBitmap;
    private Bitmap bottomLineBitmap;
    private Bitmap deleteBitmap;
    private Bitmap resizeBitmap;
    private Bitmap leftTopMaskBitmap;
    private Bitmap rightTopMaskBitmap;
    private Bitmap leftBottomMaskBitmap;
    private Bitmap rightBottomMaskBitmap;
    private Paint paint_solid;
    private Paint paint_solid2;
    private Paint paint_border;
    private Context mContext;
    private int cornerBitmapWidth;
    private int cornerBitmapHeight;
    private int rightTopCornerBitmapWidth;
    private int rightTopCornerBitmapHeight;
    private float[] point1;
    private float[] point2;
    private float[] point3;
    private float[] point4;
    private float[] pointCorner;
    private int resizeBitmapWidth;
    private int resizeBitmapHeight;
    private int deleteBitmapWidth;
    private int deleteBitmapHeight;
    private int borderWidth;
    private Bitmap testBitmap;
    private Rect dst_resize;
    private Rect dst_delete;
    private float cornerCenterOffset = 60;
    /**
     * Stays false until setFourPoint has supplied the corners, so onDraw never places bitmaps from
     * the zero-initialised points.
     */
    private boolean isNeedDraw = false;
    /**
     * Controls whether the delete icon is drawn; starts true so a new frame shows it.
     */
    private boolean checked = true;

    public Package008EditBackImageView(Context context) {
        super(context);
        init(context);
    }

    public Package008EditBackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Package008EditBackImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        AssetManager manager = mContext.getAssets();
        InputStream is = null;
        // The same rim image is decoded four times, once per edge, each into its own bitmap; if an
        // open fails, the bitmaps after it stay null.
        try {
            is = manager.open(ASSETS_PATH + "left_bottom.png");
            leftBottomBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH +"left_top.png");
            leftTopBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH +"right_bottom.png");
            rightBottomBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH +"right_top.png");
            rightTopBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH +"et_rim.png");
            leftLineBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH +"et_rim.png");
            topLineBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH +"et_rim.png");
            rightLineBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH +"et_rim.png");
            bottomLineBitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bottom-edge stream is closed here rather than inside the try.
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
        // Corner sizes come from the left-top and right-top images, so those two must have loaded;
        // the two bottom corners are drawn at the left-top size.
        cornerBitmapWidth = leftTopBitmap.getWidth();
        cornerBitmapHeight = leftTopBitmap.getHeight();
        rightTopCornerBitmapWidth = rightTopBitmap.getWidth();
        rightTopCornerBitmapHeight = rightTopBitmap.getHeight();
        if (Base.isHdScreen(mContext)) {
            // Stroke width of the border paint: 9 dp on HD screens, 4.5 dp otherwise, converted to
            // px.
            borderWidth = Helper.dip2px(mContext, 9f);
        } else {
            borderWidth = Helper.dip2px(mContext, 4.5f);
        }
        point1 = new float[2];
        point2 = new float[2];
        point3 = new float[2];
        point4 = new float[2];
        pointCorner = new float[2];
        dst_delete = new Rect();
        dst_resize = new Rect();
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);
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
        paint_border.setColor(Color.BLACK);
        paint_border.setAntiAlias(true);
        paint_border.setStyle(Paint.Style.STROKE);
        paint_border.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isNeedDraw) {
            // Each corner image is centred on its point; for example, point1 (85,35) with a 40x40
            // image gives the rect (65,15,105,55).
            dst_leftTop.left = (int) (point1[0] - cornerBitmapWidth / 2f);
            dst_leftTop.top = (int) (point1[1] - cornerBitmapHeight / 2f);
            dst_leftTop.right = (int) (point1[0] + cornerBitmapWidth / 2f);
            dst_leftTop.bottom = (int) (point1[1] + cornerBitmapHeight / 2f);
            canvas.drawBitmap(leftTopBitmap, null, dst_leftTop, null);
            // The right-top rect is trimmed 14 px on the left and 15 px at the bottom, so that
            // image is scaled into a box smaller than its natural size.
            dst_rightTop.left = (int) (point2[0] - rightTopCornerBitmapWidth / 2f) + 14;
            dst_rightTop.top = (int) (point2[1] - rightTopCornerBitmapHeight / 2f);
            dst_rightTop.right = (int) (point2[0] + rightTopCornerBitmapWidth / 2f);
            dst_rightTop.bottom = (int) (point2[1] + rightTopCornerBitmapHeight / 2f) - 15;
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

            // Side band: spans vertically from the left-top corner's bottom to the right-bottom
            // corner's top, and horizontally from 23 px inside the left corner to 16 px inside the
            // right one.
            dst_hor_solid.left = dst_leftTop.left + 23;
            dst_hor_solid.top = dst_leftTop.bottom;
            dst_hor_solid.right = dst_rightBottom.right - 16;
            dst_hor_solid.bottom = dst_rightBottom.top;

            // Top and bottom band: spans horizontally between the corners, from 30 px below the
            // left-top corner's top to 22 px above the right-bottom corner's bottom.
            dst_ver_solid.left = dst_leftTop.right;
            dst_ver_solid.top = dst_leftTop.top + 30;
            dst_ver_solid.right = dst_rightBottom.left;
            dst_ver_solid.bottom = dst_rightBottom.bottom - 22;

            int delta_y = dst_hor_solid.bottom - dst_hor_solid.top;
            // The left and right rims are stamped once per pixel row to tile them down the side
            // band; the right one is aligned so its right edge meets the band's right side.
            for (int i = 0; i < delta_y; i++) {
                canvas.drawBitmap(leftLineBitmap, dst_hor_solid.left, dst_hor_solid.top + i, null);
                canvas.drawBitmap(rightLineBitmap, dst_hor_solid.right - rightLineBitmap.getWidth(),
                        dst_hor_solid.top + i, null);
            }
            int delta_x = dst_ver_solid.right - dst_ver_solid.left;
            // The top and bottom rims are stamped once per column; the top one stops 10 columns
            // short, and the bottom one is aligned so its lower edge meets the band's bottom.
            for (int i = 0; i < delta_x; i++) {
                if ((i < (delta_x - 10))) {
                    canvas.drawBitmap(topLineBitmap, dst_ver_solid.left + i, dst_ver_solid.top, null);
                }
                canvas.drawBitmap(bottomLineBitmap, dst_ver_solid.left + i,
                        dst_ver_solid.bottom - bottomLineBitmap.getHeight(), null);
            }

            // Both bands are shrunk by the rim thickness and filled white, so the fill covers the
            // interior without painting over the tiled rims.
            dst_hor_solid.left = dst_hor_solid.left + leftLineBitmap.getWidth();
            dst_hor_solid.top = dst_leftTop.bottom;
            dst_hor_solid.right = dst_hor_solid.right - leftLineBitmap.getWidth();
            dst_hor_solid.bottom = dst_rightBottom.top;
            canvas.drawRect(dst_hor_solid, paint_solid);

            dst_ver_solid.left = dst_leftTop.right;
            dst_ver_solid.top = dst_ver_solid.top + topLineBitmap.getHeight();
            dst_ver_solid.right = dst_rightBottom.left;
            dst_ver_solid.bottom = dst_ver_solid.bottom - topLineBitmap.getHeight();
            canvas.drawRect(dst_ver_solid, paint_solid);

            if (checked) {
                // delta is w/2 minus w/(2√2), which puts the icon's centre half an icon width
                // up-left of point1 along the diagonal, so point1 lies on the icon's inscribed
                // circle. For a 40 px icon, delta is about 5.86, so the rect runs from point1
                // minus 34.14 to point1 plus 5.86 on each axis.
                float delta = deleteBitmapWidth * (2 - FloatMath.sqrt(2)) / 4.0f;
                dst_delete.left = (int) (point1[0] - deleteBitmapWidth + delta);
                dst_delete.top = (int) (point1[1] - deleteBitmapHeight + delta);
                dst_delete.right = (int) (point1[0] + delta);
                dst_delete.bottom = (int) (point1[1] + delta);
                // dst_delete changes only here, so while checked is false it keeps its last drawn
                // position.
                canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Places two points cornerCenterOffset away on either side of (x,y), along the line
     * perpendicular to the direction toward pointCorner. Example: pointCorner (10,10), (x,y)
     * (0,0), offset 60: k is 1, the perpendicular slope is -1 and the angle is -45 degrees, giving
     * onePoint about (-42.4, 42.4) and twoPoint about (42.4, -42.4). If pointCorner shares x, verK
     * is -0 and the points lie horizontally; if it shares y, verK is negative infinity and they
     * lie vertically.
     */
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
     * Takes the caller's top-left (x1,y1) and bottom-right (x4,y4) and pushes each corner
     * ToEditTextGap px outward; for example, (100,50)-(300,90) gives (85,35), (315,35), (85,105)
     * and (315,105). Then enables frame drawing and requests a redraw.
     */
    public void setFourPoint(float x1, float y1, float x4, float y4) {
        point1[0] = x1 - ToEditTextGap;
        point1[1] = y1 - ToEditTextGap;

        point2[0] = x4 + ToEditTextGap;
        point2[1] = y1 - ToEditTextGap;

        point3[0] = x1 - ToEditTextGap;
        point3[1] = y4 + ToEditTextGap;

        point4[0] = x4 + ToEditTextGap;
        point4[1] = y4 + ToEditTextGap;

        isNeedDraw = true;
        invalidate();
    }

    /**
     * Only stores the point and does not redraw; callers invalidate when needed.
     */
    public void setPointCorner(float x, float y) {
        pointCorner[0] = x;
        pointCorner[1] = y;
    }

    public void setCornerCenterOffset(float cornerCenterOffset) {
        this.cornerCenterOffset = cornerCenterOffset;
    }

    public void isEditTextChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    /**
     * Returns the field itself, so callers see each later draw's update.
     */
    public Rect getDeleteBitmapRect() {
        return dst_delete;
    }

    public Rect getResizeBitmapRect() {
        return dst_resize;
    }

    private float calDistance(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return FloatMath.sqrt((x * x + y * y));
    }
}
