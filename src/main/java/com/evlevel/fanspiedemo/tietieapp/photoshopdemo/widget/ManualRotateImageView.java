/*
 * A crop picker. The bitmap is drawn through mMatrix, and the crop area is a square as wide as the
 * view whose top sits marginTop pixels down. fit centres the bitmap in that square at a given
 * scale, rotateRight90 turns it about the square's centre, and touches drag with one finger or
 * pinch-scale with two. setBitmapMarginTop does not re-place the image, so it must be called
 * before setBitmap or the first size change.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可手动拖动、缩放、旋转的图片，用于从顶部 marginTop 开始、边长为视图宽的正方形裁剪区内取图
 */
public class ManualRotateImageView extends ImageView {

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	private int marginTop = 0;
	private float lastX, lastY, lastDist;
	private int mode = 0; // 0 无 1 拖动 2 缩放

	public ManualRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ImageView uses the matrix passed to setImageMatrix only when the scale type is MATRIX.
		setScaleType(ScaleType.MATRIX);
	}

	public void setBitmapMarginTop(int top) {
		marginTop = top;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		// Width is 0 before the first layout, so in that case placement waits for onSizeChanged.
		if (getWidth() > 0) centerCorpBitmap();
	}

	public Bitmap getImageBitmap() {
		return mBitmap;
	}

	/** 图片长边放进裁剪区时的缩放比 */
	public float getImageScale() {
		if (mBitmap == null || getWidth() == 0) return 1;
		// Example: a view 1080 wide and a 2000x1000 bitmap give 1080/2000 = 0.54, so the whole
		// bitmap fits inside the square.
		return getWidth() * 1.0f / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
	}

	public boolean isImageAnimating() {
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBitmap != null) centerCorpBitmap();
	}

	/** 短边铺满裁剪区 */
	public void centerCorpBitmap() {
		// Scaling by the shorter side makes the bitmap cover the square. Example: a view 1080 wide
		// and a 2000x1000 bitmap give 1.08, so the bitmap becomes 2160x1080 and 540 px hang off
		// each side.
		fit(getWidth() * 1.0f / Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
	}

	/** 长边放进裁剪区 */
	public void centerInsideBitmap() {
		fit(getImageScale());
	}

	private void fit(float scale) {
		if (mBitmap == null) return;
		mMatrix.setScale(scale, scale);
		// Vertical centring is measured within the square that starts at marginTop, not within the
		// full view height.
		mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
				marginTop + (getWidth() - mBitmap.getHeight() * scale) / 2);
		setImageMatrix(mMatrix);
	}

	/** 绕裁剪区中心右转90度 */
	public void rotateRight90() {
		if (mBitmap == null) return;
		mMatrix.postRotate(90, getWidth() / 2.0f, marginTop + getWidth() / 2.0f);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mode = 1;
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Every extra finger resets the pinch baseline to the distance between pointers 0
				// and 1.
				mode = 2;
				lastDist = distance(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == 1) {
					mMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				} else if (mode == 2 && event.getPointerCount() >= 2 && lastDist > 0) {
					float dist = distance(event);
					// Scale pivots on the midpoint of the first two pointers, and each move
					// applies only the ratio since the previous event.
					mMatrix.postScale(dist / lastDist, dist / lastDist, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					lastDist = dist;
				}
				setImageMatrix(mMatrix);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = 0;
				break;
		}
		// Once a bitmap is set, every event is consumed, so the rest of the gesture keeps arriving
		// here.
		return true;
	}

	private float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
