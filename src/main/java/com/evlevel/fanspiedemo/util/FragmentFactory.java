/*
 * Holds one lookup, getInstanceByIndex, which returns null for every index.
 */
package com.evlevel.fanspiedemo.util;

import android.app.Fragment;

/**
 * desc: 提供获取Fragment的方法
 */

@Deprecated
public class FragmentFactory {

	//取指定的index
	public static Fragment getInstanceByIndex(int index) {
		return null;
	}
}
