package com.evlevel.fanspiedemo.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 渐变标题栏：给标题栏视图换上渐变用的背景（单独一份，改透明度不影响别处）
 */
public class FadingActionBarHelper {

	public FadingActionBarHelper(View actionBar, Drawable background) {
		actionBar.setBackground(background.mutate());
	}
}
