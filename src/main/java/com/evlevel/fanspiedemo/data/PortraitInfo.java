/*
 * Two distinct JPEG file names with no directory, so callers supply the folder.
 */
package com.evlevel.fanspiedemo.data;

public class PortraitInfo {
	/**
	 * 头像文件名称
	 * */
	public static final String PORTRAIT_FILE_NAME="portrait.jpg";
	/**
	 * 用户个人头像裁剪存放的临时位置
	 * */
	public static final String PORTRAIT_TEMP_FILE_NAME="temp_portrait.jpg";
}
