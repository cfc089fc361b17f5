/*
 * Defines numeric ids for content categories and screens, most paired with a display-name string,
 * plus two ordered arrays of names. The ids fall into bands: negatives, 11–18, 50–54, 73–85 and
 * 101–109. Nothing links an id to its name except the shared constant prefix, and nothing checks
 * that ids are unique, so a new id has to be compared by hand against every value here.
 */
package com.evlevel.fanspiedemo.data;

public class CategoryInfo {
	/** 其中107是商城之意 **/
	public final static int CATEGORY_75 = 75;
	public final static String CATEGORY_75_NAME = "贴贴";
	public final static int CATEGORY_80 = 80;
	public final static int CATEGORY_79 = 79;
	public final static String CATEGORY_79_NAME = "神吐槽";
	public final static int CATEGORY_73 = 73;
	public final static String CATEGORY_73_NAME = "话题";
	public final static int CATEGORY_74 = 74;
	public final static int CATEGORY_76 = 76;
	public final static String CATEGORY_76_NAME = "最新漫画";

	/**
	 * Ids -1 to -8 are the negative band; each negative value is used once.
	 */
	public final static int CATEGORY_ALL = -2;
	public final static int CATEGORY_MINE = -1;
	public final static String CATEGORY_MINE_ARTICLE_NAME = "我的漫画";
	public final static String CATEGORY_MINE_NAME = "我的元气弹";
	public final static int CATEGORY_TOP_TOPIC = 102;
	public final static int CATEGORY_HOT = 101;
	public final static String CATEGORY_HOT_NAME = "热门";
	/**
	 * Same text as CATEGORY_73_NAME, so a name alone can't tell these two ids apart.
	 */
	public final static String CATEGORY_TOP_TOPIC_NAME = "话题";
	public final static int CATEGORY_REPORT = -3;
	/**
	 * Same text as the last entry of both arrays at the end of this class.
	 */
	public final static String CATEGORY_REPORT_NAME = "联系我们";
	public final static int CATEGORY_SEARCH = -4;
	public final static String CATEGORY_SEARCH_NAME = "心情阅读";
	public final static int CATEGORY_MY_FAV = -5;
	public final static String CATEGORY_MY_FAV_NAME = "我的收藏";
	public final static int CATEGORY_SERIAL = -6;
	public final static String CATEGORY_SERIAL_NAME = "火热连载";
	public final static int CATEGORY_GAME = -7;
	public final static String CATEGORY_GAME_NAME = "元气游戏";
	public final static int CATEGORY_AMAZING = 103;

	public final static String CATEGORY_AMAZING_NAME = "精选";
	public final static int CATEGORY_FRIENDS = 104;
	public final static String CATEGORY_FRIENDS_NAME = "关注";
	public final static int CATEGORY_COLLECTION = 105;
	public final static String CATEGORY_COLLECTION_NAME = "发现";
	public final static int CATEGORY_EM_MAIN = 50;
	public final static int CATEGORY_EM_CREATION = 51;
	public final static int CATEGORY_EM_MALL = 107;
	public final static String CATEGORY_EM_MALL_NAME = "商城";

	public final static int CATEGORY_INTERACT_COMIC_MINE = 52;
	public final static String CATEGORY_INTERACT_COMIC_MINE_NAME = "我的";
	public final static int CATEGORY_INTERACT_COMIC_ALL = 53;
	public final static String CATEGORY_INTERACT_COMIC_ALL_NAME = "所有";
	public final static int CATEGORY_INTERACT_COMIC_SOMEONE = 54;

	public final static int CATEGORY_EM_MINE = 106;
	/**
	 * Same text as CATEGORY_INTERACT_COMIC_MINE_NAME.
	 */
	public final static String CATEGORY_EM_MINE_NAME = "我的";

	public final static int CATEGORY_MESSAGE = 109;
	public final static String CATEGORY_MESSAGE_NAME = "消息";

	/**
	 * Like CATEGORY_74, CATEGORY_80, CATEGORY_83–85 and CATEGORY_INTERACT_COMIC_SOMEONE, this id
	 * and those from 13 to 18 below have no name constant.
	 */
	public final static int CATEGORY_TT_DETAIL = 108;
	public static final int CATEGORY_FANS = 13;
	public static final int CATEGORY_FOLLOWS = 14;
	public static final int CATEGORY_SHOW_DIY = 15;
	public static final int CATEGORY_HOME_SHOW_DIY = 16;
	public static final int CATEGORY_LiKE_DETAIL = 17;
	public static final int CATEGORY_EXP_DETAIL_TOP = 18;
	public final static int CATEGORY_83 = 83;
	public final static int CATEGORY_84 = 84;
	public final static int CATEGORY_85 = 85;
	/**
	 * The deprecated ids 77, 78, 81 and 82 still hold their values, so reusing any of them for a
	 * new category would make it equal to one of these.
	 */
	@Deprecated
	public final static int CATEGORY_78 = 78;
	@Deprecated
	public final static int CATEGORY_81 = 81;
	@Deprecated
	public final static int CATEGORY_82 = 82;
	@Deprecated
	public final static int CATEGORY_77 = 77;
	
	public final static String CATEGORY_MINE_DIY_NAME = "我的贴贴";
	public final static int CATEGORY_MINE_DIY = 12;
	public final static String CATEGORY_VOTE_NAME = "话题投票";
	public final static int CATEGORY_MINE_SERIAL = 11;
	public final static String CATEGORY_MINE_SERIAL_NAME = "我的连载";

	public final static String CATEGORY_SQUARE_NAME = "漫画单";
	public final static int CATEGORY_SQUARE = -8;

	/**
	 * Holds the entries of category in the same order but without its fourth, so from that point
	 * the indices are one lower: index 3 here matches index 4 in category. Neither array is final,
	 * so either can be reassigned.
	 */
	public static String[] category_except_amazingshit = { "原创漫馆", "个人专栏", "原创", "新闻", "周边", "联系我们" };
	/**
	 * Seven names; the last one matches CATEGORY_REPORT_NAME.
	 */
	public static String[] category = { "原创漫馆", "个人专栏", "原创", "吐槽", "新闻", "周边", "联系我们" };
}
