/*
 * Defines integer type codes for articles, comments, collections and banners, plus nested groups
 * for DIY privacy and friendship states. The codes are separate number spaces, not one enum, so a
 * value means something only in the context that reads it.
 */
package com.evlevel.fanspiedemo.data;

public class ArticleTypeInfo {
	public static final int columnArticle = 0;
	public static final int ncTalk = 1;
	public static final int textAndPhoto = 2;
	public static final int serial = 3;
	public static final int diy = 4;
	public static final int diy_banner = -1;
	/**
	 * Comment codes overlap article codes: comment equals textAndPhoto (2), god_comment equals
	 * serial (3), comment_title equals diy (4), and hot_comment equals topic (5), so never compare
	 * across the two groups.
	 */
	public static final int comment = 2;
	public static final int god_comment = 3;
	public static final int comment_title = 4;
	public static final int hot_comment = 5;
	public static final int topic = 5;
	public static final int collection = 6;
	public static final int INTERESTING_BANNER = 7;
	public static final int tencent_game = 8;
	public static final int recommend_person = 9;
	public static final int amaze_interaction = 10;
	public static final int topic_head = -2;
	/**
	 * COLLECTION_BANNER and tt_diy are both 1, the same value as ncTalk.
	 */
	public static final int COLLECTION_BANNER = 1;
	public static final int COLLECTION_LIST = 2;
	public static final int tt_diy = 1;

	public class DiyPrivilege {
		public static final int diy_public = 0;
		public static final int diy_friends = 1;
		public static final int diy_private = 2;
	}
	/**
	 * Four states from 0 to 3; friend (3) is numerically my_fans | my_follows (1 | 2).
	 */
	public class Friendship{
		public static final int stranger = 0;
		public static final int my_fans = 1;
		public static final int my_follows = 2;
		public static final int friend = 3;
	}
}
