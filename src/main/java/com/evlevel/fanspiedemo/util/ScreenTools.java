package com.evlevel.fanspiedemo.util;

import android.content.Context;

/**
 * 屏幕尺寸与 dp 换算
 */
public class ScreenTools {

	private static ScreenTools mScreenTools;
	private Context mContext;

	private ScreenTools(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ScreenTools instance(Context context) {
		if (mScreenTools == null) {
			mScreenTools = new ScreenTools(context);
		}
		return mScreenTools;
	}

	/** 屏幕宽度（像素） */
	public int getScreenWidth() {
		return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public int dip2px(float dipValue) {
		return (int) (dipValue * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
