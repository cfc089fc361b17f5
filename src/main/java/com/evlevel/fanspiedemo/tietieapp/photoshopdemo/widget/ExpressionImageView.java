/*
 * A sticker view drawn over a photo. The bitmap is drawn through mMatrix, which touch handling
 * changes for one-finger drag and for two-finger scale and rotation. While checked, the view draws
 * a grey outline through the mapped corners and a delete icon centred on the sticker's top-left
 * corner. Touches outside the sticker return false so views underneath get them. Touches on the
 * delete icon are reported through deleteTouch, and touches on the sticker body through
 * checkTouch.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ExpressionsImageListener;

/**
 * 贴在图片上的表情：拖动移动，双指缩放旋转，选中时显示线框和左上角删除按钮
 */
public class ExpressionImageView extends ImageView {

	private Bitmap mBitmap;
	private Bitmap deleteBitmap;
	private Matrix mMatrix = new Matrix();
	private ExpressionsImageListener mListener;
	/**
	 * Starts true so a newly added sticker shows its frame. Only setBitmapUnselected clears it,
	 * and any touch down inside the sticker sets it again.
	 */
	private boolean checked = true;
	/**
	 * Stays false until the first onDraw with a known width sets the starting scale and position.
	 * setBitmap resets it so that a new bitmap is placed afresh.
	 */
	private boolean placed = false;

	private float lastX, lastY, lastDist, lastAngle;
	private int mode = 0; // 0 无 1 拖动 2 缩放旋转
	private Paint borderPaint;

	public ExpressionImageView(Context context) {
		super(context);
		// Decoded once per view; the null checks further down let drawing go on if decoding
		// failed.
		deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.delete_icon);
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
		borderPaint.setColor(Color.GRAY);
	}

	public void setMatrixImageInterface(ExpressionsImageListener listener) {
		mListener = listener;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		placed = false;
		invalidate();
	}

	public void setBitmapUnselected() {
		checked = false;
		invalidate();
	}

	// 表情四角在视图中的位置
	private float[] corners() {
		// The points are the bitmap's corners in the order top-left, top-right, bottom-right,
		// bottom-left, mapped into view coordinates. So pts[0] and pts[1] always give where the
		// bitmap's own top-left corner lands, however it is rotated.
		float w = mBitmap.getWidth(), h = mBitmap.getHeight();
		float[] pts = {0, 0, w, 0, w, h, 0, h};
		mMatrix.mapPoints(pts);
		return pts;
	}

	private RectF deleteRect() {
		float[] pts = corners();
		// The hit square is as wide as the icon and centred on that mapped corner. 20 is the
		// half-size used when the icon is missing.
		float half = deleteBitmap == null ? 20 : deleteBitmap.getWidth() / 2.0f;
		return new RectF(pts[0] - half, pts[1] - half, pts[0] + half, pts[1] + half);
	}

	private boolean inBitmap(float x, float y) {
		// Maps the touch back into bitmap coordinates through the inverse matrix, so the hit test
		// follows rotation and scale exactly instead of using a bounding box.
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		float[] p = {x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth() && p[1] <= mBitmap.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) return;
		if (!placed && getWidth() > 0) {
			// 初次显示：表情宽为视图宽的三分之一，居中
			float scale = getWidth() / 3.0f / mBitmap.getWidth();
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
			placed = true;
		}
		canvas.drawBitmap(mBitmap, mMatrix, null);
		if (checked) {
			float[] p = corners();
			for (int i = 0; i < 4; i++) {
				// j wraps from 3 back to 0, so the fourth line closes the outline.
				int j = (i + 1) % 4;
				canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], borderPaint);
			}
			if (deleteBitmap != null) canvas.drawBitmap(deleteBitmap, null, deleteRect(), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The delete icon is tested before the body, so it still works where it sticks out
				// past the sticker. It is tested only while checked, because the icon is hidden
				// otherwise.
				if (checked && deleteRect().contains(event.getX(), event.getY())) {
					if (mListener != null) mListener.deleteTouch(this);
					return true;
				}
				// 不在表情上的触摸交给下面的视图
				if (!inBitmap(event.getX(), event.getY())) return false;
				checked = true;
				if (mListener != null) mListener.checkTouch(this);
				mode = 1;
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger down sets the pinch baseline; a third finger changes
				// nothing.
				if (event.getPointerCount() == 2) {
					mode = 2;
					lastDist = distance(event);
					lastAngle = angle(event);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mode == 1) {
					mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				} else if (mode == 2 && event.getPointerCount() >= 2) {
					// Scale and rotation pivot on the midpoint between the first two pointers, so
					// the sticker turns under the fingers.
					float px = (event.getX(0) + event.getX(1)) / 2, py = (event.getY(0) + event.getY(1)) / 2;
					float dist = distance(event), ang = angle(event);
					// Each move applies only the change since the last event. Example: fingers 100
					// px apart, then 150 px apart, give one 1.5x step. The lastDist > 0 check
					// avoids dividing by zero when both pointers start at the same spot.
					if (lastDist > 0) mMatrix.postScale(dist / lastDist, dist / lastDist, px, py);
					mMatrix.postRotate(ang - lastAngle, px, py);
					lastDist = dist;
					lastAngle = ang;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture. The remaining finger then moves nothing until a
			// fresh ACTION_DOWN, because mode stays 0.
			case MotionEvent.ACTION_UP:
				mode = 0;
				return true;
		}
		return true;
	}

	private float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private float angle(MotionEvent e) {
		// The angle of the line from pointer 0 to pointer 1, in degrees between -180 and 180. The
		// change between events drives postRotate.
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}
}
