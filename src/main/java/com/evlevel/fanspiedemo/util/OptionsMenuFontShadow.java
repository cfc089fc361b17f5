package com.evlevel.fanspiedemo.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 给 ActionBar 标题和选项菜单文字加阴影
 */
public class OptionsMenuFontShadow {

	private final Activity mActivity;

	public OptionsMenuFontShadow(Activity activity) {
		mActivity = activity;
	}

	private static void applyShadow(TextView textView) {
		textView.setShadowLayer(1f, 0.5f, 0.5f, 0x88000000);
	}

	/** 标题阴影 */
	public void setActionBarTitleShadow() {
		int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		View title = id == 0 ? null : mActivity.getWindow().getDecorView().findViewById(id);
		if (title instanceof TextView) {
			applyShadow((TextView) title);
		}
	}

	/** 菜单项视图创建时加上阴影；一个 inflater 只能设一次 factory */
	public void addOptionsMenuHackerInflaterFactory() {
		final LayoutInflater inflater = mActivity.getLayoutInflater();
		if (inflater.getFactory() != null) {
			return;
		}
		inflater.setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (!name.endsWith("MenuItemView")) {
					return null;
				}
				try {
					View view = inflater.createView(name, null, attrs);
					if (view instanceof TextView) {
						applyShadow((TextView) view);
					}
					return view;
				} catch (Exception e) {
					return null;
				}
			}
		});
	}
}
