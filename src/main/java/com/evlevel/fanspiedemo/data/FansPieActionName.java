/*
 * Gathers the action strings that one part of the app sends and another listens for. They cover
 * refreshing several screens, two share actions, adding a bitmap to a frame, and a Weixin login.
 */
package com.evlevel.fanspiedemo.data;

/**
 * Actions match by exact text, so sender and receiver must use the same constant and no two may
 * share a value. All sit under the com.evlevel.fanspiedemo.app. prefix.
 */
public class FansPieActionName {

	public final static String HOME_REFRESH = "com.evlevel.fanspiedemo.app.HomeRefresh";
	public final static String EXP_MALL_ADD_BITMAP_TO_FRAME = "com.evlevel.fanspiedemo.app.ExpMall_AddBitmap";
	public final static String PERSON_REFRESH = "com.evlevel.fanspiedemo.app.PersonRefresh";
	/**
	 * Suffix style varies across entries (HomeRefresh, expdetail_person, slidingmenu.nickname), so
	 * copy a suffix exactly rather than retyping it from the constant's name.
	 */
	public final static String EXP_DETAIL_PERSON_REFRESH = "com.evlevel.fanspiedemo.app.expdetail_person";
	public final static String EXP_MALL_REFRESH_MY_EXP = "com.evlevel.fanspiedemo.app.ExpMall_RefreshMyExp";
	public final static String EXP_MALL_REFRESH_MY_HISTORY = "com.evlevel.fanspiedemo.app.ExpMall_RefreshMyHistory";
	public final static String EXP_MALL_REFRESH_MINE_PAGE_KIND = "com.evlevel.fanspiedemo.app.ExpMall_RefreshMyPageKind";
	public final static String INTERACT_COMIC_REFRESH_DETAIL_PAGE = "com.evlevel.fanspiedemo.app.InteractComic_RefreshDetailPage";
	public final static String INTERACT_COMIC_REFRESH_SHOW_PAGE = "com.evlevel.fanspiedemo.app.InteractComic_RefreshShowPage";
	public final static String SLIDING_MENU_NICKNAME_REFRESH = "com.evlevel.fanspiedemo.app.slidingmenu.nickname";
	public final static String SHARE_ACTION = "com.evlevel.fanspiedemo.app.share";
	/**
	 * A different string from SHARE_ACTION, so a listener for one never gets the other.
	 */
	public final static String INTERACTION_SHARE_ACTION = "com.evlevel.fanspiedemo.app.interaction_share";
	public final static String AMAZING_REFRESH = "com.evlevel.fanspiedemo.app.AmazingRefresh";
	public final static String LIKE_DETAIL_REFRESH = "com.evlevel.fanspiedemo.app.likeDetail";
	public final static String LOGIN_WEIXIN = "com.evlevel.fanspiedemo.app.wxlogin";
}
