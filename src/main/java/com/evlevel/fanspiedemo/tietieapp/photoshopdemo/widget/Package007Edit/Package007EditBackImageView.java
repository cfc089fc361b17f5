/*
 * Draws a decorative frame around four points instead of showing a normal image once setFourPoint
 * has been called. Corner and edge bitmaps are loaded from assets in init; onDraw places the
 * corners centred on the points, tiles the edge bitmaps between them, fills the inside with a grey
 * colour and, while checked, draws a delete icon at the top-left corner. The rectangles computed
 * while drawing are returned by getDeleteBitmapRect and getResizeBitmapRect, so hit tests use
 * whatever the last draw left in them. setPointCorner and setCornerCenterOffset only store values
 * and do not redraw.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package007Edit;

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

public class Package007EditBackImageView extends ImageView {

    private static final String ASSETS_PATH = "tietie_edit_bg/edit007/";
    private Context mContext;
    private Bitmap leftTopBitmap;
    private Bitmap rightTopBitmap;
    private Bitmap leftBottomBitmap;
    private Bitmap rightBottomBitmap;
    private Bitmap leftLineBitmap;
    private Bitmap topLineBitmap;
    private Bitmap rightLineBitmap;
    private Bitmap bottomLineBitmap;
    private Bitmap resizeBitmap;
    private Bitmap deleteBitmap;
    private Bitmap testBitmap;
    private Bitmap leftTopMaskBitmap;
    private Bitmap rightTopMaskBitmap;
    private Bitmap leftBottomMaskBitmap;
    private Bitmap rightBottomMaskBitmap;
    private int cornerBitmapWidth;
    private int cornerBitmapHeight;
    private int resizeBitmapWidth;
    private int resizeBitmapHeight;
    private int deleteBitmapWidth;
    private int deleteBitmapHeight;
    private int leftBottomCornerBitmapWidth;
    private int leftBottomCornerBitmapHeight;
    private Rect dst_rightBottom;
    private Rect dst_leftTop;
    private Rect dst_rightTop;
    private Rect dst_leftBottom;
    private Rect dst_delete;
    private Rect dst_resize;
    private Rect dst_hor_solid;
    private Rect dst_ver_solid;
    private Paint paint_solid;
    private Paint paint_solid2;
    private Paint paint_border;
    /**
     * Fill colour for the frame's inside, used by both solid paints.
     */
    private static final int EDIT_COLOR = 0xFFCCCCCC;
    /**
     * Frame corners in clockwise-then-bottom order: top-left, top-right, bottom-left,
     * bottom-right, each as {x, y}.
     */
    private float[] point1;
    private float[] point2;
    private float[] point3;
    private float[] point4;
    private float[] pointCorner;
    private float cornerCenterOffset = 60;
    /**
     * False until the first setFourPoint call; until then onDraw falls back to the ImageView
     * drawing.
     */
    private boolean isNeedDraw = false;
    private int borderWidth;
    private boolean checked=true;
    /**
     * Distance in px by which every frame corner is pushed out from the label's bounds.
     */
    public static final int ToEditTextGap=35;

    public Package007EditBackImageView(Context context) {
        super(context);
        init(context);
    }

    public Package007EditBackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Package007EditBackImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads the frame pieces from assets and the delete icon from resources; the corner sizes are
     * read from the loaded bitmaps, so those assets must be present for init to finish.
     */
    private void init(Context context) {
        mContext = context;
        AssetManager manager = mContext.getAssets();
        InputStream is = null;
        try {
            is = manager.open(ASSETS_PATH + "left_bottom.png");
            leftBottomBitmap = BitmapFactory.decodeStream(is);
            // Each stream is closed before the variable is reused; the last one, and any stream
            // left open by an exception, is closed after the try block.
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

            is = manager.open(ASSETS_PATH + "top_line.png");
            leftLineBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH + "top_line1.png");
            topLineBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH + "top_line.png");
            rightLineBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = manager.open(ASSETS_PATH + "bottom_line1.png");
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
        // The top corners take their size from left_top.png and the bottom corners from
        // right_bottom.png, so the two pairs can differ in size.
        cornerBitmapWidth = leftTopBitmap.getWidth();
        cornerBitmapHeight = leftTopBitmap.getHeight();
        leftBottomCornerBitmapWidth = rightBottomBitmap.getWidth();
        leftBottomCornerBitmapHeight = rightBottomBitmap.getHeight();

        // The border stroke is 21 dp on HD screens and 10.5 dp otherwise, converted to px by
        // Helper.dip2px.
        if(Base.isHdScreen(mContext)){
            borderWidth= Helper.dip2px(mContext,21);
        }else{
            borderWidth= Helper.dip2px(mContext,10.5f);
        }
        point1=new float[2];
        point2=new float[2];
        point3=new float[2];
        point4=new float[2];
        pointCorner=new float[2];

        dst_delete = new Rect();
        dst_resize = new Rect();

        deleteBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);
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

        paint_border=new Paint();
        paint_border.setColor(Color.BLACK);
        paint_border.setAntiAlias(true);
        paint_border.setStyle(Paint.Style.STROKE);
        paint_border.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(isNeedDraw) {
            // Each corner bitmap is scaled into a rectangle centred on its point; a 40 px corner
            // at (65,165) covers (45,145)-(85,185).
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

            dst_leftBottom.left = (int) (point3[0] - leftBottomCornerBitmapWidth / 2f);
            dst_leftBottom.top = (int) (point3[1] - leftBottomCornerBitmapHeight / 2f);
            dst_leftBottom.right = (int) (point3[0] + leftBottomCornerBitmapWidth / 2f);
            dst_leftBottom.bottom = (int) (point3[1] + leftBottomCornerBitmapHeight / 2f);
            canvas.drawBitmap(leftBottomBitmap, null, dst_leftBottom, null);

            dst_rightBottom.left = (int) (point4[0] - leftBottomCornerBitmapWidth / 2f);
            dst_rightBottom.top = (int) (point4[1] - leftBottomCornerBitmapHeight / 2f);
            dst_rightBottom.right = (int) (point4[0] + leftBottomCornerBitmapWidth / 2f);
            dst_rightBottom.bottom = (int) (point4[1] + leftBottomCornerBitmapHeight / 2f);
            canvas.drawBitmap(rightBottomBitmap, null, dst_rightBottom, null);

            // Strips between the corners: a horizontal band for the left and right edges and a
            // vertical band for the top and bottom edges.
            dst_hor_solid.left= dst_leftTop.left+33;
            dst_hor_solid.top=dst_leftTop.bottom;
            dst_hor_solid.right=dst_rightBottom.right-33;
            dst_hor_solid.bottom=dst_rightBottom.top;

            dst_ver_solid.left=dst_leftTop.right;
            dst_ver_solid.top=dst_leftTop.top+66;
            dst_ver_solid.right=dst_rightBottom.left;
            dst_ver_solid.bottom=dst_rightBottom.bottom-63;

            int delta_y=dst_hor_solid.bottom-dst_hor_solid.top;

            // Tile the side edges one pixel row at a time
            for(int i=0;i<delta_y;i++){
                canvas.drawBitmap(leftLineBitmap,dst_hor_solid.left,dst_hor_solid.top+i,null);
                canvas.drawBitmap(rightLineBitmap,dst_hor_solid.right-rightLineBitmap.getWidth(),dst_hor_solid.top+i,null);
            }

            int delta_x=dst_ver_solid.right-dst_ver_solid.left;

            // Tile the top and bottom edges one pixel column at a time
            for(int i=0;i<delta_x;i++){
                canvas.drawBitmap(topLineBitmap,dst_ver_solid.left+i,dst_ver_solid.top,null);
                canvas.drawBitmap(bottomLineBitmap,dst_ver_solid.left+i,dst_ver_solid.bottom-bottomLineBitmap.getHeight(),null);
            }

            // The bands shrink inward by the edge bitmap's thickness and grow 1 px into the
            // corners so no gap shows, then they are filled with the solid colour.
            dst_hor_solid.left=dst_hor_solid.left+leftLineBitmap.getWidth();
            dst_hor_solid.top=dst_leftTop.bottom-1;
            dst_hor_solid.right=dst_hor_solid.right-leftLineBitmap.getWidth();
            dst_hor_solid.bottom=dst_rightBottom.top+1;
            canvas.drawRect(dst_hor_solid,paint_solid);

            dst_ver_solid.left=dst_leftTop.right-1;
            dst_ver_solid.top=dst_ver_solid.top+topLineBitmap.getHeight();
            dst_ver_solid.right=dst_rightBottom.left+1;
            dst_ver_solid.bottom=dst_ver_solid.bottom-topLineBitmap.getHeight();
            canvas.drawRect(dst_ver_solid,paint_solid);

            if (checked){
                // For an icon width w the icon is shifted by w(2-√2)/4 toward the bottom-right,
                // which puts its centre w/2 from point1 along the up-left diagonal; for w = 40 the
                // shift is about 5.86 px. The width is used for the vertical shift too.
                float delta= deleteBitmapWidth*(2-FloatMath.sqrt(2))/4;
                dst_delete.left = (int) (point1[0] - deleteBitmapWidth + delta);
                dst_delete.top = (int) (point1[1] - deleteBitmapHeight + delta);
                dst_delete.right = (int) (point1[0] + delta);
                dst_delete.bottom = (int) (point1[1] + delta );
                canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
            }
        }else{
            super.onDraw(canvas);
        }
    }

    private float calDistance(float x0,float y0,float x1, float y1){
        float x=x0-x1;
        float y=y0-y1;
        return FloatMath.sqrt(x*x+y*y);
    }

    /**
     * Puts two points cornerCenterOffset away from (x, y) on the line perpendicular to the line
     * from (x, y) to pointCorner. If the two points share an x, float division gives an infinite
     * slope and the offset ends up horizontal; if they share a y it ends up vertical; if they are
     * the same point every result is NaN.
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
     * Takes the label's top-left and bottom-right and expands them by ToEditTextGap;
     * (100,200)-(150,230) gives corners (65,165), (185,165), (65,265) and (185,265). It enables
     * frame drawing and requests a redraw.
     */
    public void setFourPoint(float x1, float y1, float x4, float y4) {
        point1[0] = x1-ToEditTextGap;
        point1[1] = y1-ToEditTextGap;
        point2[0] = x4+ToEditTextGap;
        point2[1] = y1-ToEditTextGap;
        point3[0] = x1-ToEditTextGap;
        point3[1] = y4+ToEditTextGap;
        point4[0] = x4+ToEditTextGap;
        point4[1] = y4+ToEditTextGap;
        isNeedDraw=true;
        invalidate();
    }

    public void setPointCorner(float x, float y) {
        pointCorner[0] = x;
        pointCorner[1] = y;
    }

    public void setCornerCenterOffset(float offset) {
        cornerCenterOffset = offset;
    }

    /**
     * Redraws so the delete icon appears or disappears at once; while unchecked, dst_delete keeps
     * its last drawn position.
     */
    public void isEditTextChecked(boolean checked){
        this.checked=checked;
        invalidate();
    }

    /**
     * Returns the same Rect instance that onDraw writes to, not a copy, so callers see the
     * position from the latest draw.
     */
    public Rect getDeleteBitmapRect() {
        return dst_delete;
    }

    public Rect getResizeBitmapRect() {
        return dst_resize;
    }

}
