/*
 * Clips everything the image view draws to a rounded rectangle that covers the whole view, and
 * recomputes the corner radius from the current size on every draw.
 */
package com.evlevel.fanspiedemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角 ImageView：内容裁成圆角矩形（半径为短边的十分之一）
 */
public class RoundImageView extends ImageView {

	private final Path mClip = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 300 by 200 view gets radius 20, and a zero-sized view gets 0.
		float radius = Math.min(getWidth(), getHeight()) / 10f;
		mClip.reset();
		mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
