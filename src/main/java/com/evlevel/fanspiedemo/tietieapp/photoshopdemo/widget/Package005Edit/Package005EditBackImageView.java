/*
 * Draws the decorative frame behind one text sticker: four corner bitmaps centred on four points
 * just outside the text box, edge strips tiled between them, and two filled rectangles in
 * EDIT_COLOR forming the body. A delete icon is added at the top-left corner while checked. Until
 * the first setFourPoint call it draws as a plain ImageView. The owning layout calls setFourPoint
 * whenever the text moves or changes size. It reads getDeleteBitmapRect for hit-testing, which
 * reflects where onDraw last placed the icon.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package005Edit;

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

public class Package005EditBackImageView extends ImageView {
	
	/**
	 * Distance in px that each frame point is pushed outward from the text box on both axes.
	 */
	public static final int ToEditTextGap = 25;
	private static final String ASSETS_PATH = "tietie_edit_bg/edit005/";
	private Context mContext;
	private Paint paint_border;
	private Paint paint_solid, paint_solid2;
	private Bitmap deleteBitmap, resizeBitmap;
	private int deleteBitmapWidth, deleteBitmapHeight;
	private int resizeBitmapWidth, resizeBitmapHeight;
	
	private Bitmap topLineBitmap, bottomLineBitmap, leftLineBitmap, rightLineBitmap;
	private Bitmap leftTopBitmap, leftBottomBitmap, rightBottomBitmap, rightTopBitmap, leftTopMaskBitmap, leftBottomMaskBitmap, rightBottomMaskBitmap,rightTopMaskBitmap,testBitmap;
	private Rect dst_leftTop, dst_leftBottom, dst_rightBottom, dst_rightTop;
	private Rect dst_hor_solid, dst_ver_solid;
	/**
	 * Top corners use the left-top bitmap's size and bottom corners use the right-bottom bitmap's
	 * size, so each pair must match its source bitmap.
	 */
	private int cornerBitmapWidth, cornerBitmapHeight, leftBottomCornerBitmapWidth, leftBottomCornerBitmapHeight;
	private int borderWidth;
	private float[] point1, point2, point3, point4;
	private Rect dst_delete, dst_resize;
	
	private static final int EDIT_COLOR = 0xFFFFF5C0;
	
	/**
	 * Only calCornerPoint reads these: the line towards pointCorner sets the direction, and
	 * cornerCenterOffset is the distance from the centre.
	 */
	private float[] pointCorner;
	private float cornerCenterOffset = 60;
	/**
	 * Stays false until setFourPoint supplies real points, so onDraw never places bitmaps at the
	 * zero-filled initial positions.
	 */
	private boolean isNeedDraw = false;
	/**
	 * Controls only whether the delete icon is drawn. The frame is drawn either way.
	 */
	private boolean checked = true;
	
	public Package005EditBackImageView(Context context) {
		super(context);
		
		init(context);
	}
	
    public Package005EditBackImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
    }
    
    public Package005EditBackImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context);
    }
    
    /**
     * Decodes every bitmap once here, so onDraw only positions them. If an asset fails to open,
     * the exception is printed and the decoding after it is skipped.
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
			// The same strip asset is decoded into four separate bitmaps, one per side.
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
		
		// Closes the last stream opened in the try block, which the block leaves open.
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
    	cornerBitmapWidth = leftTopBitmap.getWidth();
    	cornerBitmapHeight = leftTopBitmap.getHeight();
    	leftBottomCornerBitmapWidth = rightBottomBitmap.getWidth();
    	leftBottomCornerBitmapHeight = rightBottomBitmap.getHeight();
    	// Border stroke is 4 dip on HD screens and 2 dip elsewhere, converted to px.
    	if (Base.isHdScreen(mContext) == true) {
    		borderWidth = Helper.dip2px(mContext, 4);
    	}
    	else {
    		borderWidth = Helper.dip2px(mContext, 2);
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
    	
    	// When false, it falls back to ImageView drawing.
    	if (isNeedDraw == true) {
        	// Each corner bitmap is centred on its point, e.g. point1 at (75, 75) with a 50x50
        	// bitmap gives a rect of (50, 50, 100, 100).
        	dst_leftTop.left = (int)(point1[0] - (float)cornerBitmapWidth / 2.0f);
    		dst_leftTop.top = (int)(point1[1] - (float)cornerBitmapHeight / 2.0f);
    		dst_leftTop.right = (int)(point1[0] + (float)cornerBitmapWidth / 2.0f);
    		dst_leftTop.bottom = (int)(point1[1] + (float)cornerBitmapHeight / 2.0f);
    		canvas.drawBitmap(leftTopBitmap, null, dst_leftTop, null);
    		
        dst_rightTop.left = (int)(point2[0] - (float)cornerBitmapWidth / 2.0f);
    		dst_rightTop.top = (int)(point2[1] - (float)cornerBitmapHeight / 2.0f);
    		dst_rightTop.right = (int)(point2[0] + (float)cornerBitmapWidth / 2.0f);
    		dst_rightTop.bottom = (int)(point2[1] + (float)cornerBitmapHeight / 2.0f);
    		canvas.drawBitmap(rightTopBitmap, null, dst_rightTop, null);
    		
    		// Both bottom corners use the right-bottom bitmap's size, whatever the size of the
    		// left-bottom bitmap.
    		dst_leftBottom.left = (int)(point3[0] - (float)leftBottomCornerBitmapWidth / 2.0f);
    		dst_leftBottom.top = (int)(point3[1] - (float)leftBottomCornerBitmapHeight / 2.0f);
    		dst_leftBottom.right = (int)(point3[0] + (float)leftBottomCornerBitmapWidth / 2.0f);
    		dst_leftBottom.bottom = (int)(point3[1] + (float)leftBottomCornerBitmapHeight / 2.0f);
    		canvas.drawBitmap(leftBottomBitmap, null, dst_leftBottom, null);
    		
        dst_rightBottom.left = (int)(point4[0] - (float)leftBottomCornerBitmapWidth / 2.0f);
    		dst_rightBottom.top = (int)(point4[1] - (float)leftBottomCornerBitmapHeight / 2.0f);
    		dst_rightBottom.right = (int)(point4[0] + (float)leftBottomCornerBitmapWidth / 2.0f);
    		dst_rightBottom.bottom = (int)(point4[1] + (float)leftBottomCornerBitmapHeight / 2.0f);
    		canvas.drawBitmap(rightBottomBitmap, null, dst_rightBottom, null);
    		
    		//horizontal
    		dst_hor_solid.left = dst_leftTop.left + 55;
    		// The side strips span the rows between the top corners' bottom edge and the bottom
    		// corners' top edge. The 55 and 49 px insets place them inside the corner art.
    		dst_hor_solid.top = dst_leftTop.bottom;
    		dst_hor_solid.right = dst_rightBottom.right - 49;
    		dst_hor_solid.bottom = dst_rightBottom.top;	
            //vertical
            dst_ver_solid.left = dst_leftTop.right;
            // The top and bottom strips span the columns between the corners, starting 61 px below
            // the top-left corner's top and ending 41 px above the bottom-right corner's bottom.
            dst_ver_solid.top = dst_leftTop.top + 61;
            dst_ver_solid.right = dst_rightBottom.left;
            dst_ver_solid.bottom = dst_rightBottom.bottom - 41;
            
            // Each strip bitmap is drawn unscaled at every pixel row (or column in the next loop),
            // so a strip of any length forms an unbroken line. A span of 0 or less draws nothing.
            for(int i = 0,len = dst_hor_solid.bottom - dst_hor_solid.top;i <len;i++){
            	canvas.drawBitmap(leftLineBitmap,dst_hor_solid.left,dst_hor_solid.top+i, null);
            	canvas.drawBitmap(rightLineBitmap,dst_hor_solid.right-rightLineBitmap.getWidth(),dst_hor_solid.top+i, null);
            }
            
            for(int i = 0,len = dst_ver_solid.right - dst_ver_solid.left;i <len;i++){
            	canvas.drawBitmap(topLineBitmap,dst_ver_solid.left+i,dst_ver_solid.top, null);
            	canvas.drawBitmap(bottomLineBitmap,dst_ver_solid.left+i,dst_ver_solid.bottom-bottomLineBitmap.getHeight() , null);
            }
            
    		// The fill rectangles are then inset by the strip thickness and stretched 1 px over
    		// the corner edges, so they cover the seams without painting over the strips.
    		dst_hor_solid.left = dst_hor_solid.left + leftLineBitmap.getWidth();
    		dst_hor_solid.top = dst_leftTop.bottom - 1;	
    		dst_hor_solid.right = dst_hor_solid.right - leftLineBitmap.getWidth();
    		dst_hor_solid.bottom = dst_rightBottom.top + 1;
    		canvas.drawRect(dst_hor_solid, paint_solid);
            //vertical
            dst_ver_solid.left = dst_leftTop.right - 1;
            dst_ver_solid.top = dst_ver_solid.top + topLineBitmap.getHeight();
            dst_ver_solid.right = dst_rightBottom.left + 1;
            dst_ver_solid.bottom = dst_ver_solid.bottom - topLineBitmap.getHeight();
            
            canvas.drawRect(dst_ver_solid, paint_solid);
    		
    		if (checked == true) {
    			// Offsets the icon so point1 lies on its inscribed circle at 45 degrees. For a 40
    			// px icon, delta is about 5.86, the icon centre is about 14.14 px up and left of
    			// point1, and the distance is 20 px, the radius. The dst_delete rect keeps its
    			// last bounds while unchecked.
    			float delta = (float)deleteBitmapWidth * (2 - FloatMath.sqrt(2)) / 4;
    			dst_delete.left = (int)(point1[0] - deleteBitmapWidth + delta);
    			dst_delete.top = (int)(point1[1] - deleteBitmapHeight + delta);
    			dst_delete.right = (int)(point1[0] + delta);
    			dst_delete.bottom = (int)(point1[1] + delta);
    			canvas.drawBitmap(deleteBitmap, null, dst_delete, null);
    		}
    	}
    	else {
    		super.onDraw(canvas);
    	}
    }
    
    /**
     * Finds two points at cornerCenterOffset on either side of (x, y), along the line
     * perpendicular to the line from (x, y) to pointCorner. With pointCorner at (10, 10), (x, y)
     * at (0, 0) and offset 60, the slope is 1, the perpendicular slope is -1 and the angle is -45
     * degrees, which gives (-42.4, 42.4) and (42.4, -42.4). Equal x values make the slope infinite
     * and the result horizontal; equal y values make it vertical.
     */
    private void calCornerPoint(float[] onePoint, float[] twoPoint, float x, float y) {
    	float k = (pointCorner[1] - y) / (pointCorner[0] - x);
    	float verK = -1 / k;
    	double degree = Math.atan(verK);
    	onePoint[0] = x - (float)(cornerCenterOffset * Math.cos(degree));
    	onePoint[1] = y - (float)(cornerCenterOffset * Math.sin(degree));
    	twoPoint[0] = (float)(cornerCenterOffset * Math.cos(degree)) + x;
    	twoPoint[1] = (float)(cornerCenterOffset * Math.sin(degree)) + y;
    }
    
    /**
     * Takes the text box's top-left (x1, y1) and bottom-right (x4, y4) and sets points 1 to 4 as
     * top-left, top-right, bottom-left and bottom-right, each 25 px outside. A box from (100, 100)
     * to (200, 140) gives (75, 75), (225, 75), (75, 165) and (225, 165).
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
     * Stores the point without invalidating, so the caller must trigger a redraw.
     */
    public void setPointCorner(float x, float y) {
    	pointCorner[0] = x;
    	pointCorner[1] = y;
    }
    
    public void setCornerCenterOffset(float offset) {
    	cornerCenterOffset = offset;
    }
    
    /**
     * Invalidates so the delete icon appears or disappears on the next frame.
     */
    public void isEditTextChecked(boolean checked) {
    	this.checked = checked;
    	invalidate();
    }
    
    /**
     * Returns the internal Rect itself, which onDraw rewrites on each checked draw, so callers
     * always see the last drawn bounds.
     */
    public Rect getDeleteBitmapRect() {
    	return dst_delete;
    }
    
    public Rect getResizeBitmapRect() {
    	return dst_resize;
    }
    
    /**
     * Euclidean distance between the two points.
     */
    private float calDistance(float x0, float y0, float x1, float y1) {
    	float x = x0 - x1;
    	float y = y0 - y1;
    	return FloatMath.sqrt(x * x + y * y);
    }
}
