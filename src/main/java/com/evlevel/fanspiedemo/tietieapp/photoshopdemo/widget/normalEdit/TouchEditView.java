/*
 * An EditText drawn in a font loaded from the app's assets, whose touch handling can be switched
 * off. While disabled, touches are not consumed and pass to the parent view, which decides when
 * editing begins.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 可控制是否响应触摸的EditText
 *
 */
public class TouchEditView extends EditText
{
	
	private Context mContext;
	
	private FrameLayout.LayoutParams mParams;
	
	private int startPhotoY;
	private int statusBarHeight;
	private float x_down = 0;
	private float y_down = 0;
	
	/**
	 * Starts true; the parent layout switches it off and on between taps and drags.
	 */
	private boolean touchEnabled = true;
	
	public TouchEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public TouchEditView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		
		init(context);
	}

	public TouchEditView(Context context) {
		super(context);
		
		init(context);
	}
	
	/**
	 * 初始化
	 */
	private void init(Context context){
		// 上下文
		mContext = context;
		
		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZKATJW.TTF");
		this.setTypeface(typeface);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// The short-circuit skips EditText handling entirely when disabled, so focus and cursor do
		// not react to the touch.
		return touchEnabled&&super.onTouchEvent(event);	
	}
	
	public void setTouchEnable(boolean enable)
	{
		touchEnabled = enable;
	}
}
