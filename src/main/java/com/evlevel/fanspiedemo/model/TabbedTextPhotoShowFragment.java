/*
 * Shows one article as a page of the host FansPieTabbedShowActivity's pager, together with its
 * author, comments, tags, like and favourite state and an emotion rating row. onCreate reads the
 * page arguments, and init binds the views and listeners, then starts ArticleShowTask only when
 * this page is the pager's current one. The task's background half parses the server JSON into a
 * HashMap and fills author fields, then posts message 0 so the handler builds the author row.
 * onPostExecute builds the text and image blocks, up to five comments, the tags and the counts,
 * then loads the rating icons and builds the rating row. Like, favourite, comment, share and
 * over-scroll callbacks update shared fields such as like_count, isFav, direction and
 * totalDistance, and hand page moves to the host activity.
 */
package com.evlevel.fanspiedemo.model;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.FansPieArticleCommentActivity;
import com.evlevel.fanspiedemo.app.FansPieListArticlesByTagActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieRegisterDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieShowAllCommentsActivity;
import com.evlevel.fanspiedemo.app.FansPieShowAuthorAllArticlesActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.app.wxapi.WBShareActivity;
import com.evlevel.fanspiedemo.app.wxapi.WXEntryActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ParentActivityTypeInfo;
import com.evlevel.fanspiedemo.data.RatingInfo;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.data.TagsInfo;
import com.evlevel.fanspiedemo.data.TextPhotoArticleInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.FavSerialTask;
import com.evlevel.fanspiedemo.task.GetAddLikeTask;
import com.evlevel.fanspiedemo.task.GetGetWorksCountTask;
import com.evlevel.fanspiedemo.task.GetLoginAsVisitorTask;
import com.evlevel.fanspiedemo.task.GetRemoveLikeTask;
import com.evlevel.fanspiedemo.task.InitRateIconAndLabelTask;
import com.evlevel.fanspiedemo.task.RateArticleTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.ExtendedScrollView;
import com.gif.show.imageviewex.ImageViewNext;
import com.zalratec.load.PicShownInSeqUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TabbedTextPhotoShowFragment extends Fragment implements
		ShowFragment, ExtendedScrollView.OverScrollListener,
		ExtendedScrollView.OverScrollTinyListener,
		RatingInfo.SetClickableHelper, ShowFragmentNew {
	/**
	 * DOWN and UP record which edge the last over-scroll pulled. scrollDistance sets direction to
	 * one of them, and scrollLoosen uses it to choose the header or footer fade-out. direction
	 * starts at 0, so a scrollLoosen call before any pull animates nothing.
	 */
	private static final int DOWN = 1;

	/**
	 * Appended to Base.getRootUrl() for the GET request in ArticleShowTask; the JSON request body
	 * is URI-encoded into the value query parameter.
	 */
	private static final String SHOW_ARTICLE_URL = "/app/show_article";

	private static final int UP = 2;

	/**
	 * First image view created while building the article content, returned by getIv.
	 * onActivityCreated resets it to null before init, and the content builder assigns it only
	 * while it is still null.
	 */
	private ImageView iv;

	/**
	 * Set only by dealWithLeftGesture, so toCommentActivity plays the slide-in transition for a
	 * gesture opening and then clears the flag; other openings get the default transition.
	 */
	private boolean isNeedAnim = false;

	private Context mContext;

	private View rootView;

	private FansPieTabbedShowActivity activity;

	private LinearLayout article_show_content;

	private LinearLayout article_show_comment_Linear;

	private TextView article_show_title;

	private TextView article_show_date;

	private TextView article_show_author;

	private TextView article_show_comment_count;

	private TextView article_show_like_count;

	private TextView article_show_read_count;

	private TextView article_show_like_count_right;

	private TextView article_show_fav_count;

	private TextView article_show_fav_count_right;

	private RelativeLayout float_menu;

	private AutomaticWrapLayout article_show_tag_Layout;

	private View line_after_tag_layout;

	private ExtendedScrollView scrollView;

	private PicShownInSeqUtil picShownInSeqUtil;

	private ImageView show_fav_button;

	private ImageView show_fav_button_right;

	private ImageView show_like_button;

	private ImageView show_like_button_right;

	private ImageView text_photo_add_comment;

	private ImageView text_photo_add_comment_right;

	private TextView show_comment_count;

	private TextView show_comment_count_right;

	private TextView show_all_articles_count;

	private TextView tv_show_author_article;

	/**
	 * Stays null until the article load starts. startArticleShowTask uses null to avoid a second
	 * load, and cancelArticleShowTask cancels it only while it is RUNNING.
	 */
	private ArticleShowTask articleShowTask;

	/**
	 * Index of this page in the host's pager, from the "position" argument. It is compared with
	 * activity.getViewPagerCurrentPos() so that only the visible page loads at init and redraws
	 * the like icon, and 0 makes the header hint say this is the first article.
	 */
	private int position = 0;

	private int articleID = 0;

	private boolean isLike;

	/**
	 * True when the screen width is greater than Base.getScreenOverWidth(). It selects the
	 * right-hand float menu, the 100dp rating margins and the right-aligned comment time.
	 */
	private boolean isHd;

	private MyApplication myApplication;

	private int like_count;

	private int comment_count;

	/**
	 * Favourite state as 0 or 1. A favourite click flips it before FavSerialTask runs and flips it
	 * back if the server answers false. onPostExecute sets it from has_faved.
	 */
	private int isFav = 0;

	/**
	 * Result handler for GetAddLikeTask. On success it sets isLike, adds one to like_count, writes
	 * the count to both like labels and redraws both buttons; on failure it clears isLike and
	 * subtracts one. Example: like_count 7 and success gives 8 on both labels and the pressed
	 * icon.
	 */
	private GetAddLikeTask.OnResponseListener mAddLikeResponseListener = new GetAddLikeTask.OnResponseListener() {

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> response) {

		}

		@Override
		public void OnError(String errorMsg) {

		}

		@Override
		public void OnChangeToIsLike(boolean isSucceeded, int position) {
			if (isSucceeded) {
				isLike = true;
				like_count++;
				article_show_like_count.setText(String.valueOf(like_count));
				article_show_like_count_right.setText(String
						.valueOf(like_count));
				refreshIsLikeIcon();

				// Like events go to both analytics agents only on the success branch.
				TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
				MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");
			} else {
				isLike = false;
				like_count--;
				article_show_like_count.setText(String.valueOf(like_count));
				article_show_like_count_right.setText(String
						.valueOf(like_count));
				refreshIsLikeIcon();
			}
		}
	};

	/**
	 * Result handler for GetRemoveLikeTask. Its branches match the add-like handler: success sets
	 * isLike and adds one to like_count, failure clears isLike and subtracts one. Both branches
	 * write both labels and call refreshIsLikeIcon.
	 */
	private GetRemoveLikeTask.OnResponseListener mRemoveLikeResponseListener = new GetRemoveLikeTask.OnResponseListener() {

		@Override
		public void OnResponse(ArrayList<CategoryDataInfo> response) {

		}

		@Override
		public void OnError(String errorMsg) {

		}

		@Override
		public void OnChangeToIsLike(boolean isSucceeded) {
			if (isSucceeded) {
				isLike = true;
				like_count++;
				article_show_like_count.setText(String.valueOf(like_count));
				article_show_like_count_right.setText(String
						.valueOf(like_count));
				refreshIsLikeIcon();
			} else {
				isLike = false;
				like_count--;
				article_show_like_count.setText(String.valueOf(like_count));
				article_show_like_count_right.setText(String
						.valueOf(like_count));
				refreshIsLikeIcon();
			}
		}
	};

	/**
	 * Shows the author's article count in parentheses, for example 12 becomes "(12)". A response
	 * of -1 blanks the label. Errors leave whatever text was there.
	 */
	private GetGetWorksCountTask.OnResponseListener mGetWorksCountResponseListener = new GetGetWorksCountTask.OnResponseListener() {

		@Override
		public void OnResponse(Integer response) {
			if (response == -1) {
				show_all_articles_count.setText("");
			} else {
				show_all_articles_count.setText("(" + response + ")");
			}
		}

		@Override
		public void OnError(String errorMsg) {

		}
	};

	/**
	 * author, datetime, author_gender, author_rank and author_avatar are written by
	 * ArticleShowTask.doInBackground and read by initAuthorInfo when the handler receives message
	 * 0. author is also the query for the works count and the extra for the author's article list.
	 */
	private String author = "";

	private String datetime = "";

	private int author_gender = 0;

	private int author_rank = 0;

	private String author_avatar = "";

	private TextView next_article_text_view;

	private View next_article_relative_layout;

	private View line_after_next_article;

	/**
	 * Number of image frames added so far. Each frame is tagged with the current value before it
	 * is incremented, and the final total goes to picShownInSeqUtil.setCount.
	 */
	private int imageCount;

	private String nextArticleTitle;

	private LinearLayout ll_share;

	private LinearLayout ll_share_right;

	/**
	 * From the "isLast" argument. When true, the footer always shows the already-last text instead
	 * of the next-title hint or the release hint.
	 */
	private boolean isLast = false;

	private String article_title;

	/**
	 * Over-scroll distance as kept by scrollDistance: values within plus or minus the trigger
	 * height are stored as they are, and larger ones are stored as the positive trigger height.
	 * The reset fades use its magnitude for their duration.
	 */
	private int totalDistance;

	private int direction;

	/**
	 * Text of the first type-0 block of the article, kept only while still null. Both share
	 * methods send it as the content, so it is null for an article without text blocks.
	 */
	private String content;

	private String mCoverUrl;

	private LinearLayout rating_linear_layout;

	/**
	 * Server emoticon_id, or -1 when it is null. initRateRelatedThings passes emotionId - 1, so id
	 * 3 becomes index 2, id 0 becomes -1 (not rated) and a null id becomes -2 (no rating row).
	 */
	private int emotionId;

	/**
	 * One vote count per emotion, in the same order as the icon and label lists; an empty array
	 * when the server sends none.
	 */
	private JSONArray jsonEmotionCountList;

	/**
	 * Highest vote count among the emotions. getVirtualRatingCount rounds it up, and the result is
	 * the shared maximum that scales every rating item.
	 */
	private int ratingMaxCount;

	private ArrayList emotionIconArrayList;

	private ArrayList emotionLabelArrayList;

	/**
	 * Once hasRated is true, every rating click is ignored; ratedIndex is the 0-based index of the
	 * user's choice.
	 */
	private boolean hasRated;

	private int ratedIndex;

	private InitRateIconAndLabelTask initRateIconAndLabelTask;

	private ArrayList<RatingInfo> ratingInfoList = new ArrayList<>();

	/**
	 * One hidden "+1" overlay per rating item, added in the same order as ratingInfoList, so index
	 * finalI selects the clicked item's overlay.
	 */
	private ArrayList<ImageView> plusOneImageViewList = new ArrayList<>();

	/**
	 * Set through setClickable from RatingInfo. While false, clicks on all rating items are
	 * ignored.
	 */
	private boolean rating_linear_layout_item_clickable = true;

	/**
	 * Value -1 changes this page to a banner page: the author row click does nothing, the
	 * over-scroll hints are skipped, and diyBannerShow turns the author row into a join entry.
	 */
	private int banner_type;

	private RelativeLayout show_author_all_articles;

	private ImageView show_author_img;

	private LinearLayout article_show_author_rank_linear;

	private LinearLayout article_show_author_ico_linear;

	private ImageView article_show_portrait_view;

	private String lastArticleTitle;

	private Drawable mDefaultDrawable;

	/**
	 * Built lazily on the first successful favourite response, holding serial_id, and reused for
	 * every later favourite event of this fragment.
	 */
	private HashMap<String, String> mapForUmengEvent = null;

	/**
	 * Casts the host to FansPieTabbedShowActivity, whose pager, share, title and navigation
	 * methods the fragment calls. Attaching to any other activity throws ClassCastException.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FansPieTabbedShowActivity) activity;
	}

	/**
	 * Reads the page arguments. Carriage returns and newlines are stripped from nextArticleTitle
	 * so it fits on one line in the next-article row and the footer hint. Without a bundle every
	 * field keeps its default, and a missing "nextArticleTitle" stays null.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();

		if (bundle != null) {
			banner_type = bundle.getInt("banner_type");
			position = bundle.getInt("position");
			articleID = bundle.getInt("id");
			isLast = bundle.getBoolean("isLast");
			lastArticleTitle = bundle.getString("lastArticleTitle");
			nextArticleTitle = bundle.getString("nextArticleTitle");
			if (nextArticleTitle != null) {
				nextArticleTitle = nextArticleTitle.replaceAll("\\r", "")
						.replaceAll("\\n", "");
			}
		}

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and the same rootView is returned on later calls, so the
		// views looked up in init stay the ones on screen.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tabbed_text_photo_show_fragment,
					container, false);
		}

		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mContext = getActivity();

		// myApplication is set by init, so init runs at most once per fragment instance. A second
		// onActivityCreated keeps the existing views, listeners and loaded content.
		if (myApplication == null) {
			iv = null;

			content = null;

			init();
		}
	}

	/**
	 * Binds the views and installs every click listener, then starts the article load if this page
	 * is the pager's current one. It needs rootView from onCreateView and mContext from
	 * onActivityCreated, so it must run after both.
	 */
	private void init() {

		myApplication = (MyApplication) getActivity().getApplication();

		CheckApplication checkApplication = new CheckApplication(mContext);
		// Hands the application's isNormal flag to CheckApplication.restartApp before any view is
		// set up.
		checkApplication.restartApp(myApplication.isNormal());

		mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

		// 图片顺序载入类
		picShownInSeqUtil = new PicShownInSeqUtil(mContext);
		// The loader is given myGetNextShownIndexImplementation, which picks the lowest image
		// index that is neither shown nor recorded, so images load in article order.
		picShownInSeqUtil
				.setmGetNextShownIndexImplementation(myGetNextShownIndexImplementation);

		// serial_id comes from the host activity's intent extra "article_id", not from the
		// fragment arguments. Only the favourite requests use it; loading, likes, comments and
		// ratings use articleID.
		Bundle bundle = getActivity().getIntent().getExtras();
		mCoverUrl = null;
		if (bundle != null) {
			serial_id = bundle.getInt("article_id");
		}

		isHd = Base.getScreenWidth(mContext) > Base.getScreenOverWidth();

		// Only one float menu is made visible, the right-hand one on wide screens. The listeners
		// below are still installed on both the left and the right copies of each button.
		if (isHd) {
			float_menu = (RelativeLayout) rootView
					.findViewById(R.id.float_menu_right);
			float_menu.setVisibility(View.VISIBLE);
		} else {
			float_menu = (RelativeLayout) rootView.findViewById(R.id.float_menu);
			float_menu.setVisibility(View.VISIBLE);
		}

		rating_linear_layout = (LinearLayout) rootView
				.findViewById(R.id.rating_linear_layout);

		article_show_title = (TextView) rootView
				.findViewById(R.id.article_show_title);
		article_show_date = (TextView) rootView
				.findViewById(R.id.article_show_date);
		article_show_author = (TextView) rootView
				.findViewById(R.id.article_show_author);
		article_show_comment_count = (TextView) rootView
				.findViewById(R.id.article_show_comment_count);
		article_show_like_count = (TextView) rootView
				.findViewById(R.id.article_show_like_count);
		article_show_like_count_right = (TextView) rootView
				.findViewById(R.id.article_show_like_count_right);

		article_show_fav_count = (TextView) rootView
				.findViewById(R.id.article_show_fav_count);
		article_show_fav_count_right = (TextView) rootView
				.findViewById(R.id.article_show_fav_count_right);
		article_show_read_count = (TextView) rootView
				.findViewById(R.id.article_show_read_count);
		article_show_content = (LinearLayout) rootView
				.findViewById(R.id.article_show_content);
		article_show_comment_Linear = (LinearLayout) rootView
				.findViewById(R.id.article_show_comment_Linear);
		article_show_tag_Layout = (AutomaticWrapLayout) rootView
				.findViewById(R.id.article_show_tag_Layout);
		line_after_tag_layout = rootView
				.findViewById(R.id.line_after_tag_layout);

		text_photo_add_comment = (ImageView) rootView
				.findViewById(R.id.text_photo_add_comment);

		text_photo_add_comment_right = (ImageView) rootView
				.findViewById(R.id.text_photo_add_comment_right);

		ll_share = (LinearLayout) rootView.findViewById(R.id.ll_share);

		ll_share_right = (LinearLayout) rootView
				.findViewById(R.id.ll_share_right);

		article_show_portrait_view = (ImageView) rootView
				.findViewById(R.id.article_show_portrait);

		article_show_author_ico_linear = (LinearLayout) rootView
				.findViewById(R.id.article_show_author_ico_linear);

		article_show_author_rank_linear = (LinearLayout) rootView
				.findViewById(R.id.article_show_author_rank_linear);

		show_comment_count = (TextView) rootView
				.findViewById(R.id.show_comment_count);

		show_comment_count_right = (TextView) rootView
				.findViewById(R.id.show_comment_count_right);

		show_all_articles_count = (TextView) rootView
				.findViewById(R.id.show_all_articles_count);

		show_like_button = (ImageView) rootView
				.findViewById(R.id.show_like_button);

		show_like_button_right = (ImageView) rootView
				.findViewById(R.id.show_like_button_right);

		show_fav_button = (ImageView) rootView.findViewById(R.id.show_fav_button);

		show_fav_button_right = (ImageView) rootView
				.findViewById(R.id.show_fav_button_right);

		scrollView = (ExtendedScrollView) rootView
				.findViewById(R.id.tabbed_scroll_view);

		show_author_img = (ImageView) rootView.findViewById(R.id.show_author_img);
		tv_show_author_article = (TextView) rootView
				.findViewById(R.id.tv_show_author_article);

		show_author_all_articles = (RelativeLayout) rootView
				.findViewById(R.id.show_author_all_articles);

		// Opening the author's article list needs a network connection and is skipped on banner
		// pages. It passes the author name, which stays an empty string until the article has
		// loaded.
		show_author_all_articles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Helper.checkConnection(mContext)) {
					Toast.makeText(mContext,
							mContext.getString(R.string.noNetwork),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (banner_type != -1) {
					Intent intent = new Intent(mContext,
							FansPieShowAuthorAllArticlesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("author", author);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});

		ll_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.deal_with_umeng_share();
			}
		});
		ll_share_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.deal_with_umeng_share();
			}
		});

		// Logged-out users get a toast and the login screen. Otherwise
		// show_like_button_real_onClick only adds a like when isLike is false, so tapping an
		// article that is already liked does nothing.
		show_like_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					Toast.makeText(mContext,
							getResources().getString(R.string.first_to_login),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,
							FansPieLoginActivity.class);
					startActivity(intent);
				} else {
					show_like_button_real_onClick();
				}
			}
		});

		show_like_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					Toast.makeText(mContext,
							getResources().getString(R.string.first_to_login),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext,
							FansPieLoginActivity.class);
					startActivity(intent);
				} else {
					show_like_button_real_onClick();
				}
			}
		});

		// Only a logged-in, non-visitor user can toggle the favourite. isFav is flipped before the
		// request so FavSerialTask receives the wanted state; for example isFav 0 sends 1.
		// Everyone else gets a toast and the login screen.
		show_fav_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (myApplication.isLogin() && !myApplication.isVisitor()) {

					switch (isFav) {
					case 0:
						isFav = 1;
						break;
					case 1:
						isFav = 0;
						break;
					}

					FavSerialTask favSerialTask = new FavSerialTask(mContext,
							serial_id, isFav);
					favSerialTask
							.setOnResponseListener(new FavSerialTask.OnResponseListener() {

								@Override
								public void OnResponse(Boolean result) {
									// The response works on copies of the "my_fav" and
									// "my_fav_push_enable" string sets from the "user_info"
									// preferences, because sets returned by getStringSet must not
									// be changed in place. When no push-enable set is stored, it
									// starts from the favourite set.
									SharedPreferences sharedPreferences = mContext
											.getSharedPreferences("user_info",
													Context.MODE_PRIVATE);
									HashSet<String> myFavSet = new HashSet<String>(sharedPreferences
											.getStringSet("my_fav",
													new HashSet<String>()));
									HashSet<String> myFavPushEnableSet = new HashSet<String>(sharedPreferences
											.getStringSet(
													"my_fav_push_enable",
													myFavSet));
									// On success only this left button's icon changes. serial_id
									// is added to or removed from both sets, the analytics event
									// is sent, and HomeMineTextPhotoFragment.instance, when
									// present, is told that its data changed.
									if (result) {
										if (mapForUmengEvent == null) {
											mapForUmengEvent = new HashMap<String, String>();
											mapForUmengEvent
													.put("serial_id",
															String.valueOf(serial_id));
										}
										if (isFav == 1) {
											show_fav_button
													.setImageDrawable(mContext
															.getResources()
															.getDrawable(
																	R.drawable.faved_icon));
											Toast.makeText(mContext, "收藏成功",
													Toast.LENGTH_SHORT).show();
											myFavSet.add(String
													.valueOf(serial_id));
											myFavPushEnableSet.add(String
													.valueOf(serial_id));
											MobclickAgent.onEvent(mContext,
													"EVENT_USER_FAV",
													mapForUmengEvent);
										} else if (isFav == 0) {
											show_fav_button
													.setImageDrawable(mContext
															.getResources()
															.getDrawable(
																	R.drawable.fav_icon));
											Toast.makeText(mContext, "已取消收藏",
													Toast.LENGTH_SHORT).show();
											myFavSet.remove(String
													.valueOf(serial_id));
											myFavPushEnableSet.remove(String
													.valueOf(serial_id));
											MobclickAgent.onEvent(mContext,
													"EVENT_USER_CANCEL_FAV",
													mapForUmengEvent);
										}
										if (HomeMineTextPhotoFragment.instance != null) {
											HomeMineTextPhotoFragment.instance.setDataChanged(true);
										}
									} else {
										// A false result flips isFav back, so it again matches the
										// server; for example 1 returns to 0. Both sets are still
										// written below, unchanged.
										switch (isFav) {
										case 0: {
											isFav = 1;
											break;
										}
										case 1: {
											isFav = 0;
											break;
										}
										}
									}
									// Both sets are written with commit, which writes
									// synchronously on the UI thread; the push-enable set is
									// written first.
									sharedPreferences
											.edit()
											.putStringSet("my_fav_push_enable",
													myFavPushEnableSet)
											.commit();
									sharedPreferences.edit()
											.putStringSet("my_fav", myFavSet)
											.commit();
								}

								@Override
								public void OnError(String errorMsg) {

								}
							});

					favSerialTask.taskExecute();
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.first_to_login), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(mContext,
							FansPieLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Same flow as the left favourite button, but the icon changed is show_fav_button_right's
		// and the instance told that its data changed is HomeMineFragment.instance.
		show_fav_button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (myApplication.isLogin() && !myApplication.isVisitor()) {

					switch (isFav) {
					case 0:
						isFav = 1;
						break;
					case 1:
						isFav = 0;
						break;
					}

					FavSerialTask favSerialTask = new FavSerialTask(mContext,
							serial_id, isFav);
					favSerialTask
							.setOnResponseListener(new FavSerialTask.OnResponseListener() {

								@Override
								public void OnResponse(Boolean result) {
									SharedPreferences sharedPreferences = mContext
											.getSharedPreferences("user_info",
													Context.MODE_PRIVATE);
									HashSet<String> myFavSet = new HashSet<String>(sharedPreferences
											.getStringSet("my_fav",
													new HashSet<String>()));
									HashSet<String> myFavPushEnableSet = new HashSet<String>(sharedPreferences
											.getStringSet(
													"my_fav_push_enable",
													myFavSet));
									if (result) {
										if (mapForUmengEvent == null) {
											mapForUmengEvent = new HashMap<String, String>();
											mapForUmengEvent
													.put("serial_id",
															String.valueOf(serial_id));
										}
										if (isFav == 1) {
											show_fav_button_right
													.setImageDrawable(mContext
															.getResources()
															.getDrawable(
																	R.drawable.faved_icon));
											Toast.makeText(mContext, "收藏成功",
													Toast.LENGTH_SHORT).show();
											myFavSet.add(String
													.valueOf(serial_id));
											myFavPushEnableSet.add(String
													.valueOf(serial_id));
											MobclickAgent.onEvent(mContext,
													"EVENT_USER_FAV",
													mapForUmengEvent);
										} else if (isFav == 0) {
											show_fav_button_right
													.setImageDrawable(mContext
															.getResources()
															.getDrawable(
																	R.drawable.fav_icon));
											Toast.makeText(mContext, "已取消收藏",
													Toast.LENGTH_SHORT).show();
											myFavSet.remove(String
													.valueOf(serial_id));
											myFavPushEnableSet.remove(String
													.valueOf(serial_id));
											MobclickAgent.onEvent(mContext,
													"EVENT_USER_CANCEL_FAV",
													mapForUmengEvent);
										}
										if (HomeMineFragment.instance != null) {
											HomeMineFragment.instance.setDataChanged(true);
										}
									} else {
										switch (isFav) {
										case 0: {
											isFav = 1;
											break;
										}
										case 1: {
											isFav = 0;
											break;
										}
										}
									}
									sharedPreferences
											.edit()
											.putStringSet("my_fav_push_enable",
													myFavPushEnableSet)
											.commit();
									sharedPreferences.edit()
											.putStringSet("my_fav", myFavSet)
											.commit();
								}

								@Override
								public void OnError(String errorMsg) {

								}
							});
					favSerialTask.taskExecute();
				} else {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.first_to_login), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(mContext,
							FansPieLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Only the page visible at init loads at once; other pages load when startArticleShowTask
		// is called later.
		if (position == activity.getViewPagerCurrentPos()) {
			startArticleShowTaskWithVisitorTrial();
		}

		// Logged-out users first try a visitor login; if that still leaves them logged out, they
		// get the login screen, otherwise the comment screen. Visitors go straight to commenting.
		// Registered users must have finished registration, or they are sent to the registration
		// details screen.
		text_photo_add_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!myApplication.isLogin()) {

					GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(
							mContext, myApplication);

					getLoginAsVisitorTask
							.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {

								@Override
								public void OnResponse() {
									if (!myApplication.isLogin()) {
										Toast.makeText(
												mContext,
												getResources().getString(
														R.string.first_to_login),
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(mContext,
												FansPieLoginActivity.class);
										startActivity(intent);
									} else {
										text_photo_add_comment_real_onClick();
									}
								}

								@Override
								public void OnError(String errorMsg) {

								}
							});

					getLoginAsVisitorTask.taskExecute();

				} else {
					if (myApplication.isVisitor()) {
						text_photo_add_comment_real_onClick();
					} else {
						if (!myApplication.isFinishedRegister()) {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.first_to_create_role),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext,
									FansPieRegisterDetailActivity.class);
							activity.startActivity(intent);
						} else {
							text_photo_add_comment_real_onClick();
						}
					}
				}
			}
		});

		// Same login, visitor and registration checks as the left comment button.
		text_photo_add_comment_right
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (!myApplication.isLogin()) {

							GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(
									mContext, myApplication);

							getLoginAsVisitorTask
									.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {

										@Override
										public void OnResponse() {
											if (!myApplication.isLogin()) {
												Toast.makeText(
														mContext,
														getResources()
																.getString(
																		R.string.first_to_login),
														Toast.LENGTH_SHORT)
														.show();
												Intent intent = new Intent(
														mContext,
														FansPieLoginActivity.class);
												startActivity(intent);
											} else {
												text_photo_add_comment_real_onClick();
											}
										}

										@Override
										public void OnError(String errorMsg) {

										}
									});

							getLoginAsVisitorTask.taskExecute();

						} else {
							if (myApplication.isVisitor()) {
								text_photo_add_comment_real_onClick();
							} else {
								if (!myApplication.isFinishedRegister()) {
									Toast.makeText(
											mContext,
											getResources()
													.getString(
															R.string.first_to_create_role),
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(mContext,
											FansPieRegisterDetailActivity.class);
									activity.startActivity(intent);
								} else {
									text_photo_add_comment_real_onClick();
								}
							}
						}

					}
				});

		next_article_text_view = (TextView) rootView
				.findViewById(R.id.next_article_textView);
		next_article_relative_layout = rootView
				.findViewById(R.id.next_article_relative_layout);

		line_after_next_article = rootView
				.findViewById(R.id.line_after_next_article);

		// The next-article row and its divider show only when the title is not empty. Tapping the
		// row asks the host to move to the next page, the same as pulling the footer past the
		// trigger.
		if (nextArticleTitle.equals("")) {
			next_article_relative_layout.setVisibility(View.GONE);
			line_after_next_article.setVisibility(View.GONE);
		} else {
			next_article_relative_layout.setVisibility(View.VISIBLE);
			line_after_next_article.setVisibility(View.VISIBLE);

			next_article_text_view.setText("下一篇：" + nextArticleTitle);

		}

		next_article_relative_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.scrollToNextPage();
					}
				});

		// mHeader and mFooter are the pull hints at the top and bottom. scrollDistance changes
		// their alpha and text, and the reset animations fade them out.
		mHeader = rootView.findViewById(R.id.header_layout);
		mFooter = rootView.findViewById(R.id.footer_layout);
		mHeaderText = (TextView) rootView.findViewById(R.id.header_text);
		mFooterText = (TextView) rootView.findViewById(R.id.footer_text);

		// The scroll view registers this fragment for both over-scroll callbacks and also receives
		// the fragment itself through setShowFragmentInstance.
		scrollView = (ExtendedScrollView) rootView
				.findViewById(R.id.tabbed_scroll_view);
		scrollView.setOverScrollListener(this);
		scrollView.setOverScrollTinyListener(this);
		scrollView.setShowFragmentInstance(this);

		// At this point direction is still 0, so this call starts no fade.
		scrollLoosen();
	}

	/**
	 * For banner_type -1, hides the rating row and the article count and turns the author row into
	 * a join entry with its own icon and label; other banner types are left unchanged.
	 */
	private void diyBannerShow() {
		if (banner_type == -1) {
			rating_linear_layout.setVisibility(View.GONE);
			show_author_img.setImageResource(R.drawable.home_topic_list_join_pink);
			tv_show_author_article.setText("我要参与");

			show_all_articles_count.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs after the rating icons and labels have loaded. It turns the 1-based emotionId into a
	 * 0-based index, builds the row when the rating list was filled, and hides the row otherwise.
	 */
	private void initRateRelatedThings() {
		boolean flag = initRatingInfoList(emotionId - 1, jsonEmotionCountList);
		if (flag) {
			initRatingLinearLayout();
		} else {
			rating_linear_layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Sets 100dp side margins on wide screens, 10dp otherwise, and a 5dp top margin. Each
	 * RatingInfo view is wrapped in a RelativeLayout with a hidden, centred "+1" image, and every
	 * wrapper gets weight 1.0 so the items share the row width equally.
	 */
	private void initRatingLinearLayout() {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int margin = 0;
		if (isHd) {
			margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					100, mContext.getResources().getDisplayMetrics());
		} else {
			margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					10, mContext.getResources().getDisplayMetrics());
		}
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources()
						.getDisplayMetrics());
		rating_linear_layout.setLayoutParams(layoutParams);

		for (int i = 0; i < ratingInfoList.size(); i++) {
			final RatingInfo ratingInfo = ratingInfoList.get(i);
			final View ratingInfoView = ratingInfo.getView();

			RelativeLayout view = new RelativeLayout(mContext);

			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ratingInfoView.setLayoutParams(layoutParams1);
			view.addView(ratingInfoView);

			final ImageView plusOneImageView = new ImageView(mContext);
			plusOneImageView.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.plus_one));
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
			plusOneImageView.setLayoutParams(layoutParams2);
			plusOneImageView.setVisibility(View.GONE);

			view.addView(plusOneImageView);
			plusOneImageViewList.add(plusOneImageView);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			view.setLayoutParams(lp);
			final int finalI = i;
			// The tag is the item's index, boxed as an Integer; the click handler compares it with
			// finalI using equals.
			ratingInfoView.setTag(i);
			ratingInfoView.setOnClickListener(new View.OnClickListener() {

				private RateArticleTask rateArticleTask;

				@Override
				public void onClick(View v) {
					// A click rates only when the items are clickable, nothing is rated yet and
					// the tag matches the item's index. The value sent is finalI + 1, so the first
					// item sends 1. The view changes only after the server returns true; null,
					// false or an error leaves it unchanged.
					if (rating_linear_layout_item_clickable
							&& v.getTag().equals(finalI) && !hasRated) {
						rateArticleTask = new RateArticleTask(mContext,
								articleID, finalI + 1);
						rateArticleTask
								.setOnResponseListener(new RateArticleTask.OnResponseListener() {
									@Override
									public void OnResponse(Boolean result) {
										if (result != null && result) {
											selected(ratingInfo);
											MobclickAgent.onEvent(mContext,
													"EVENT_USER_RATE_VIA_EMOTION");
										}
									}

									@Override
									public void OnError(String errorMsg) {

									}
								});
						rateArticleTask.taskExecute();
					}
				}

				// Undoes one vote on the item, unchecks it and rescales every item without playing
				// the "+1" animation.
				private void unselected(RatingInfo ratingInfo) {
					ratingInfo.minusOneInCount();
					ratingInfo.setChecked(false);
					updateCountAndView(false);
				}

				// Adds the vote, checks the item and rescales all items, then records hasRated and
				// ratedIndex, which blocks further rating clicks.
				private void selected(RatingInfo ratingInfo) {
					ratingInfo.addOneInCount();
					ratingInfo.setChecked(true);
					updateCountAndView(true);

					hasRated = true;
					ratedIndex = finalI;
				}

				// Recomputes the maximum from all counts, because one count has just changed, and
				// gives every item the same rounded maximum so their bars stay comparable.
				// Example: counts 3 and 9 with a vote on the second give 3 and 10, maximum 10,
				// rounded maximum 10.
				private void updateCountAndView(boolean selected) {

					ratingMaxCount = 0;
					for (int index = 0; index < ratingInfoList.size(); index++) {
						ratingMaxCount = Math.max(ratingMaxCount,
								ratingInfoList.get(index).getCount());
					}

					int virtualRatingMaxCount = getVirtualRatingCount();
					for (int index = 0; index < ratingInfoList.size(); index++) {
						RatingInfo ratingInfo = ratingInfoList.get(index);
						ratingInfo.setMaxCount(virtualRatingMaxCount);
					}

					// Each item redraws its view. When selected, the overlay used is always the
					// clicked item's one, chosen by finalI rather than index.
					for (int index = 0; index < ratingInfoList.size(); index++) {
						ratingInfoList.get(index).updateView();
						if (selected) {
							final ImageView plusOneImageView = plusOneImageViewList
									.get(finalI);
							plusOneImageView.setVisibility(View.VISIBLE);
							// The overlay moves 150 pixels up while fading from opaque to
							// transparent over one second, and is hidden again when the animation
							// ends.
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(
									0, 0, 0, -150);
							AlphaAnimation alphaAnimation = new AlphaAnimation(
									1, 0);
							animationSet.addAnimation(translateAnimation);
							animationSet.addAnimation(alphaAnimation);
							animationSet.setDuration(1000);
							animationSet
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {

										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											plusOneImageView
													.setVisibility(View.GONE);
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {

										}
									});
							plusOneImageView.startAnimation(animationSet);
						}
					}
				}

			});

			rating_linear_layout.addView(view);
		}
	}

	/**
	 * Returns false, so no rating row is built, when the index is -2 or there are no counts. A
	 * negative index means the user has not rated; otherwise the item at that index starts
	 * checked, for example emoticon_id 3 checks item 2. The icon and label lists must have at
	 * least as many entries as there are counts.
	 */
	private boolean initRatingInfoList(int emotionId,
			JSONArray jsonEmotionCountList) {

		if (emotionId == -2 || jsonEmotionCountList.length() == 0) {
			return false;
		}

		if (emotionId < 0) {
			hasRated = false;
		} else {
			hasRated = true;
			ratedIndex = emotionId;
		}

		try {
			for (int i = 0; i < jsonEmotionCountList.length(); i++) {
				int count = jsonEmotionCountList.getInt(i);
				// ratingMaxCount is only raised here, never reset, so it holds the largest count
				// seen.
				ratingMaxCount = Math.max(ratingMaxCount, count);

				RatingInfo ratingInfo = new RatingInfo(0, count,
						emotionIconArrayList.get(i),
						(String) emotionLabelArrayList.get(i), true, hasRated
								&& ratedIndex == i, mContext, this);
				ratingInfoList.add(ratingInfo);
			}

		} catch (JSONException e) {
			return false;
		}

		// Every item receives the same rounded maximum, as updateCountAndView does after a vote.
		int virtualRatingMaxCount = getVirtualRatingCount();
		for (int index = 0; index < ratingInfoList.size(); index++) {
			RatingInfo ratingInfo = ratingInfoList.get(index);
			ratingInfo.setMaxCount(virtualRatingMaxCount);
		}

		return true;
	}

	// Rounds the highest rating count up to the next multiple of ten
	private int getVirtualRatingCount() {
		// Example: 23 splits into 2 and 3, so the result is 30. 40 has last digit 0 and stays 40,
		// and 0 stays 0, so with no votes every item gets a maximum of 0.
		int withoutLastDigit = ratingMaxCount / 10;
		int lastDigit = ratingMaxCount % 10;

		if (lastDigit == 0) {
			return ratingMaxCount;
		} else {
			return (withoutLastDigit + 1) * 10;
		}
	}

	/**
	 * A logged-out user first gets a visitor login and the article is requested in its response.
	 * If that login fails, no task object is created, so a later startArticleShowTask call tries
	 * again. A logged-in user's load is posted 100 ms later and skipped if the host activity is
	 * finishing by then.
	 */
	private void startArticleShowTaskWithVisitorTrial() {

		if (!myApplication.isLogin()) {
			GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(
					mContext, myApplication);
			getLoginAsVisitorTask
					.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {
						@Override
						public void OnResponse() {
							articleShowTask = new ArticleShowTask(mContext,
									articleID);
							articleShowTask.execute();
						}

						@Override
						public void OnError(String errorMsg) {

						}
					});

			getLoginAsVisitorTask.taskExecute();
		} else {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!((Activity) mContext).isFinishing()) {
						articleShowTask = new ArticleShowTask(mContext,
								articleID);
						articleShowTask.execute();
					}
				}
			}, 100);
		}
	}

	/**
	 * Opens the comment editor with the article id and the text-photo parent flag, started through
	 * the host with request code 0 so that the result goes to the activity.
	 */
	private void text_photo_add_comment_real_onClick() {
		Intent intent = new Intent(mContext,
				FansPieArticleCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("article_id", articleID);
		bundle.putInt("parent_activity", ParentActivityTypeInfo.Text_Photo_Show_Flag);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
	}

	private void show_like_button_real_onClick() {
		if (!isLike) {
			startAddLikeTask();
		}
	}

	/**
	 * Runs from the handler on message 0 and fills the author row from the fields doInBackground
	 * wrote. Each call adds new icon views, so a second call would show them twice.
	 */
	private void initAuthorInfo() {
		article_show_author.setText(author);
		article_show_date.setText(Helper.handleDateTime(datetime));

		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setAdjustViewBounds(true);

		// All three gender branches use the same name colour and differ only in the icon.
		if (author_gender == 1) {
			article_show_author.setTextColor(mContext.getResources().getColor(
					R.color.gender_unkown_name_color));
			imageView.setImageResource(R.drawable.gender_male_ico);
			article_show_author_ico_linear.addView(imageView);
		} else if (author_gender == 2) {
			article_show_author.setTextColor(mContext.getResources().getColor(
					R.color.gender_unkown_name_color));
			imageView.setImageResource(R.drawable.gender_female_ico);
			article_show_author_ico_linear.addView(imageView);
		} else {
			article_show_author.setTextColor(mContext.getResources().getColor(
					R.color.gender_unkown_name_color));
			imageView.setImageResource(R.drawable.gender_unknow_ico);
			article_show_author_ico_linear.addView(imageView);
		}

		AuthorRankInfo authorRankInfo = new AuthorRankInfo();

		// The writer and painter rank icons are checked separately, so an author can get both.
		// Each icon is followed by a 2-pixel spacer.
		if (authorRankInfo.hasRankWriter(author_rank) != 0) {
			ImageView imageView_rank = new ImageView(mContext);
			imageView_rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView_rank.setAdjustViewBounds(true);
			imageView_rank.setImageResource(R.drawable.rank_writer);
			article_show_author_rank_linear.addView(imageView_rank);
			TextView textBlank = new TextView(mContext);
			textBlank.setWidth(2);
			article_show_author_rank_linear.addView(textBlank);
		}
		if (authorRankInfo.hasRankPainter(author_rank) != 0) {
			ImageView imageView_rank = new ImageView(mContext);
			imageView_rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView_rank.setAdjustViewBounds(true);
			imageView_rank.setImageResource(R.drawable.rank_painter);
			article_show_author_rank_linear.addView(imageView_rank);
			TextView textBlank = new TextView(mContext);
			textBlank.setWidth(2);
			article_show_author_rank_linear.addView(textBlank);
		}

		if (!author_avatar.startsWith("http://")) {
			int dipWidth = Math.round(Base.getScreenWidthPx(mContext) / 3F);
			ImageResizer mImageResizer = new ImageResizer(mContext, dipWidth);
			for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
				if (author_avatar.equals(String.valueOf(j))) {
					article_show_portrait_view
							.setImageBitmap(mImageResizer
									.decodeSampledBitmapFromResource(
											mContext.getResources(),
											AvatarInfo.avatar_list[j], dipWidth,
											dipWidth));
					break;
				}
			}
		} else {
			// The URL is set as the tag before ImageCacheManager loads the image, with the default
			// drawable used while loading and on error.
			article_show_portrait_view.setTag(author_avatar);
			ImageCacheManager.loadImage(
					author_avatar,
					ImageCacheManager.getImageListener(article_show_portrait_view,
							mDefaultDrawable, mDefaultDrawable, author_avatar));
		}

		// The works count is requested here because it needs author, which is known only after the
		// article has loaded.
		startGetWorksCountTask();
	}

	/**
	 * Cancels with interruption only while the task is running; a pending or finished task is left
	 * alone.
	 */
	public void cancelArticleShowTask() {
		if (articleShowTask != null
				&& articleShowTask.getStatus() == AsyncTask.Status.RUNNING) {
			articleShowTask.cancel(true);
		}
	}

	/**
	 * Opens the full comment list with the comments loaded so far. When none were loaded, an empty
	 * list is created and kept in the field, so listCommentsInfos is never null after this call.
	 */
	private void toCommentActivity() {
		Intent intent = new Intent(
				mContext,
				FansPieShowAllCommentsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("article_id", articleID);
		if (listCommentsInfos != null) {
			bundle.putSerializable("list", (Serializable) listCommentsInfos);
		} else {
			listCommentsInfos = new ArrayList<CommentsInfo>();
			bundle.putSerializable("list", (Serializable) listCommentsInfos);
		}
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 0);
		if (isNeedAnim) {
			activity.overridePendingTransition(
					R.anim.slide_in_right_750,
					R.anim.empty);
			isNeedAnim = false;
		}

	}

	/**
	 * Builds the comment-editor intent without starting it. Unlike
	 * text_photo_add_comment_real_onClick, it also carries the page position.
	 */
	public Intent dealWithActionComment() {
		Intent intent = new Intent(mContext,
				FansPieArticleCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putInt("article_id", articleID);
		bundle.putInt("parent_activity", ParentActivityTypeInfo.Text_Photo_Show_Flag);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * The right-hand button uses a tablet-specific pressed icon, while both buttons share the same
	 * normal icon.
	 */
	public void refreshIsLikeIcon() {
		if (isLike) {
			show_like_button.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.like_icon_press));
			show_like_button_right.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.like_icon_press_for_pad));
		} else {
			show_like_button.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.like_icon_nor));
			show_like_button_right.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.like_icon_nor));
		}

	}

	public void refreshIsFavIcon() {
	}

	/**
	 * Starts the load only when no task object exists yet, so calling it again after a load has
	 * begun does nothing.
	 */
	public void startArticleShowTask() {
		if (articleShowTask == null) {
			startArticleShowTaskWithVisitorTrial();
		}
	}

	public void updateActionBarTitle() {
		activity.setActionBarTitle("漫画");
	}

	@Override
	public void dealWithRightGesture() {
		// The flag is set on the host before finish.
		activity.setSlideOutRightFlag(true);
		activity.finish();
	}

	@Override
	public void dealWithLeftGesture() {
		// The left gesture opens the full comment list with the slide-in transition.
		isNeedAnim = true;
		toCommentActivity();
	}

	@Override
	public void scrollToTop() {
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Loads the article for one id. Any failure produces an empty HashMap, which onPostExecute
	 * treats as an error and answers by finishing the host. The progress dialog is shown from the
	 * constructor, so the task must be built on the UI thread, and it is dismissed only after the
	 * rating icons have been handled.
	 */
	private class ArticleShowTask extends AsyncTask<String, Integer, HashMap> {

		private ProgressDialog progressDialog;

		private Context mContext;

		private boolean isHd;

		private int article_id;

		public ArticleShowTask(Context context, int article_id) {
			this.mContext = context;
			this.article_id = article_id;

			// The dialog can be cancelled with back but not by touching outside it; cancelling it
			// sends a back key to the host.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("数据读取中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialogInterface) {

							// The host's onKeyDown is called with a null KeyEvent.
							activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					});

			// Same width test as the fragment's isHd. It chooses resolution 1 for normal screens
			// and 2 for wide ones in the request.
			isHd = Base.getScreenWidth(mContext) > Base.getScreenOverWidth();
		}

		/**
		 * Runs on a worker thread and writes fragment fields directly (listCommentsInfos, author,
		 * author_gender, author_rank, author_avatar, datetime, emotionId, jsonEmotionCountList).
		 * The handler and onPostExecute read them later on the UI thread.
		 */
		@Override
		protected HashMap doInBackground(String... params) {

			HashMap hashMap = new HashMap();

			TextPhotoArticleInfo textPhotoArticleInfo = new TextPhotoArticleInfo();

			listCommentsInfos = new ArrayList<CommentsInfo>();
			List<TagsInfo> listTagsInfos = new ArrayList<TagsInfo>();

			List<String> listKeyWordIDs = new ArrayList<String>();
			// Without a connection the request is skipped, and an empty map is returned after
			// message 0 has been posted.
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();

					jsonHttpBody.put("article_id", article_id);

					if (!isHd) {
						jsonHttpBody.put("resolution", 1);
					} else {
						jsonHttpBody.put("resolution", 2);
					}

					// The cookie from "login_info", when present, and the form content type are
					// set through the static HttpUtil.setHttpHead before the request.
					SharedPreferences localSharedPreferences = mContext
							.getSharedPreferences("login_info",
									Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString(
							"cookie", null);

					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}

					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");

					// Example: root URL + "/app/show_article?value=" + the encoded form of
					// {"article_id":42,"resolution":1}.
					String strResult = HttpUtil.getStringFromUrl(Base
							.getRootUrl()
							+ SHOW_ARTICLE_URL
							+ "?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");

					// This early return comes before the handler message, so a null response never
					// triggers initAuthorInfo.
					if (strResult == null) {
						return hashMap;
					}

					JSONObject jsonObject = new JSONObject(strResult);
					// When status is false the map stays empty, but message 0 is still posted
					// below.
					if (jsonObject.getBoolean("status")) {
						JSONObject jsonResult = new JSONObject(
								jsonObject.getString("result"));

						// A null avatar id becomes -1. For -1 or an id larger than the avatar
						// list, author_avatar becomes root URL + "/app/" + author_avatar_path;
						// otherwise it is the id as a string. An id equal to the list length is
						// kept as a string but matches no index in initAuthorInfo.
						int avatarId = Integer.parseInt(jsonResult
								.isNull("author_avatar_id") ? "-1" : jsonResult
								.getString("author_avatar_id"));
						if (avatarId == -1 || avatarId > AvatarInfo.avatar_list.length) {
							author_avatar = Base.getRootUrl() + "/app/"
									+ jsonResult.getString("author_avatar_path");
						} else {
							author_avatar = String.valueOf(avatarId);
						}

						author = jsonResult.getString("author");

						author_gender = jsonResult.getInt("author_gender");
						author_rank = jsonResult.getInt("author_rank");

						datetime = jsonResult.getString("datetime");

						emotionId = jsonResult.isNull("emoticon_id") ? -1
								: jsonResult.getInt("emoticon_id");

						jsonEmotionCountList = jsonResult
								.isNull("emoticon_count_list") ? new JSONArray()
								: jsonResult.getJSONArray("emoticon_count_list");

						// "article" is itself a JSON string, and its "content" field is yet
						// another JSON string, which onPostExecute parses into blocks.
						JSONObject jsonArticle = new JSONObject(
								jsonResult.getString("article"));

						textPhotoArticleInfo
								.setTitle(jsonArticle.isNull("title") ? ""
										: jsonArticle.getString("title"));

						textPhotoArticleInfo
								.setContent(jsonArticle.isNull("content") ? ""
										: jsonArticle.getString("content"));

						textPhotoArticleInfo
								.setLiked(jsonResult.isNull("liked") ? false
										: jsonResult.getBoolean("liked"));

                        textPhotoArticleInfo
                                .setHasFaved(jsonResult.isNull("has_faved") ? false
                                        : jsonResult.getBoolean("has_faved"));

						JSONArray jsonArrayComment = new JSONArray(
								jsonResult.getString("comment_list"));

						for (int commentIndex = 0; commentIndex < jsonArrayComment
								.length(); commentIndex++) {
							CommentsInfo commentsInfo = new CommentsInfo();
							JSONObject jsonComment = jsonArrayComment
									.getJSONObject(commentIndex);
							commentsInfo.setComment_id(jsonComment
									.getString("comment_id"));

							commentsInfo.setComments_author(jsonComment
									.getString("author"));
							commentsInfo.setComments_avatar(jsonComment
									.getInt("avatar_id"));
							commentsInfo.setComments_datetime(jsonComment
									.getString("datetime"));
							commentsInfo.setComments_content(jsonComment
									.getString("content"));
							commentsInfo.setGender(jsonComment.getInt("gender"));
							commentsInfo.setRank(jsonComment.getInt("rank"));

							commentsInfo.setComments_avatar_path(Base
									.getRootUrl()
									+ "/app/"
									+ jsonComment.getString("avatar_path"));

							listCommentsInfos.add(commentsInfo);
						}

						// Keyword ids are kept as strings and looked up later in the application's
						// tag map.
						JSONArray jsonArrayKeyWord = new JSONArray(
								jsonResult.getString("keyword_list"));

						for (int keyWordIndex = 0; keyWordIndex < jsonArrayKeyWord
								.length(); keyWordIndex++) {
							String jsonKeyWordID = jsonArrayKeyWord
									.getString(keyWordIndex);
							listKeyWordIDs.add(jsonKeyWordID);
						}

						Integer likeCount = jsonResult.getInt("like_count");

						int readCount = jsonResult.getInt("read_count");

						// The count shown is what Helper.getReadCount returns from the server
						// time, the article datetime and the raw read count.
						Integer fixReadCount = Helper.getReadCount(
								jsonObject.getString("time"),
								jsonResult.getString("datetime"), readCount);

						// These keys are what onPostExecute reads. listTagsInfos is always put in
						// empty.
						hashMap.put("textPhotoArticleInfo", textPhotoArticleInfo);
						hashMap.put("listCommentsInfos", listCommentsInfos);
						hashMap.put("listTagsInfos", listTagsInfos);
						hashMap.put("likeCount", likeCount);
						hashMap.put("readCount", fixReadCount);
						hashMap.put("listKeyWordIDs", listKeyWordIDs);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Posted after parsing whether or not it succeeded, so initAuthorInfo can run with the
			// default empty author fields. The handler was created on the UI thread, so the
			// message is handled there.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
			return hashMap;
		}

		@Override
		protected void onPostExecute(final HashMap hashMap) {
			// An empty map means no connection, a failed status or a parse error; a toast is shown
			// and the host activity is finished.
			if (hashMap.size() == 0) {
				Toast.makeText(mContext, "无法取得文章...", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {

				TextPhotoArticleInfo textPhotoArticleInfo = (TextPhotoArticleInfo) hashMap
						.get("textPhotoArticleInfo");

				article_title = textPhotoArticleInfo.getTitle();
				article_show_title.setText(article_title);

				// isLike is always updated, but the icons are redrawn only when this page is the
				// visible one.
				isLike = textPhotoArticleInfo.isLiked();
				if (activity.getViewPagerCurrentPos() == position) {
					refreshIsLikeIcon();
				}

                // Sets isFav and both favourite icons from the server, which the favourite click
                // handlers then toggle.
                if (textPhotoArticleInfo.isHasFaved()) {
                    isFav = 1;
                    show_fav_button.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.faved_icon));
                    show_fav_button_right
                            .setImageDrawable(mContext.getResources().getDrawable(
                                    R.drawable.faved_icon));
                } else {
                    isFav = 0;
                    show_fav_button.setImageDrawable(mContext.getResources()
                            .getDrawable(R.drawable.fav_icon));
                    show_fav_button_right
                            .setImageDrawable(mContext.getResources().getDrawable(
                                    R.drawable.fav_icon));
                }

				try {
					// Expected shape:
					// {"content":[{"type":0,"text":...},{"type":1,"url":"{\"url\":...,\"width\":...,\"height\":...}"}]}.
					// Blocks are appended in order. A JSONException stops the loop, but the blocks
					// added so far stay.
					JSONObject jsonContent = new JSONObject(
							textPhotoArticleInfo.getContent());
					final JSONArray jsonArticleDetailArray = new JSONArray(
							jsonContent.getString("content"));

					for (int i = 0; i < jsonArticleDetailArray.length(); i++) {

						int type = jsonArticleDetailArray.getJSONObject(i)
								.getInt("type");
						switch (type) {
						// A text block; its web URLs are made clickable. A 20-pixel spacer follows
						// every text block except the last one.
						case 0:
							if (content == null) {
								content = jsonArticleDetailArray.getJSONObject(i)
										.getString("text");
							}
							TextView textView = new TextView(mContext);
							textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							textView.setText(jsonArticleDetailArray
									.getJSONObject(i).getString("text"));
							Linkify.addLinks(textView, Linkify.WEB_URLS);

							TextView textEmpty = new TextView(mContext);
							textEmpty.setHeight(20);
							article_show_content.addView(textView);
							if (i < jsonArticleDetailArray.length() - 1) {
								article_show_content.addView(textEmpty);
							}
							break;
						case 1:

							FrameLayout frameLayout = new FrameLayout(mContext);

							// The block's "url" field is a JSON string with the real url, width
							// and height.
							JSONObject jsonImageDetail = new JSONObject(
									jsonArticleDetailArray.getJSONObject(i)
											.getString("url"));

							String image_url = jsonImageDetail.getString("url");

							// GIFs use ImageViewNext with setUrl. Their maximum width is the
							// content container's current width, replaced by the zoom width on HD
							// screens.
							if (image_url.endsWith(".gif")) {

								ImageViewNext gifImageView = new ImageViewNext(
										mContext);
								gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								gifImageView
										.setBackgroundResource(R.drawable.shape_placeholder);

								if (iv == null) {
									iv = gifImageView;
								}

								int maxWidth = article_show_content.getWidth();

								// On HD screens the whole content container is narrowed to
								// Base.getImageZoomWidth(mContext, 0.6F) and centred, and images
								// are scaled to that width.
								if (Base.isHdScreen(mContext)) {
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											Base.getImageZoomWidth(mContext, 0.6F),
											ViewGroup.LayoutParams.WRAP_CONTENT);
									layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
									article_show_content
											.setLayoutParams(layoutParams);
									maxWidth = Base.getImageZoomWidth(mContext, 0.6F);
								}

								int image_width = jsonImageDetail.getInt("width");
								int image_height = jsonImageDetail.getInt("height");
								// Keeps the aspect ratio at maxWidth. Example: maxWidth 1000 and a
								// 500×800 image give 1000 / 500 × 800 = 1600. A width of 0 gives
								// an infinite float, which Math.round turns into
								// Integer.MAX_VALUE.
								int scaleHeight = Math
										.round((float) maxWidth / image_width
												* image_height);

								ProgressBar customProgressBar = new ProgressBar(
										mContext);
								// Each image and its progress bar are registered with the
								// sequential loader, which decides when the image is shown.
								picShownInSeqUtil.addItemToLoad(customProgressBar,
										image_url, gifImageView);
								gifImageView.setUrl(image_url);
								gifImageView.setAdjustViewBounds(true);

								// GIFs at least Base.getCreationAndPreviewDataInfo() wide are
								// sized to maxWidth by scaleHeight; narrower GIFs keep their own
								// width and height.
								if (image_width >= Base
										.getCreationAndPreviewDataInfo()) {
									gifImageView
											.setLayoutParams(new FrameLayout.LayoutParams(
													maxWidth, scaleHeight));
									gifImageView
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
								} else {
									gifImageView
											.setLayoutParams(new FrameLayout.LayoutParams(
													image_width, image_height));
									gifImageView
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}

								FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								layoutParams.gravity = Gravity.CENTER;
								customProgressBar.setLayoutParams(layoutParams);

								frameLayout
										.setLayoutParams(new FrameLayout.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
								frameLayout.addView(gifImageView);
								frameLayout.addView(customProgressBar);
								frameLayout.setTag(imageCount);

								imageCount++;
							} else {
								ImageView imageView = new ImageView(mContext);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView
										.setBackgroundResource(R.drawable.shape_placeholder);

								if (iv == null) {
									iv = imageView;
								}

								// Static images are scaled to the screen width less 20dp, or to
								// the zoom width on HD screens.
								int maxWidth = Base.getScreenWidthPx(mContext)
										- Helper.dip2px(mContext, 20);

								if (Base.isHdScreen(mContext)) {
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											Base.getImageZoomWidth(mContext, 0.6F),
											ViewGroup.LayoutParams.WRAP_CONTENT);
									layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
									article_show_content
											.setLayoutParams(layoutParams);
									maxWidth = Base.getImageZoomWidth(mContext, 0.6F);
								}

								int image_width = jsonImageDetail.getInt("width");
								int image_height = jsonImageDetail.getInt("height");
								int scaleHeight = Math
										.round((float) maxWidth / image_width
												* image_height);

								ProgressBar customProgressBar = new ProgressBar(
										mContext);
								picShownInSeqUtil.addItemToLoad(customProgressBar,
										image_url, imageView);
								// The URL tag is what the long-press handler passes to
								// Helper.downloadDialog. Returning false lets the long press go on
								// to other handlers.
								imageView.setTag(image_url);
								ImageCacheManager.loadImage(
										image_url,
										ImageCacheManager.getImageListener(imageView,
												mDefaultDrawable, mDefaultDrawable,
												image_url));

								imageView.setAdjustViewBounds(true);
								imageView
										.setOnLongClickListener(new View.OnLongClickListener() {
											@Override
											public boolean onLongClick(View v) {
												Helper.downloadDialog(mContext,
														String.valueOf(v.getTag()));
												return false;
											}
										});

								// Only wide static images get fixed layout params; narrower ones
								// keep their default params.
								if (image_width >= Base
										.getCreationAndPreviewDataInfo()) {
									imageView
											.setLayoutParams(new FrameLayout.LayoutParams(
													maxWidth, scaleHeight));
									imageView
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}

								FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								layoutParams.gravity = Gravity.CENTER;
								customProgressBar.setLayoutParams(layoutParams);

								frameLayout
										.setLayoutParams(new FrameLayout.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT));
								frameLayout.addView(imageView);
								frameLayout.addView(customProgressBar);
								// Every image frame is tagged with its 0-based image index.
								frameLayout.setTag(imageCount);

								imageCount++;
							}

							article_show_content.addView(frameLayout);

							// No spacer is added between two consecutive image blocks, or after
							// the last block.
							if ((i + 1) < jsonArticleDetailArray.length()) {
								if (jsonArticleDetailArray.getJSONObject(i + 1)
										.getInt("type") == 1) {
									break;
								}
							}

							TextView textView_empty = new TextView(mContext);
							textView_empty.setHeight(20);
							if (i < jsonArticleDetailArray.length() - 1) {
								article_show_content.addView(textView_empty);
							}
							break;
						}
					}

					// Tells the loader how many images were registered.
					picShownInSeqUtil.setCount(imageCount);

					if (Base.isHdScreen(mContext)) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								Base.getImageZoomWidth(mContext, 0.6F),
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				List<CommentsInfo> listCommentsInfos = (List<CommentsInfo>) hashMap
						.get("listCommentsInfos");

				// comment_count is the number of comments returned, while at most the first five
				// are drawn; for example 8 comments show 8 on the labels and five views.
				comment_count = listCommentsInfos.size();
				show_comment_count.setText(String.valueOf(comment_count));
				show_comment_count_right.setText(String.valueOf(comment_count));

				if (comment_count <= 5) {
					for (CommentsInfo commentsInfo : listCommentsInfos) {
						View convertView = createCommentView(commentsInfo, mContext);
						article_show_comment_Linear.addView(convertView);
					}
				} else {
					for (int index = 0; index < 5; index++) {
						CommentsInfo commentsInfo = listCommentsInfos.get(index);
						View convertView = createCommentView(commentsInfo, mContext);
						article_show_comment_Linear.addView(convertView);
					}
				}

				List<String> listKeyWordIDs = (List<String>) hashMap
						.get("listKeyWordIDs");

				dealWithKeyWords(listKeyWordIDs);

				// like_count starts from the server value, and the like and unlike handlers change
				// it by one.
				like_count = (Integer) hashMap.get("likeCount");
				article_show_like_count.setText(String.valueOf(like_count));
				article_show_like_count_right
						.setText(String.valueOf(like_count));

				Integer readCount = (Integer) hashMap.get("readCount");
				article_show_read_count.setText(String.valueOf(readCount));

				// Message 100 lets the handler show the host's operation tips, at most once per
				// host.
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);

				// Publishes this article's id and comment list through static fields on the host
				// activity.
				FansPieTabbedShowActivity.articleID = articleID;
				FansPieTabbedShowActivity.listCommentsInfos = listCommentsInfos;

				// The icon task is created only once per fragment. Its response sets the icon and
				// label lists before building the rating row, because initRatingInfoList indexes
				// them. The progress dialog is dismissed in every branch.
				if (initRateIconAndLabelTask == null) {
					initRateIconAndLabelTask = new InitRateIconAndLabelTask(
							mContext);
					initRateIconAndLabelTask
							.setOnResponseListener(new InitRateIconAndLabelTask.OnResponseListener() {
								@Override
								public void OnResponse(boolean isSuccess,
										ArrayList iconArrayList, ArrayList labelArrayList) {
									if (isSuccess) {
										emotionIconArrayList = iconArrayList;
										emotionLabelArrayList = labelArrayList;
										initRateRelatedThings();
									}
									// The progress dialog opened in the constructor is dismissed
									// here whether or not the icons loaded. Rating widgets
									// are built only on success.
									progressDialog.dismiss();
								}

								@Override
								public void OnError(String errorMsg) {
									progressDialog.dismiss();
								}
							});
					initRateIconAndLabelTask.taskExecute();
				} else {
					progressDialog.dismiss();
				}

                TCAgent.onEvent(mContext, "EVENT_USER_READ");
                MobclickAgent.onEvent(mContext, "EVENT_USER_READ");
			}
		}

	}

	/**
	 * Requests the number of works for the current author name and reports through
	 * mGetWorksCountResponseListener.
	 */
	public void startGetWorksCountTask() {
		GetGetWorksCountTask getGetWorksCountTask = new GetGetWorksCountTask(
				mContext, author);
		getGetWorksCountTask
				.setOnResponseListener(mGetWorksCountResponseListener);
		getGetWorksCountTask.taskExecute();
	}

	/**
	 * A new task is created for each like, all sharing the same response listener.
	 */
	@Override
	public void startAddLikeTask() {
		GetAddLikeTask getAddLikeTask = new GetAddLikeTask(mContext, articleID);
		getAddLikeTask.setOnResponseListener(mAddLikeResponseListener);
		getAddLikeTask.taskExecute();
	}

	@Override
	public void startRemoveLikeTask() {
		GetRemoveLikeTask getRemoveLikeTask = new GetRemoveLikeTask(mContext,
				articleID);
		getRemoveLikeTask.setOnResponseListener(mRemoveLikeResponseListener);
		getRemoveLikeTask.taskExecute();
	}

	/**
	 * Inflates one comment row with no parent. On wide screens the time is placed at the right
	 * with a 20dp height and a 60dp right margin.
	 */
	private View createCommentView(CommentsInfo commentsInfo, Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.activity_article_show_comment_item, null);

		TextView comment_item_name = (TextView) convertView
				.findViewById(R.id.comment_item_name);
		TextView comment_item_content = (TextView) convertView
				.findViewById(R.id.comment_item_content);
		TextView comment_item_time = (TextView) convertView
				.findViewById(R.id.comment_item_time);
		ImageView comment_item_portrait = (ImageView) convertView
				.findViewById(R.id.comment_item_portrait);

		LinearLayout author_ico_linear = (LinearLayout) convertView
				.findViewById(R.id.author_ico_linear);
		LinearLayout author_rank_linear = (LinearLayout) convertView
				.findViewById(R.id.author_rank_linear);

		comment_item_name.setText(commentsInfo.getComments_author());

		comment_item_content.setBackgroundColor(0);
		comment_item_content.setText(commentsInfo.getComments_content());

		comment_item_time.setText(Helper.handleDateTime(commentsInfo
				.getComments_datetime()));

		if (isHd) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, Helper.dip2px(mContext, 20));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.rightMargin = Helper.dip2px(mContext, 60);
			comment_item_time.setLayoutParams(layoutParams);
		}

		int avatarId = commentsInfo.getComments_avatar();
		String avatarPath = commentsInfo.getComments_avatar_path();

		// An avatar id larger than the list uses the path: an http URL is loaded through the image
		// cache, and a non-empty local path is decoded and rounded. If decoding returns null, the
		// portrait is left unchanged.
		if (avatarId > AvatarInfo.avatar_list.length) {
			if (avatarPath.startsWith("http://")) {
				comment_item_portrait.setTag(avatarPath);
				ImageCacheManager.loadImage(
						avatarPath,
						ImageCacheManager.getImageListener(comment_item_portrait,
								mDefaultDrawable, mDefaultDrawable, avatarPath));
			} else {
				if (!avatarPath.equals("")) {
					Bitmap tmp = BitmapFactory.decodeFile(avatarPath);
					if (tmp != null) {
						Bitmap headBitmap = Helper.toRoundBitmap(tmp);
						comment_item_portrait.setImageBitmap(headBitmap);
					}
				}
			}
		} else {
			// Built-in avatars are decoded at a fifth of the screen width. An id that matches no
			// index, such as a negative id or one equal to the list length, leaves the layout's
			// default portrait.
			int dipWidth = Math.round(Base.getScreenWidthPx(context) / 5F);
			ImageResizer mImageResizer = new ImageResizer(context, dipWidth);
			for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
				if (avatarId == j) {
					comment_item_portrait.setImageBitmap(mImageResizer
							.decodeSampledBitmapFromResource(context.getResources(),
									AvatarInfo.avatar_list[j], dipWidth, dipWidth));
					break;
				}
			}
		}

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setAdjustViewBounds(true);

		if (commentsInfo.getGender() == 1) {
			comment_item_name.setTextColor(context.getResources().getColor(
					R.color.gender_unkown_name_color));
			imageView.setImageResource(R.drawable.gender_male_ico);
			author_ico_linear.addView(imageView);
		} else if (commentsInfo.getGender() == 2) {
			comment_item_name.setTextColor(context.getResources().getColor(
					R.color.gender_unkown_name_color));
			imageView.setImageResource(R.drawable.gender_female_ico);
			author_ico_linear.addView(imageView);
		} else {
			comment_item_name.setTextColor(context.getResources().getColor(
					R.color.gender_unkown_name_color));
			imageView.setImageResource(R.drawable.gender_unknow_ico);
			author_ico_linear.addView(imageView);
		}

		AuthorRankInfo authorRankInfo = new AuthorRankInfo();

		// Same rank rules as the author row: writer and painter icons are checked separately, each
		// followed by a 2-pixel spacer.
		if (authorRankInfo.hasRankWriter(commentsInfo.getRank()) != 0) {
			ImageView imageView_rank = new ImageView(context);
			imageView_rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView_rank.setAdjustViewBounds(true);
			imageView_rank.setImageResource(R.drawable.rank_writer);
			author_rank_linear.addView(imageView_rank);
			TextView textBlank = new TextView(context);
			textBlank.setWidth(2);
			author_rank_linear.addView(textBlank);
		}
		if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0) {
			ImageView imageView_rank = new ImageView(context);
			imageView_rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView_rank.setAdjustViewBounds(true);
			imageView_rank.setImageResource(R.drawable.rank_painter);
			author_rank_linear.addView(imageView_rank);
			TextView textBlank = new TextView(context);
			textBlank.setWidth(2);
			author_rank_linear.addView(textBlank);
		}

		return convertView;
	}

	/**
	 * Created with the no-argument constructor while the fragment is built, so it runs on that
	 * thread's looper. This lets doInBackground move the author row work onto the UI thread with
	 * message 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				initAuthorInfo();
				break;
			case 100:
				// isNcTipsRead lives on the host, so only the first page to finish loading shows
				// the tips.
				if (!activity.isNcTipsRead) {
					activity.show_mask_operation_tips();
					activity.isNcTipsRead = true;
				}
				break;
			}
		}
	};

	public ImageView getIv() {
		return iv;
	}

	/**
	 * Id sent by the favourite requests and stored in the favourite sets; it comes from the host's
	 * intent, not from the page arguments.
	 */
	private int serial_id;

	/**
	 * Replaced by the worker thread at the start of each load, prepended to by refreshCommentUI,
	 * and passed to the full comment list.
	 */
	private List<CommentsInfo> listCommentsInfos;

	/**
	 * Returns two share intents, for WXEntryActivity and WBShareActivity, with the same extras.
	 * The article id is sent as a string and the type is 80.
	 */
	public Intent[] dealWithActionShare() {
		Intent i_weixin = new Intent(mContext, WXEntryActivity.class);
		i_weixin.putExtra("article_id", "" + articleID);
		i_weixin.putExtra("title", article_title);
		i_weixin.putExtra("description", "图文发布");
		i_weixin.putExtra("content", content);
		i_weixin.putExtra("type", 80);

		Intent intent_weibo = new Intent(mContext, WBShareActivity.class);
		intent_weibo.putExtra("article_id", "" + articleID);
		intent_weibo.putExtra("title", article_title);
		intent_weibo.putExtra("description", "图文发布");
		intent_weibo.putExtra("content", content);
		intent_weibo.putExtra("type", 80);
		Intent[] intentArr = new Intent[2];
		intentArr[0] = i_weixin;
		intentArr[1] = intent_weibo;
		return intentArr;
	}

	/**
	 * Carries the same share data under "umeng_"-prefixed keys, with no target component set.
	 */
	public Intent umeng_share() {
		Intent intt = new Intent();

		intt.putExtra("umeng_article_id", "" + articleID);
		intt.putExtra("umeng_title", article_title);
		intt.putExtra("umeng_description", "图文发布");
		intt.putExtra("umeng_content", content);
		intt.putExtra("umeng_type", 80);

		return intt;
	}

	/**
	 * Adds one to comment_count on all three labels and builds a comment from the result extras,
	 * with "privilege" used as the rank. The view list is kept at five: when five rows are shown,
	 * the last is removed before the new one goes on top. The list itself grows without limit.
	 */
	public void refreshCommentUI(Intent data) {
		comment_count++;
		article_show_comment_count.setText(String.valueOf(comment_count));

		show_comment_count.setText(String.valueOf(comment_count));
		show_comment_count_right.setText(String.valueOf(comment_count));

		CommentsInfo commentsInfo = new CommentsInfo();

		Bundle bundle = data.getExtras();

		commentsInfo.setComments_author(bundle.getString("nickname"));
		commentsInfo.setComments_content(bundle.getString("comment"));
		commentsInfo.setComments_avatar(bundle.getInt("avatar"));
		commentsInfo.setComments_avatar_path(bundle.getString("avatar_path"));
		commentsInfo.setComments_datetime(bundle.getString("datetime"));
		commentsInfo.setGender(bundle.getInt("gender"));
		commentsInfo.setRank(bundle.getInt("privilege"));

		View convertView = createCommentView(commentsInfo, mContext);

		// 超过 5 条记录时，删除最后一条
		if (article_show_comment_Linear.getChildCount() >= 5) {
			article_show_comment_Linear.removeViewAt(article_show_comment_Linear
					.getChildCount() - 1);
		}

		if (listCommentsInfos == null) {
			listCommentsInfos = new ArrayList<CommentsInfo>();
		}

		listCommentsInfos.add(0, commentsInfo);
		article_show_comment_Linear.addView(convertView, 0);
	}

	/**
	 * The tag area and its divider show, with a 15dp margin, only when there is at least one id.
	 * Ids that are not in the application's tag map are skipped, so the area can be visible but
	 * empty.
	 */
	private void dealWithKeyWords(List<String> listKeyWordIDs) {
		if (listKeyWordIDs.size() > 0) {
			line_after_tag_layout.setVisibility(View.VISIBLE);
			article_show_tag_Layout.setVisibility(View.VISIBLE);

			article_show_tag_Layout.setLayoutMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics()));

		} else {
			line_after_tag_layout.setVisibility(View.GONE);
			article_show_tag_Layout.setVisibility(View.GONE);
		}

		for (final String id : listKeyWordIDs) {

			HashMap<String, TagDataInfo> tagDataInfoHashMap = myApplication
					.getListTagData();
			TagDataInfo tagDataInfo = tagDataInfoHashMap.get(id);

			if (tagDataInfo != null) {
				String keyWord = tagDataInfo.getKeyword();

				TextView textView = new TextView(mContext);
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.show_label_bg_selector));
				textView.setText(keyWord);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 20);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(layoutParams);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				textView.setTextColor(mContext.getResources().getColor(
						android.R.color.white));

				// A tag click needs a network connection and opens the tag article list with a
				// one-element list holding this id.
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!Helper.checkConnection(mContext)) {
							Toast.makeText(mContext,
									mContext.getString(R.string.noNetwork),
									Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(mContext,
								FansPieListArticlesByTagActivity.class);
						Bundle bundle = new Bundle();
						ArrayList<String> tagList = new ArrayList<String>();
						tagList.add(String.valueOf(id));
						bundle.putStringArrayList("tagList", tagList);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});

				article_show_tag_Layout.addView(textView);
			}
		}
	}

	public void onResume() {

		super.onResume();

		// Page tracking under "textPhoto" starts here and ends in onPause.
		MobclickAgent.onPageStart("textPhoto");
	}

	public void onPause() {

		super.onPause();

		MobclickAgent.onPageEnd("textPhoto");
	}

	public void onDestroy() {
		// Stops the sequential image loader's threads before the fragment is destroyed.
		picShownInSeqUtil.stopAllThreads();
		super.onDestroy();
	}

	private View mHeader;

	private View mFooter;

	private TextView mHeaderText;

	private TextView mFooterText;

	@Override
	public void headerScroll() {
		// Pulling the header past the trigger moves the pager back one page; the footer moves it
		// forward one.
		activity.scrollToPreviousPage();
	}

	@Override
	public void footerScroll() {
		activity.scrollToNextPage();
	}

	/**
	 * Negative distances mean pulling down at the top (header) and positive ones pulling up at the
	 * bottom (footer). The parameter shadows the field, so the branches below use the raw value
	 * while the field keeps the clamped one. Alpha follows the pull, so with a trigger of 200 a
	 * pull of -100 gives the header alpha 0.5.
	 */
	@Override
	public void scrollDistance(int tinyDistance, int totalDistance) {
		if (Math.abs(totalDistance) <= ExtendedScrollView.getTriggerHeight()) {
			this.totalDistance = totalDistance;
		} else {
			this.totalDistance = ExtendedScrollView.getTriggerHeight();
		}

		// When the last pull was DOWN and this step is exactly +20 while the total is still
		// negative, only the header is hidden this call; the UP case does the same for the footer.
		if (direction == DOWN && tinyDistance == 20 && totalDistance < 0) {
			mHeader.setAlpha(0F);
		} else if (direction == UP && tinyDistance == -20 && totalDistance > 0) {
			mFooter.setAlpha(0F);
		} else {
			// Before the hint is updated, the edge opposite the last recorded direction is hidden.
			if (direction == DOWN) {
				mFooter.setAlpha(0F);
			} else if (direction == UP) {
				mHeader.setAlpha(0F);
			}
			// Banner pages keep both hints hidden.
			if (banner_type != -1) {
				if (-totalDistance >= 0
						&& -totalDistance <= ExtendedScrollView.getTriggerHeight()) {
					mHeader.setAlpha(-(float) totalDistance
							/ ExtendedScrollView.getTriggerHeight());
					if (position == 0) {
						mHeaderText.setText(mContext.getResources().getString(
								R.string.extended_scroll_view_already_first));
					} else {
						mHeaderText
								.setText(mContext
										.getResources()
										.getString(
												R.string.extended_scroll_view_header_hint)
										+ lastArticleTitle);
					}
					direction = DOWN;
				} else if (-totalDistance > ExtendedScrollView.getTriggerHeight()) {
					if (position == 0) {
						mHeaderText.setText(mContext.getResources().getString(
								R.string.extended_scroll_view_already_first));
					} else {
						mHeaderText.setText(mContext.getResources().getString(
								R.string.extended_scroll_view_hint_to_release));
					}
					mHeader.setAlpha(1F);
					direction = DOWN;
				} else if (totalDistance >= 0
						&& totalDistance <= ExtendedScrollView.getTriggerHeight()) {
					if (isLast) {
						mFooterText.setText(mContext.getResources().getString(
								R.string.extended_scroll_view_already_last));
					} else {
						mFooterText
								.setText(mContext
										.getResources()
										.getString(
												R.string.extended_scroll_view_footer_hint)
										+ nextArticleTitle);
					}
					mFooter.setAlpha((float) totalDistance
							/ ExtendedScrollView.getTriggerHeight());
					direction = UP;
				} else if (totalDistance > ExtendedScrollView.getTriggerHeight()) {
					if (isLast) {
						mFooterText.setText(mContext.getResources().getString(
								R.string.extended_scroll_view_already_last));
					} else {
						mFooterText.setText(mContext.getResources().getString(
								R.string.extended_scroll_view_hint_to_release));
					}
					mFooter.setAlpha(1F);
					direction = UP;
				}
			}
		}
	}

	/**
	 * Fades the header from its current alpha to 0 over a time in proportion to the stored
	 * distance: with a trigger of 200 and a distance of 100 it lasts 500 ms, and at most 1000 ms
	 * because of the clamp. The alpha is set to 0 at the end so the header stays hidden after the
	 * animation.
	 */
	private void startDownResetAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(mHeader.getAlpha(), 0F);
		alphaAnimation.setDuration((Math.abs(totalDistance) * 1000)
				/ ExtendedScrollView.getTriggerHeight());
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHeader.setAlpha(0F);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mHeader.startAnimation(alphaAnimation);
	}

	/**
	 * Footer counterpart of the header fade, with the same duration rule.
	 */
	private void startUpResetAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(mFooter.getAlpha(), 0F);
		alphaAnimation.setDuration((Math.abs(totalDistance) * 1000)
				/ ExtendedScrollView.getTriggerHeight());
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFooter.setAlpha(0F);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mFooter.startAnimation(alphaAnimation);
	}

	/**
	 * Called when the pull is released and once from init. direction is not reset here, so each
	 * release fades the edge of the latest pull.
	 */
	@Override
	public void scrollLoosen() {
		if (direction == DOWN) {
			startDownResetAnimation();
		} else if (direction == UP) {
			startUpResetAnimation();
		}
	}

	/**
	 * Returns the lowest index that is neither shown nor recorded by the loader, or -1 when there
	 * is none. Example: flags [true, false, false] and records [1] give 2.
	 */
	private PicShownInSeqUtil.GetNextShownIndexImplementation myGetNextShownIndexImplementation = new PicShownInSeqUtil.GetNextShownIndexImplementation() {
		@Override
		public int action(PicShownInSeqUtil mPicShownInSeqUtil) {
			ArrayList<Boolean> shownFlagList = mPicShownInSeqUtil
					.getShownFlagList();
			ArrayList<Integer> recordList = mPicShownInSeqUtil.getRecordList();
			for (int i = 0; i < shownFlagList.size(); i++) {
				if (!shownFlagList.get(i).booleanValue()
						&& !recordList.contains(Integer.valueOf(i))) {
					return i;
				}
			}
			return -1;
		}
	};

	/**
	 * The position argument is not used; one flag controls clicks on every rating item.
	 */
	@Override
	public void setClickable(int position, boolean clickable) {
		rating_linear_layout_item_clickable = clickable;
	}

	@Override
	public void setScrollViewOverScroll(boolean enabled) {
		// Turns the scroll view's over-scroll on or off for this page.
		scrollView.setOverScroll(enabled);
	}

	@Override
	public int getArticleId() {
		return articleID;
	}
}
