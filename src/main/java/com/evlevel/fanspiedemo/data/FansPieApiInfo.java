/*
 * Holds the server endpoint addresses the app requests, as public static final String constants
 * with no methods and no instance state. Each value except AppDownUrl is a path starting with
 * /app/ and carries no scheme or host. Some names share one path, such as the keyword-list pair
 * and the sticker-record pair, so editing one of them moves it away from its partner. As
 * compile-time String constants they are copied into the classes that use them, so a changed value
 * takes effect only once those classes are recompiled.
 */
package com.evlevel.fanspiedemo.data;

/**
 * Declares only static constants, so an instance would carry no state and none is needed to read
 * them.
 */
public class FansPieApiInfo {
	/**
	 * The only absolute URL here, with its own scheme and host, pointing at an .apk file; joining
	 * it to a base host the way the /app/ paths are joined would produce a broken address.
	 */
	public static final String AppDownUrl = "http://cdn.example/app/app.apk";
	/**
	 * 获取描画游记详情信息的接口
	 */
	public static final String SHOW_ARTICLE_URL = "/app/show_article";
	public static final String SHOW_GROUP_URL = "/app/show_group";
	public static final String SHOW_GROUP_ATTR_URL = "/app/show_group_attr";
	public static final String POST_FEEDBACK_URL = "/app/post_feedback";

	/** 首页desc Topic信息 **/
	public static final String TOPIC_INFO = "/app/show_theme";

	/** 获取表情标签名 */
	public static final String GET_EXP_INFO_URL = "/app/get_exp_info";

	/** 评论点赞*/
	public static final String ADD_COMMENT_LIKE = "/app/add_comment_like";

	/**
	 * The banner list sits under list_recommend_banner, beside list_recommend_article used by
	 * HOME_PAGE_AMAZING_ARTICLES_GET; clicks go to a separate path, tj_recommend_banner, held by
	 * COUNT_HTML5_ACTIVES_CLICK.
	 */
	public static final String HOME_PAGE_AMAZING_BANNER_GET = "/app/list_recommend_banner";

	/**
	 * 开启APP换一换image */
	public static final String GET_START_NOTICE_ACTION = "/app/get_notice";

	/** 首页推荐 */
	public static final String HOME_PAGE_AMAZING_ARTICLES_GET = "/app/list_recommend_article";

	/** 首页我的朋友圈 */
	public static final String HOME_PAGE_FRIEND_ARTICLES_GET = "/app/list_friend_article";

	/** 官方话题 */
	public static final String HOME_PAGE_TOPIC_ARTICLES_GET = "/app/list_theme_main";

	/** 话题首页表情列表 */
	public static final String GET_TOPIC_TOP_EXPRESSIONS_CAT = "/app/list_theme_exp_cat";

	/** 话题首页获取话题游记列表 */
	public static final String TOPIC_LIST_ARTICLE = "/app/list_theme_article";

	/**
	 * Topic constants in this class point at theme paths on the server (show_theme,
	 * list_theme_main, search_theme), so match server routes by path rather than by constant name.
	 */
	public static final String TOPIC_SEARCH_ARTICLES_GET = "/app/search_theme";

	/** 游记详情 */
	public static final String ARTICLE_DETAIL_INFO = "/app/show_article_detail";
	/** 表情详情 */
	public static final String GET_EXP_DETAIL_INFO = "/app/show_expression";
	/** 个人表情详情 */
	public static final String USER_EXP_DETAIL_INFO = "/app/show_expression_used";

	/** 投稿 */
	public static final String PUBLISH_NINE_PICTURES = "/app/add_mult_article";

	/** 添加游记评论 **/
	public static final String NEW_ADD_ARTICLE_COMMENT = "/app/add_article_comment";

	/** 游记评论 **/
	public static final String ADD_COMMENT_URL = "/app/add_comment";

	/**
	 * The name speaks of a follow reason but the path is get_fans_content, which is distinct from
	 * get_fans and get_fans_cnt held by GET_MSG_FANS_LIST and GET_MSG_FANS_COUNT.
	 */
	public static final String GET_FOLLOW_REASON = "/app/get_fans_content";

	public static final String ADD_FRIEND_URL = "/app/add_friend";

	/**
	 * 游记，贴贴喜欢
	 *
	 */
	public static final String ADD_LIKE_URL = "/app/add_like";

	/**
	 * 游记，贴贴喜欢
	 *
	 */
	public static final String ADD_ARTICLE_LIKE = "/app/add_article_like";

	/**
	 * 游记，贴贴分享次数
	 *
	 */
	public static final String ADD_ARTICLE_SHARE = "/app/add_article_share";

	/**
	 * 游记，贴贴取消喜欢
	 *
	 */
	public static final String REMOVE_LIKE_URL = "/app/remove_like";

	/**
	 * 关注好友
	 *
	 */
	public static final String LIST_FRIENDS_M_URL = "/app/list_friends_m";

	/**
	 * 关注好友
	 *
	 */
	public static final String LIST_M_FRIENDS_URL = "/app/list_m_friends";

	/**
	 * The 2 suffix is part of the server path itself; list_singlepic2 and the other singlepic2
	 * paths are separate from any path without the suffix.
	 */
	public static final String LIST_SINGLEPIC2_URL = "/app/list_singlepic2";

	/**
	 * 游记使用的表情
	 *
	 */
	public static final String GET_ARTICLE_USE_EXPRESSIONS = "/app/list_article_exp";

	/**
	 * 表白单评论
	 *
	 */
	public static final String ADD_INTERACT_COMIC_COMMENT = "/app/add_interact_comic_comment";

	/*表白单点赞*/
	public static final String ADD_INTERACT_COMIC_LIKE = "/app/add_interact_comic_like";

	/**
	 * Top entries, the main list and banners for this collection are three separate paths on the
	 * manga stem: list_top_manga, list_manga and list_manga_banner.
	 */
	public static final String COLLECTION_INTERACTION_TOP = "/app/list_top_manga";
	/*表白单列表接口*/
	public static final String COLLECTION_INTERACTION_LIST = "/app/list_manga";
	public static final String COLLECTION_INTERACTION_BANNER = "/app/list_manga_banner";

	/**
	 * exp_mall_get_user_used_expressions
	 */
	public static final String EXP_MALL_GET_USER_EXP_NAMES = "/app/show_my_expression_kind";

	/**
	 * Expression-kind paths come as list_expression_kind, list_my_expression_kind,
	 * show_my_expression_kind and check_my_expression_kind; only the last three carry my_ in the
	 * path.
	 */
	public static final String EXP_MALL_GET_TITLES = "/app/list_expression_kind";

	public static final String EXP_MALL_GET_MINE_TITLES = "/app/list_my_expression_kind";

	public static final String LIST_KEYWORD_ARTICLE = "/app/list_keyword_article";

	public static final String EXP_MALL_GET_LIST_EXPRESSION_CAT= "/app/list_expression_cat";

	public static final String EXP_MALL_CHECK_USER_EXP_KIND = "/app/check_my_expression_kind";

	/**
	 * set_my_expression_cat and list_my_expression_cat share the my_expression_cat stem; the
	 * constant LIST_MY_EXP_CAT_ORDER mentions order, but its path does not.
	 */
	public static final String SET_MY_EXP_CAT = "/app/set_my_expression_cat";

	public static final String LIST_MY_EXP_CAT_ORDER = "/app/list_my_expression_cat";


	/**
	 * 我的表白单设置浏览权限
	 *
	 */
	public static final String CHANGE_MY_INTERACT_COMIC_PERMISSION = "/app/change_interact_comic_singlepic_privilege";


	/**
	 * 我的表白单列表
	 *
	 */
	public static final String GET_INTERACT_COMIC_LIST = "/app/list_interact_comic_singlepic";

	/**
	 * 我的表白评论列表
	 *
	 */
	public static final String GET_INTERACT_COMIC_COMMENTS = "/app/list_interact_comic_comment";


	/**
	 * 删除我的表白
	 *
	 */
	public static final String DELETE_MY_INTERACT_COMIC = "/app/drop_my_interact_comic_singlepic";

	/**
	 * 发布表白
	 *
	 */
	public static final String PUBLISH_INTERACT_COMIC = "/app/add_interact_comic_singlepic";

	public static final String CHECK_INTERACTION_COMIC = "/app/check_interact_comic";

	/**
	 * 响应的表白单举报
	 *
	 */
	public static final String PROSECUTE_INTERACT_COMIC_USER_OR_ARTICLE = "/app/report_user_interact_comic";

	/**
	 * 删除我的贴贴
	 *
	 */
	public static final String DEL_MY_ARTICLE = "/app/drop_my_article";

	/**
	 * 举报用户或者帖子
	 *
	 */
	public static final String PROSECUTE_USER_OR_ARTICLE= "/app/report_user";

	/**
	 * 设置贴贴的游记可见性
	 *
	 */
	public static final String SET_ARTICLE_PRIVILEGE = "/app/set_article_privilege";

	/**
	 * chg_singlepic2_privilege and drop_my_singlepic2 are the singlepic2 paths standing beside
	 * set_article_privilege and drop_my_article above.
	 */
	public static final String CHG_SINGLEPIC2_PRIVILEGE_URL= "/app/chg_singlepic2_privilege";

	public static final String FILTER_PIC_URL= "/app/filter_pic";

	public static final String DROP_MY_SINGLEPIC2_URL= "/app/drop_my_singlepic2";

	/**
	 * Registration uses several separate paths in this class: register here, register_phone below
	 * and finalize_register further down.
	 */
	public static final String REGISTER_URL= "/app/register";

	/**
	 * Android and iOS version checks use separate paths, and CHECK_APP_UPDATE below is a third
	 * path, check_update.
	 */
	public static final String CHECK_VERSION_ANDROID_URL = "/app/check_version_android";

	public static final String CHECK_VERSION_IOS_URL = "/app/check_version_ios";

	public static final String CHECK_APP_UPDATE = "/app/check_update";

	public static final String GET_EXP_LIST_URL = "/app/get_exp_list";

	public static final String LIST_EXP_CAT_BANNER_URL = "/app/list_exp_cat_banner";

	public static final String FIND_USER_BY_PHONE = "/app/find_user_by_phone";

	/**
	 * list_featured_group and list_featured_group2 are different endpoints, so the two constants
	 * cannot stand in for each other.
	 */
	public static final String LIST_FEATURED_GROUP_URL = "/app/list_featured_group";

	public static final String LIST_FEATURED_GROUP2_URL = "/app/list_featured_group2";

	/**
	 * The COUNT_ constants from here to COUNT_GAME_BANNER each point at their own posting path:
	 * save_article_record, tj_recommend_banner, post_sticker_record,
	 * post_interact_comic_click_record and enter_game_banner.
	 */
	public static final String COUNT_SAVE_LOCAL_RECORD = "/app/save_article_record";


	public static final String COUNT_HTML5_ACTIVES_CLICK = "/app/tj_recommend_banner";

	/**
	 * Holds the same string as EXP_STICKER_RECORD below, so both names reach
	 * /app/post_sticker_record; editing only one of them would split them onto different paths.
	 */
	public static final String COUNT_TIETIE_USE_EXP = "/app/post_sticker_record";

	public static final String COUNT_INTERACTION_COMIC_CLICK = "/app/post_interact_comic_click_record";

	public static final String EXP_STICKER_RECORD = "/app/post_sticker_record";


	public static final String COUNT_GAME_BANNER = "/app/enter_game_banner";


	/**
	 * 游戏列表
	 * */
	public static final String GET_GAME_LIST ="/app/game_url";


	/**
	 * Captcha, phone binding, password reset and phone registration each have a path of their own
	 * here: check_captcha, bind_phone, reset_password, register_phone and captcha.
	 */
	public static final String CHECK_CAPTCHA= "/app/check_captcha";
	public static final String BIND_PHONE= "/app/bind_phone";


	public static final String RESET_PASSWORD = "/app/reset_password";

	public static final String REGISTER_PHONE= "/app/register_phone";


	public static final String PREVIEW_EXP_URL = "/app/preview_exp";

	public static final String CAPTCHA= "/app/captcha";

	/*举报贴贴*/
	public static final String MANAGER_REPORT= "/app/coordinator_report";

	/*编辑贴贴推荐信*/
	public static final String MANAGER_RECOMMEND = "/app/coordinator_recommend";

	/**
	 * One of several singlepic2 theme lists, beside list_singlepic2_theme,
	 * list_singlepic2_theme_with_tag and list_singlepic2_theme_in_singlepic2, each a distinct
	 * path.
	 */
	public static final String PUBLISH_GET_THEME_LIST = "/app/list_singlepic2_theme_name";


	/**
	 * Shares its path with the deprecated GET_KEYWORD_LIST_URL further down.
	 */
	public static final String PUBLISH_GET_KEYWORD_LIST = "/app/get_keyword_list";

	/**
	 * The path is get_exp_keyword_list, a different endpoint from get_keyword_list just above,
	 * even though both names speak of a keyword list.
	 */
	public static final String PUBLISH_GET_DEFAULT_KEYWORD_LIST = "/app/get_exp_keyword_list";

	public static final String PUBLISH_GET_AT_FRIENDS_LIST = "/app/list_friend_when_post";


	/**
	 * Favourites use fav_article_batched for the batched request and fav_article for a single one,
	 * while FAV_GROUP_URL further down is a third path, fav_group.
	 */
	public static final String FAV_ARTICLE_BATCHED_URL = "/app/fav_article_batched";


	public static final String LIST_MY_ALBUM_URL = "/app/list_my_album";

	/*游记，贴贴收藏*/
	public static final String FAV_ARTICLE_URL = "/app/fav_article";


	public static final String DEL_USER_BLACKLIST= "/app/del_user_blacklist";


	/**
	 * User blacklist paths are add_user_blacklist and del_user_blacklist, with list_user_blacklist
	 * near the end of the class; add_article_blacklist below works on articles instead.
	 */
	public static final String ADD_USER_BLACKLIST= "/app/add_user_blacklist";


	public static final String ADD_ARTICLE_BLACKLIST= "/app/add_article_blacklist";

	public static final String GET_NEW_EXP_INFO_URL = "/app/show_expression_cat";

	public static final String POST_HYBRID_URL = "/app/post_hybrid";

	public static final String LIST_REC_ALBUM_URL = "/app/list_rec_album";

	public static final String GEN_HTML_URL = "/app/gen_html";

	public static final String SHOW_ARTICLE_GROUP_URL = "/app/show_article_group";

	public static final String POST_SHARE_RECORD_URL ="/app/post_share_record";

	/**
	 * signal_article_retweet and signal_group_retweet are parallel paths for articles and for
	 * groups, and POST_SHARE_RECORD_URL just above is a separate path.
	 */
	public static final String SIGNAL_ARTICLE_RETWEET_URL = "/app/signal_article_retweet";


	public static final String SIGNAL_GROUP_RETWEET_URL = "/app/signal_group_retweet";

	public static final String FAV_GROUP_URL = "/app/fav_group";

	public static final String LIST_REC_ARTICLE_URL ="/app/list_rec_article";

	public static final String POST_ALBUM_URL ="/app/post_album";

	public static final String LIST_MY_ARTICLE_URL ="/app/list_my_article";

	public static final String LIST_ARTICLE_URL ="/app/list_article";


	public static final String MODIFY_ALBUM_URL = "/app/modify_album";

	public static final String GET_MSG_FANS_LIST = "/app/get_fans";

	public static final String GET_MSG_FANS_COUNT = "/app/get_fans_cnt";

	public static final String LIST_REC_GROUP_URL ="/app/list_rec_group";

	/**
	 * 根据标签请求主题列表
	 * */
	public static final String LIST_SINGLEPIC2_THEME_WITH_TAG_URL ="/app/list_singlepic2_theme_with_tag";

	public static final String GET_CURRENT_USER_INFO_URL ="/app/get_current_user_info";

	/**
	 * 获取和我相关的人数和信件数
	 * */
	public static final String GET_MESSAGE_COUNT ="/app/get_message_cnt";

	/**
	 * 获取和我相关的信件记录
	 * */
	public static final String GET_MESSAGE_LIST ="/app/get_message";

	/**
	 * Callers of this deprecated constant can move to PUBLISH_GET_KEYWORD_LIST, which holds the
	 * same string, without changing the request.
	 */
	@Deprecated
	public static final String GET_KEYWORD_LIST_URL = "/app/get_keyword_list";

	public static final String GET_ARTICLE_COUNT_BY_AUTHOR_URL ="/app/get_article_count_by_author";

	/**
	 * The non-deprecated LIST_MY_FAV_ARTICLE_URL just below uses another path,
	 * list_my_fav_article, so swapping this constant for it changes which endpoint is called.
	 */
	@Deprecated
	public static final String LIST_ALL_MY_FAV_ARTICLE_SIMPLE_URL = "/app/list_all_my_fav_article_simple";

	public static final String LIST_MY_FAV_ARTICLE_URL = "/app/list_my_fav_article";

	public static final String LIST_FEATURED_ARTICLE_URL ="/app/list_featured_article";

	public static final String CHANGE_AVATAR_URL ="/app/change_avatar";

	/**
	 * User-centre data spreads over list_user_article, show_user_center_info and
	 * list_user_center_interact_comic here, plus get_usercenter_info and list_usercenter_pic,
	 * which spell usercenter without the underscore.
	 */
	public static final String USER_CENTER_LIST_ARTICLE = "/app/list_user_article";

	public static final String USER_CENTER_INFO = "/app/show_user_center_info";

	public static final String USER_CENTER_INTERACTION_LIST= "/app/list_user_center_interact_comic";

	/**
	 * get the theme list of singlepic2
	 *
	 */
	public static final String LIST_SINGLEPIC2_THEME_URL = "/app/list_singlepic2_theme";

	public static final String SHOW_SINGLEPIC2_THEME_URL = "/app/show_singlepic2_theme";

	/**
	 * uplaod my singlepic url of singlepic2
	 *
	 */
	public static final String POST_SINGLEPIC2_URL = "/app/post_singlepic2";

	/**
	 * post_singlepic, without the 2 suffix, is a separate path from POST_SINGLEPIC2_URL above.
	 */
	public static final String POST_SINGLEPIC_URL = "/app/post_singlepic";

	/**
	 * The name speaks of a used-expression list, but the path is list_exp_cat_in_singlepic2.
	 */
	public static final String GET_USE_EXP_LIST_URL = "/app/list_exp_cat_in_singlepic2";

	public static final String LIST_SINGLEPIC2_TO_INTEREST_URL = "/app/list_singlepic2_to_interest";

	/**
	 * get the usercenter picture url of singlepic2
	 *
	 */
	public static final String LIST_USERCENTER_PIC_URL = "/app/list_usercenter_pic";

	public static final String LIST_GROUP_URL = "/app/list_group";

	public static final String GET_CONFIG_URL = "/app/get_config";

	/**
	 *  show_vote
	 *
	 */
	public static final String SHOW_USER_VOTE_URL = "/app/show_user_vote";

	/**
	 * get_category_list
	 *
	 */
	@Deprecated
	public static final String GET_CATEGORY_LIST_URL = "/app/get_category_list";

	/**
	 * logout
	 *
	 */
	public static final String LOGOUT_URL = "/app/logout";

	/**
	 * set_user_article_emoticon
	 *
	 */
	public static final String SET_USER_ARTICLE_EMOTICON_URL = "/app/set_user_article_emoticon";

	/**
	 * download exporession categories url
	 *
	 */
	public static final String DOWNLOAD_EXP_CAT_URL = "/app/download_exp_cat";

	/**
	 * get the exporession data of sticker template
	 *
	 */
	public static final String GET_STC_TEMPLATE_LIST_URL = "/app/get_stc_template_list";

	/**
	 * join_singlepic2_theme_url
	 *
	 */
	public static final String JOIN_SINGLEPIC2_THEME_URL = "/app/join_singlepic2_theme";

	/**
	 * quit_singlepic2_theme_url
	 *
	 */
	public static final String QUIT_SINGLEPIC2_THEME_URL = "/app/quit_singlepic2_theme";

	public static final String LIST_ARTICLE_BY_AUTHOR_URL = "/app/list_article_by_author";

	public static final String UPLOAD_AVATAR = "/app/upload_avatar";

	public static final String FINALIZE_REGISTER_URL = "/app/finalize_register";

	/**
	 *登陆 for ag
	 */
	public static final String LOGIN_AG_URL = "/app/login_ag";

	/**
	 * 登陆
	 */
	public static final String LOGIN_URL = "/app/login";

	/**
	 * 登陆 for 匿名用户
	 */
	public static final String LOGIN_ANONYMOUS_URL = "/app/login_anonymous";
	/**
	 * 登陆
	 */
	public static final String LOGIN_PROVIDER_URL = "/app/login_provider";
	/**
	 * 获取用户属性
	 */
	public static final String GET_USERCENTER_INFO_URL = "/app/get_usercenter_info";
	public static final String LIST_SINGLEPIC2_THEME_IN_SINGLEPIC2_URL = "/app/list_singlepic2_theme_in_singlepic2";
	/**
	 * 贴盒获取banner
	 */
	public static final String LIST_SINGLEPIC2_BANNER_URL = "/app/list_singlepic2_banner";
	/**
	 * 贴盒获取banner
	 */
	public static final String LIST_SINGLEPIC2_THEME_BANNER_URL = "/app/list_singlepic2_theme_banner";

	/**
	 * 检查登陆
	 */
	public static final String CHECK_LOGIN_URL = "/app/check_login";
	/**
	 * APP入口banner点击统计
	 */
	public static final String ENTER_THEME_BANNER_URL = "/app/enter_theme_banner";
	/**
	 * 检查个人信息
	 */
	public static final String CHECK_INFO_URL = "/app/check_info";
	/**
	 * 修改用户个人信息
	 * **/
	public static final String MODIFY_USER_INFO_URL = "/app/modify_user_info";
	public static final String LIST_FRAME_URL = "/app/list_frame";
	/**
	 * 请求贴贴点赞列表
	 * **/
	public static final String GET_LIKE_LIST="/app/show_like_person";

	public static final String CHECK_PROGRESS_URL = "/app/check_progress";

	/**
	 * 获取投票主题列表
	 */
	public static final String VOTE_THEME_LIST_URL = "/app/vote_theme_list";


	/**
	 * 上传习惯
	 */
	public static final String POST_EXP_RECORD_URL = "/app/post_exp_record";
	/**
	 * 上传习惯
	 */
	public static final String POST_EXP_CAT_RECORD_URL = "/app/post_exp_cat_record";
	/**
	 * 话题管理员接口
	 */
	public static final String LIST_THEME_ADMIN = "/app/list_theme_admin";
	/**
	 * Unlike LIST_THEME_ADMIN, which sits directly under /app/, the add and delete paths sit under
	 * /app/admin/, so they differ in prefix as well as in verb.
	 */
	public static final String DEL_THEME_ADMIN = "/app/admin/del_theme_admin";
	public static final String ADD_THEME_ADMIN = "/app/admin/add_theme_admin";
	/**
	 *黑名单
	 * */
	public static final String LIST_USER_BLACKLIST = "/app/list_user_blacklist";
	/**
	 * The only path in this class under /app/internal/.
	 */
	public static final String INTERNAL_LIST_USER_INFO_URL = "/app/internal/list_user_info";

}
