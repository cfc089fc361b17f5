/*
 * Static helpers for display metrics, the external-storage root, fixed size values, placeholder
 * drawables, the OpenGL ES texture limit and per-index folder paths. The display methods share the
 * static dm field and reassign it from the given context's resources on each call. getScreenWidth
 * relies on getDisplayMetricsDensity refreshing dm before it reads widthPixels. isHdScreen chains
 * getScreenWidth with getScreenOverWidth, and getImageZoomWidth scales getScreenWidthPx.
 */
package com.evlevel.fanspiedemo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.evlevel.fanspiedemo.app.R;

import java.io.File;

/**
 * 一些基础的属性比如SD卡路径，屏幕宽度高度
 *
 */
public class Base {



	/**
	 * Shared by every metric method and replaced on each call, so its contents always come from
	 * the most recent context passed in.
	 */
	private static DisplayMetrics dm = new DisplayMetrics();



	/**
	 * 获取屏幕宽度
	 * @return 返回dp值
	 */
	public static int getScreenWidth(Context mContext) {
		float density = getDisplayMetricsDensity(mContext);
		// Converts pixels to dp, with +0.5 and the int cast rounding to nearest; e.g. 1080 px at
		// density 2.625 gives 411.43, then 411 dp.
		return (int) (dm.widthPixels / density + 0.5f);
	}
	/**
	 * 获取屏幕密度
	 * @param context
	 * @return
	 */
	public static float getDisplayMetricsDensity(Context context) {
		dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * 因为屏幕的尺寸是不断变化的，所取的值应该以一个跟大的值为标准
	 * @return  600  标准值
	 */
	public static int getScreenOverWidth() {
		return 600;
	}

	/**
	 * 获取屏幕宽度像素
	 * @param mContext 上下文
	 * @return 屏幕宽度像素值
	 */
	public static int getScreenWidthPx(Context mContext) {
		dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 * @param mContext 上下文
	 * @return 屏幕高度像素值
	 */
	public static int getScreenHeightPx(Context mContext) {
		dm = mContext.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 获取sd卡根路径
	 * @param
	 * @return
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
		}
		// An unmounted card leaves sdDir null, so the caller gets an empty string rather than
		// null.
		return sdDir != null ? sdDir.toString() : "";

	}

	/**
	 * 获得一个的宽度占比的像素数
	 * @param context
	 * @param scale
	 * @return
	 */
	public static int getImageZoomWidth(Context context,float scale) {
		int screenWidthPx = getScreenWidthPx(context);
		// Scales the pixel width by a fraction; e.g. 1080 px × 0.5 rounds to 540.
		return Math.round(screenWidthPx*scale);
	}

	/**
	 * 约定图片WaterFall 展示方式需要被压缩的维度
	 * @return 
	 */
	public static int getEditPhotoZoomWidth() {
		return 1200;
	}

	/**
	 * 约定图片Photo展示方式需要被压缩的维度
	 * @return
	 */
	public static int getPhotoZoomWidth() {
		return 800;
	}


	/**
	 * 创建界面里面的模块标题独立成一个区块
	 * @return
	 */
	public static int getCreationAndPreviewDataInfo() {
		return 200;
	}

	/**
	 * 用于裁剪的界面大小
	 * @return
	 */
	public static int cropPortraitSize() {
		return 750;
	}

	/**
	 * 获取数据加载的目标url
	 * @return
	 */
	public static String getRootUrl(){
		return "http://app.appserver.example";
	}

	public static String getGameRootUrl(){
		return "http://appserver.example/game";
	}


	public static Drawable getDefaultImageDrawable() {
		// Each call creates a new, fully transparent ColorDrawable.
		return new ColorDrawable(Color.parseColor("#00000000"));
	}

	public static Drawable getDefaultImageDrawable(Context context) {
		return new ColorDrawable(Color.parseColor("#00000000"));
	}


	/**
	 * 加载时显示的图片
	 * @param context
	 * @return
	 */
	public static Drawable getLoadingDefaultImageDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.img_loading);
	}
	/**
	 * 获取GL支持的最大纹理尺寸
	 * @return
	 */
	public static int getMaxTextureSize(){
		int[] maxTextureSize = new int[1];
		// Gives a meaningful value only when the calling thread has a current OpenGL ES context.
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		return maxTextureSize[0];
	}

	/**
	 * Maps an index to a path that starts with a slash and has no trailing slash; indices 0 to 12
	 * pick fixed folders, and any other value, negative ones included, falls to /y7d/other.
	 */
	public static String  downloadDir(int path){
		String downFilePath = "";
		switch (path){
			case 0:
				downFilePath="/y7d";
				break;
			case 1:
				downFilePath="/y7d/shentucao";
				break;
			case 2:
				downFilePath="/y7d/profile";
				break;
			case 3:
				downFilePath="/y7d/image";
				break;
			case 4:
				downFilePath="/y7d/puzzle";
				break;
			case 5:
				downFilePath="/y7d/expPics";
				break;
			case 6:
				downFilePath="/y7d/expZips";
				break;
			case 7:
				downFilePath="/Pictures/y7d";
				break;
			case 8:
				downFilePath="/y7d/apk";
				break;
			case 9:
				downFilePath="/y7d/frame";
				break;
			case 10:
				downFilePath="/y7d/frame/thumb";
				break;
			case 11:
				downFilePath="/y7d/expCache";
				break;
			case 12:
				downFilePath="/y7d/expImages";
				break;
			default:
				downFilePath="/y7d/other";
				break;
		}
		return downFilePath;
	}

	public static boolean isHdScreen(Context context) {
		int screenWidth = getScreenWidth(context);
		// True only when the dp width is strictly above 600; e.g. 411 dp gives false.
		return screenWidth > getScreenOverWidth();
	}



	public static Drawable getActionBarDrawable(Context context) {
			return context.getResources().getDrawable(R.drawable.shape_normal_actionbar);

	}

	public static float getFloatTwoDecimal(float oriFloat) {
		// Truncates toward zero rather than rounding; e.g. 2.999 becomes 299.9, then 299, then
		// 2.99, and -1.239 becomes -1.23.
		return (int) (oriFloat * 100) / 100F;
	}

	public static int getBannerPadding(Context context) {
		// Converts a fixed 40 dp into pixels for the current screen through Helper.dip2px.
		return Helper.dip2px(context,40f);
	}
}
