/*
 * Shows one serialized story ("serial"): its cover, title, author, rating stars, favourite state,
 * chapter grid, tags and up to five recent comments. onCreate binds the views and sizes them, then
 * starts GetSerialDetailTask. If no one is logged in, a visitor login runs first and the detail
 * task starts from its callback. The task makes one or two GET requests in the background, then
 * onPostExecute fills the views and hands out click handlers that open FansPieTabbedShowActivity,
 * the tag list or the comments screen. The rate and favourite buttons start their own tasks, and
 * their callbacks update labels, stars and the favourite sets stored in SharedPreferences.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.SerialArticleList;
import com.evlevel.fanspiedemo.data.SerialDataInfo;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.model.HomeMineFragment;
import com.evlevel.fanspiedemo.model.ShowFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.FavSerialTask;
import com.evlevel.fanspiedemo.task.GetLoginAsVisitorTask;
import com.evlevel.fanspiedemo.task.RateSerialTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.ExtendedScrollView;
import com.evlevel.fanspiedemo.widget.RateSerialDialog;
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

/**
 * Also acts as a ShowFragment so the ExtendedScrollView can call back into it; most of those
 * callbacks are empty here, except the gesture, comment-refresh and finish hooks at the end of the
 * class.
 */
public class FansPieSerialShowActivity extends Activity implements
		ShowFragment {
	/**
	 * Set to the newest instance in onCreate, so other code can reach the live screen through the
	 * class without holding a reference.
	 */
	public static FansPieSerialShowActivity instance = null;
	private static final String SHOW_ARTICLE_URL = "/app/show_article";
	private static final String SHOW_ARTICLE_GROUP_URL = "/app/show_article_group";

	/**
	 * Set by the left and right gesture callbacks; toCommentActivity and finish read it to choose
	 * a slide animation, then clear it so the animation plays only once per gesture.
	 */
	private boolean isNeedAnim = false;

	private String mAuthor;
	private String mCoverUrl;
	private Drawable mDefaultDrawable;

	private Context mContext;
	private MyApplication myApplication;
	private OptionsMenuFontShadow optionsMenuFontShadow;

	private GetSerialDetailTask getSerialDetailTask;
	private RateSerialTask rateSerialTask;

	private LinearLayout serial_head_linear;
	private ImageView serial_cover;
	private TextView serial_title;
	private RelativeLayout serial_grade_layout;
	private LinearLayout serial_rate_btn;
	private LinearLayout serial_rate2_btn;
	private ImageView serial_rate_star_1;
	private ImageView serial_rate_star_2;
	private ImageView serial_rate_star_3;
	private ImageView serial_rate_star_4;
	private ImageView serial_rate_star_5;
	private TextView serial_rate_label;
	private TextView serial_rate2_label;
	private LinearLayout serial_read_btn;
	private LinearLayout serial_fav_btn;
	private TextView serial_fav_label;
	private TextView serial_read_label;
	private RelativeLayout serial_btn_layout;
	private TextView serial_excerpt;
	private LinearLayout serial_chapters_linear;
	private LinearLayout serial_comment_Linear;
	private TextView serial_update;
	private TextView serial_pop_count;
	private LinearLayout serial_author_linear;
	private AutomaticWrapLayout serial_tag_layout;
	private ExtendedScrollView scrollView;

	/**
	 * Full comment list from the last detail load plus any comments added on return from the
	 * comments screen; the on-screen list holds at most five of these.
	 */
	private List<CommentsInfo> mListCommentsInfos;
	/**
	 * Built lazily on the first successful favourite change and reused, holding only this serial's
	 * id as the analytics event parameter.
	 */
	private HashMap<String, String> mapForUmengEvent = null;

	/**
	 * Id read from the "article_id" intent extra; stays 0 when the intent has no extras.
	 */
	private int serial_id;
	/**
	 * Chapter ids in album order, filled by onPostExecute; the row-building loops insert at index
	 * 0 so the final order matches the album list.
	 */
	private ArrayList<Integer> article_list;
	/**
	 * 1 when the serial is in the user's favourites, 0 when not; set from the server's has_faved,
	 * flipped before each favourite request and flipped back if the request fails.
	 */
	private int isFav = 0;
	/**
	 * Chooses the three-column chapter rows, the second rate button and larger sizes; it must be
	 * set before setViewSize runs.
	 */
	private boolean isHd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_serial_show);
		// Assigned before init so that code started from init can already reach this instance.
		instance = this;
		mContext = this;
		init();

	}

	/**
	 * Runs the whole setup in order: app restart check, action bar, intent extras, screen class,
	 * view lookup, sizing, button listeners, and finally the detail load.
	 */
	private void init() {
		myApplication = (MyApplication) getApplication();
		// Passes the application's isNormal state to CheckApplication before any view work.
		new CheckApplication(mContext).restartApp(myApplication.isNormal());
		optionsMenuFontShadow = new OptionsMenuFontShadow(this);
		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base
					.getActionBarDrawable(FansPieSerialShowActivity.this));
			optionsMenuFontShadow.setActionBarTitleShadow();
		}
		Bundle bundle = getIntent().getExtras();
		mCoverUrl = null;
		if (bundle != null) {
			serial_id = bundle.getInt("article_id");
		}

		// Must run before setViewSize below, which reads isHd to pick widths, heights and which
		// rate button is shown.
		isHd = Base.isHdScreen(mContext);

		scrollView = (ExtendedScrollView) findViewById(R.id.serial_show_scroll_view);
		// Gives the scroll view this activity as its ShowFragment so it can call the gesture and
		// other callbacks further down.
		scrollView.setShowFragmentInstance(this);
		scrollView.setOverScroll(false);

		serial_head_linear = (LinearLayout) findViewById(R.id.serial_head_linear);
		serial_cover = (ImageView) findViewById(R.id.serial_cover);
		serial_title = (TextView) findViewById(R.id.serial_title);
		serial_author_linear = (LinearLayout) findViewById(R.id.serial_author_linear);
		serial_pop_count = (TextView) findViewById(R.id.serial_pop_count);
		serial_update = (TextView) findViewById(R.id.serial_update);
		serial_grade_layout = (RelativeLayout) findViewById(R.id.serial_grade_layout);
		serial_rate_btn = (LinearLayout) findViewById(R.id.serial_rate_btn);
		serial_fav_btn = (LinearLayout) findViewById(R.id.serial_fav_btn);
		serial_fav_label = (TextView) findViewById(R.id.serial_fav_label);
		serial_excerpt = (TextView) findViewById(R.id.serial_excerpt);
		serial_chapters_linear = (LinearLayout) findViewById(R.id.serial_chapters_linear);
		serial_comment_Linear = (LinearLayout) findViewById(R.id.serial_comment_Linear);
		serial_tag_layout = (AutomaticWrapLayout) findViewById(R.id.serial_tag_layout);
		serial_rate_label = (TextView) findViewById(R.id.serial_rate_label);
		serial_rate_star_1 = (ImageView) findViewById(R.id.serial_rate_star_1);
		serial_rate_star_2 = (ImageView) findViewById(R.id.serial_rate_star_2);
		serial_rate_star_3 = (ImageView) findViewById(R.id.serial_rate_star_3);
		serial_rate_star_4 = (ImageView) findViewById(R.id.serial_rate_star_4);
		serial_rate_star_5 = (ImageView) findViewById(R.id.serial_rate_star_5);
		serial_read_btn = (LinearLayout) findViewById(R.id.serial_read_btn);
		serial_rate2_btn = (LinearLayout) findViewById(R.id.serial_rate2_btn);
		serial_rate2_label = (TextView) findViewById(R.id.serial_rate2_label);
		serial_read_label = (TextView) findViewById(R.id.serial_read_label);
		serial_btn_layout = (RelativeLayout) findViewById(R.id.serial_btn_layout);

		mDefaultDrawable = Base.getDefaultImageDrawable(this);
		article_list = new ArrayList<Integer>();

		// Sizes the cover and bottom buttons from the screen width; it needs the views found above
		// to be non-null.
		setViewSize();

		// Used on non-HD screens. A logged-out user is sent to the login screen; a logged-in user
		// gets the rating dialog only while the label does not yet read the already-encouraged
		// text.
		serial_rate_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					Toast.makeText(
							FansPieSerialShowActivity.this,
							getResources().getString(
									R.string.first_to_login),
									Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(
							FansPieSerialShowActivity.this,
							FansPieLoginActivity.class);
					FansPieSerialShowActivity.this.startActivity(intent);
				} else {
					// The label text serves as the "already rated" flag; it is set from has_scored
					// in onPostExecute and again after a successful rating.
					if (!serial_rate_label.getText().equals(
							getString(R.string.str_has_encourage_author))) {
						serial_rate_btn_real_onClick();
					}
				}
			}
		});

		// HD-screen rate button: it needs a login but, unlike serial_rate_btn, does not look at
		// the label before opening the dialog.
		serial_rate2_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!myApplication.isLogin()) {
					Toast.makeText(
							FansPieSerialShowActivity.this,
							getResources().getString(
									R.string.first_to_login),
									Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(
							FansPieSerialShowActivity.this,
							FansPieLoginActivity.class);
					FansPieSerialShowActivity.this.startActivity(intent);
				} else {
					serial_rate_btn_real_onClick();
				}
			}
		});

		serial_fav_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Favouriting needs a real account: both logged-out users and visitor sessions are
				// sent to the login screen.
				if (!myApplication.isLogin() || myApplication.isVisitor()) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.first_to_login),
									Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(mContext,
							FansPieLoginActivity.class);
					startActivity(intent);

				} else {
					// Flips isFav before the request so that isFav holds the state being asked
					// for; the task receives it as the target value, for example 0 → 1 means add.
					switch (isFav) {
					case 0:
						isFav = 1;
						break;
					case 1:
						isFav = 0;
						break;
					}

					FavSerialTask favSerialTask = new FavSerialTask(
							mContext, serial_id, isFav);
					favSerialTask
					.setOnResponseListener(new FavSerialTask.OnResponseListener() {

						@Override
						public void OnResponse(Boolean result) {
							// Runs after the request; the favourite sets in "user_info" are read
							// here so the stored copies can be updated to match the result.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"user_info", MODE_PRIVATE);
							// Copies the stored set into a new HashSet so that adding or removing
							// ids changes only this copy until it is written back below.
							HashSet<String> myFavSet = new HashSet<String>(sharedPreferences
									.getStringSet("my_fav",
											new HashSet<String>()));
							// When no push-enable set is stored yet, it starts from the favourite
							// set, so every favourite counts as push-enabled by default.
							HashSet<String> myFavPushEnableSet = new HashSet<String>(sharedPreferences
									.getStringSet("my_fav_push_enable",
											myFavSet));
							// On success the label, toast, both id sets and the analytics event
							// all follow isFav: 1 adds the serial id, 0 removes it.
							if (result) {
								if (mapForUmengEvent == null) {
									mapForUmengEvent = new HashMap<String, String>();
									mapForUmengEvent.put("serial_id",
											String.valueOf(serial_id));
								}
								if (isFav == 1) {
									serial_fav_label
									.setText(getString(R.string.str_serial_faved));
									Toast.makeText(mContext, "收藏成功",
											Toast.LENGTH_SHORT).show();
									myFavSet.add(String
											.valueOf(serial_id));
									myFavPushEnableSet.add(String
											.valueOf(serial_id));
									MobclickAgent.onEvent(
											FansPieSerialShowActivity.this,
											"EVENT_USER_FAV",
											mapForUmengEvent);
								} else if (isFav == 0) {
									serial_fav_label
									.setText(getString(R.string.str_serial_fav));
									Toast.makeText(mContext, "已取消收藏",
											Toast.LENGTH_SHORT).show();
									myFavSet.remove(String
											.valueOf(serial_id));
									myFavPushEnableSet
									.remove(String.valueOf(serial_id));

									MobclickAgent
									.onEvent(
											FansPieSerialShowActivity.this,
											"EVENT_USER_CANCEL_FAV",
											mapForUmengEvent);

								}

								// Marks the "mine" fragment's data as stale, if one exists, so its
								// favourite list can be reloaded.
								if (HomeMineFragment.instance != null) {
									HomeMineFragment.instance
									.setDataChanged(true);
								}
							} else {
								// On failure the flip made before the request is undone, so isFav
								// again matches the label that is still on screen.
								switch (isFav) {
								case 0:
									isFav = 1;
									break;
								case 1:
									isFav = 0;
									break;
								}
							}

							// Both sets are written back on success and on failure; after a
							// failure they are unchanged copies, so the stored state stays the
							// same.
							sharedPreferences.edit()
							.putStringSet(
									"my_fav_push_enable",
									myFavPushEnableSet)
									.commit();
							sharedPreferences
							.edit()
							.putStringSet("my_fav",
									myFavSet)
									.commit();
						}

						@Override
						public void OnError(String errorMsg) {

						}
					});

					favSerialTask.taskExecute();
				}
			}
		});

		// With no login, a visitor session is requested first and the detail load starts only from
		// its success callback; if the visitor login fails, the detail task is never created.
		if (!myApplication.isLogin()) {
			GetLoginAsVisitorTask getLoginAsVisitorTask = new GetLoginAsVisitorTask(
					mContext, myApplication);
			getLoginAsVisitorTask
			.setOnResponseListener(new GetLoginAsVisitorTask.OnResponseListener() {

				@Override
				public void OnResponse() {
					// Creating the task already shows the progress dialog, because the constructor
					// opens it before execute.
					getSerialDetailTask = new GetSerialDetailTask(
							FansPieSerialShowActivity.this, serial_id);
					getSerialDetailTask.execute();
				}

				@Override
				public void OnError(String errorMsg) {
				}
			});
			getLoginAsVisitorTask.taskExecute();
		} else {
			getSerialDetailTask = new GetSerialDetailTask(
					FansPieSerialShowActivity.this, serial_id);
			getSerialDetailTask.execute();
		}
	}

	/**
	 * Loads the serial detail off the UI thread and builds the whole page in onPostExecute. It
	 * returns a HashMap that is either empty on any failure or holds all five result keys, since
	 * every put happens only after all parsing succeeds.
	 */
	private class GetSerialDetailTask extends
	AsyncTask<String, Integer, HashMap> {
		private Context mContext;
		private ProgressDialog progressDialog;
		private int serial_id;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work has finished.
		 */
		private String author;
		private int author_gender;

		public GetSerialDetailTask(Context context, int article_id) {
			mContext = context;
			serial_id = article_id;

			// The dialog is shown from the constructor, so the task must be built on the UI
			// thread; it can be cancelled by the back key but not by touching outside it.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("读取中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling the dialog goes through the activity's onKeyDown with
					// KEYCODE_BACK, which cancels running tasks and finishes the activity.
					progressDialog.dismiss();
					((Activity) mContext).onKeyDown(KeyEvent.KEYCODE_BACK,
							null);
				}
			});
		}

		@Override
		protected HashMap doInBackground(String... strings) {
			HashMap map = new HashMap();

			SerialDataInfo serialDataInfo = new SerialDataInfo();
			List<CommentsInfo> listCommentsInfos = new ArrayList<CommentsInfo>();
			ArrayList<Integer> listKeyWordIDs = new ArrayList<Integer>();

			// Without a connection no request is made and the empty map makes onPostExecute show
			// the failure toast and finish.
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					// The request body is a JSON object sent URL-encoded in the "value" query
					// parameter, for example {"article_id":12,"resolution":2} on an HD screen and
					// 1 otherwise.
					jsonHttpBody.put("article_id", serial_id);
					jsonHttpBody.put("resolution", Base.isHdScreen(mContext) ? 2
							: 1);

					SharedPreferences localSharedPreferences = mContext
							.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie",
							null);
					// The cookie saved in "login_info" is added as a header only when one exists,
					// so requests without a login go out without it.
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base
							.getRootUrl() + SHOW_ARTICLE_URL + "?value="
							+ Uri.encode(jsonHttpBody.toString()), null, "GET");
					// A null response, a false "status" or a JSONException each leave the map
					// empty, which onPostExecute treats as "no content".
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// "result" and "article" arrive as JSON strings and are parsed again; each
						// optional article field falls back to "", false, 0 or 0f when it is null.
						if (jsonObject.getBoolean("status")) {
							JSONObject jsonResult = new JSONObject(
									jsonObject.getString("result"));
							JSONObject jsonArticle = new JSONObject(
									jsonResult.getString("article"));

							// main article data
							serialDataInfo.setSerial_id(serial_id);
							serialDataInfo
							.setTitle((jsonArticle.isNull("title") == true) ? ""
									: jsonArticle.getString("title"));
							serialDataInfo
							.setUpdate((jsonArticle.isNull("update") == true) ? ""
									: jsonArticle.getString("update"));
							serialDataInfo
							.setCover((jsonArticle.isNull("cover_image") == true) ? ""
									: jsonArticle
									.getString("cover_image"));
							serialDataInfo
							.setExcerpt((jsonArticle
									.isNull("description") == true) ? ""
											: jsonArticle
											.getString("description"));
							serialDataInfo
							.setHasFaved((jsonArticle
									.isNull("has_faved") == true) ? false
											: jsonArticle
											.getBoolean("has_faved"));
							serialDataInfo
							.setHasScored((jsonArticle
									.isNull("has_scored") == true) ? false
											: jsonArticle
											.getBoolean("has_scored"));
							serialDataInfo
							.setFaved_count((jsonArticle
									.isNull("faved_count") == true) ? 0
											: jsonArticle
											.getInt("faved_count"));
							serialDataInfo
							.setAvg_score((jsonArticle
									.isNull("avg_score") == true) ? 0f
											: Float.parseFloat(jsonArticle
													.getString("avg_score")));
							serialDataInfo
							.setHeat((jsonArticle.isNull("heat") == true) ? 0
									: jsonArticle.getInt("heat"));

							// getJSONArray is not null-guarded like the fields above, so a missing
							// album_list throws JSONException and the load fails as a whole.
							JSONArray jsonArrayAlbumList = jsonArticle
									.getJSONArray("album_list");
							ArrayList<SerialArticleList> serialArticleLists = new ArrayList<SerialArticleList>();

							// get author
							author = jsonResult.getString("author");
							author_gender = jsonResult.getInt("author_gender");

							// get comment list
							JSONArray jsonArrayComment = new JSONArray(
									jsonResult.getString("comment_list"));
							// Each comment needs all of its fields; any missing one throws
							// JSONException and the whole load fails, not just that comment.
							for (int i = 0; i < jsonArrayComment.length(); i++) {
								JSONObject jsonComment = null;
								CommentsInfo commentsInfo = new CommentsInfo();

								jsonComment = jsonArrayComment.getJSONObject(i);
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
								commentsInfo.setGender(jsonComment
										.getInt("gender"));
								commentsInfo.setRank(jsonComment
										.getInt("rank"));
								// The server sends a relative avatar path, which is made absolute
								// by prefixing the root URL and "/app/".
								commentsInfo.setComments_avatar_path(Base
										.getRootUrl()
										+ "/app/"
										+ jsonComment
										.getString("avatar_path"));
								listCommentsInfos.add(commentsInfo);
							}

							// get keyword list
							JSONArray jsonArrayKeyWord = new JSONArray(
									jsonResult.getString("keyword_list"));
							for (int i = 0; i < jsonArrayKeyWord.length(); i++) {
								listKeyWordIDs.add(jsonArrayKeyWord.getInt(i));
							}

							// get like count
							Integer likeCount = jsonResult.getInt("like_count");

							// get read count
							int readCount = jsonResult.getInt("read_count");
							// The shown read count comes from Helper.getReadCount, which receives
							// the server time, the article datetime and the raw count.
							Integer fixReadCount = Helper.getReadCount(
									jsonObject.getString("time"),
									jsonResult.getString("datetime"),
									readCount);

							// get serial list
							JSONArray jsonArrayArticleIdList = new JSONArray();
							// Builds one SerialArticleList per album entry and, in the same order,
							// a JSON array of their ids for the follow-up title request.
							for (int i = 0; i < jsonArrayAlbumList.length(); i++) {
								SerialArticleList info = new SerialArticleList();
								JSONObject json = jsonArrayAlbumList
										.getJSONObject(i);
								jsonArrayArticleIdList
								.put(json.getInt("article_id"));

								info.setDate_time((json.isNull("datetime") == true) ? ""
										: json.getString("datetime"));
								info.setArticle_id((json
										.isNull("article_id") == true) ? 0
												: json.getInt("article_id"));
												info.setArticle_title((json
														.isNull("article_title") == true) ? ""
																: json.getString("article_title"));
																serialArticleLists
																.add(info);
							}
							JSONObject jsonHttpBody1 = new JSONObject();
							// The group request runs only for a non-empty album; its failure is
							// ignored, so the titles from album_list stay in place.
							if (jsonArrayArticleIdList.length() > 0) {
								jsonHttpBody1.put("article_id_list",
										jsonArrayArticleIdList);
								String strResult2 = HttpUtil
										.getStringFromUrl(
												Base.getRootUrl()
												+ SHOW_ARTICLE_GROUP_URL
												+ "?value="
												+ Uri.encode(jsonHttpBody1
														.toString()),
														null, "GET");
								if (strResult2 != null) {
									JSONObject jsonObject2 = new JSONObject(
											strResult2);
									if (jsonObject2.getBoolean("status")) {
										JSONArray jsonArrayResult2 = new JSONArray(
												jsonObject2
												.getString("result"));
										// Results are matched by position: the i-th returned
										// article's title overwrites the title of the i-th album
										// entry, so the server must answer in the same order as
										// the ids were sent.
										for (int i = 0; i < jsonArrayResult2
												.length(); i++) {
											JSONObject jsonObjectResult2 = jsonArrayResult2
													.getJSONObject(i);
											JSONObject jsonObjectArticle2 = jsonObjectResult2
													.getJSONObject("article");
											SerialArticleList info = serialArticleLists
													.get(i);
											info.setArticle_title(jsonObjectArticle2
													.getString("title"));
										}
									}
								}
							}
							serialDataInfo
							.setAlbum_list(serialArticleLists);
							// All five keys are set together here, at the end, which is why the
							// map is never partly filled.
							map.put("serialDataInfo", serialDataInfo);
							map.put("listCommentsInfos", listCommentsInfos);
							map.put("likeCount", likeCount);
							map.put("readCount", fixReadCount);
							map.put("listKeyWordIDs", listKeyWordIDs);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return map;
		}

		@Override
		protected void onPostExecute(HashMap map) {
			progressDialog.dismiss();
			// An empty map covers no connection, a bad response and a parse error alike.
			if (map.size() == 0) {
				Toast.makeText(mContext, "无法取得内容...", Toast.LENGTH_SHORT)
				.show();
				finish();
			} else {

				SerialDataInfo serialDataInfo = (SerialDataInfo) map
						.get("serialDataInfo");

				// calculate url for cover in post execute
				String coverUrl = Base.getRootUrl() + "/app/"
						+ serialDataInfo.getCover();
				// The view is tagged with the same URL that is handed to the image listener, with
				// the default drawable used both while loading and on error.
				serial_cover.setTag(coverUrl);
				ImageCacheManager.loadImage(
						coverUrl,
						ImageCacheManager.getImageListener(serial_cover,
								mDefaultDrawable, mDefaultDrawable, coverUrl));

				// has_scored decides both rate labels, and the same label text is later checked by
				// serial_rate_btn to ignore clicks.
				if (serialDataInfo.isHasScored()) {
					serial_rate_label
					.setText(getString(R.string.str_has_encourage_author));
					serial_rate2_label
					.setText(getString(R.string.str_has_encourage_author));
				} else {
					serial_rate_label
					.setText(getString(R.string.str_encourage_author));
					serial_rate2_label
					.setText(getString(R.string.str_encourage_author));
				}

				// isFav is synced to the server state here, so the first favourite click flips it
				// from the real value.
				if (serialDataInfo.isHasFaved()) {
					isFav = 1;
					serial_fav_label
					.setText(getString(R.string.str_serial_faved));
				} else {
					isFav = 0;
					serial_fav_label.setText(getString(R.string.str_serial_fav));
				}

				serial_excerpt.setText(serialDataInfo.getExcerpt());
				serial_update.setText(serialDataInfo.getUpdate());
				serial_pop_count.setText(String.valueOf(serialDataInfo.getHeat()));
				serial_title.setText(serialDataInfo.getTitle());

				// The stars reflect the average score returned by the server; refreshRateScore
				// later redraws them with the score returned after rating.
				refreshRateScore(serialDataInfo.getAvg_score());

				mAuthor = author;
				TextView authorView = new TextView(mContext);
				authorView.setText(author);
				authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
				// Gender 1 and 2 get their own name colours; any other value, including 0, gets
				// the unknown colour.
				switch (author_gender) {
				case 1:
					authorView.setTextColor(mContext.getResources().getColor(
							R.color.gender_male_name_color));
					break;
				case 2:
					authorView.setTextColor(mContext.getResources().getColor(
							R.color.gender_female_name_color));
					break;
				default:
					authorView.setTextColor(mContext.getResources().getColor(
							R.color.gender_unkown_name_color));
					break;
				}
				serial_author_linear.addView(authorView);

				ArrayList<SerialArticleList> serialArticleLists = serialDataInfo
						.getAlbum_list();
				// Rows are built from the end of the album backwards, three chapters per row on HD
				// screens and two otherwise.
				int count = serialArticleLists.size();
				if (isHd) {
					// With count 7 the loop takes i = 6, 3, 0. Row one shows items 6, 5, 4 in the
					// left, middle and right frames, row two shows 3, 2, 1, and row three shows
					// only 0 with middle and right invisible. Each row is appended in loop order.
					for (int i = count - 1; i >= 0; i -= 3) {
						// Inserting i, then i-1, then i-2 at the front keeps article_list in album
						// order: after i=6 it holds ids 4,5,6 and after i=3 it holds 1 through 6.
						article_list
						.add(0, serialArticleLists.get(i).getArticle_id());
						if ((i - 1) >= 0) {
							article_list.add(0, serialArticleLists.get(i - 1)
									.getArticle_id());
						}
						if ((i - 2) >= 0) {
							article_list.add(0, serialArticleLists.get(i - 2)
									.getArticle_id());
						}

						View convertView = LayoutInflater.from(mContext)
								.inflate(R.layout.chapter_3_item_layout, null);

						// The right frame holds item i-2 and shows the label i-1; numbers below 10
						// get a leading zero, so index 4 shows "05".
						if (i - 2 >= 0) {
							FrameLayout chapter_right_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_right_frame);
							TextView right_text = (TextView) convertView
									.findViewById(R.id.chapter_right_text);
							TextView right_title_text = (TextView) convertView
									.findViewById(R.id.chapter_right_title_text);

							right_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists.get(
											i - 2).getArticle_title()));
							if (i - 1 < 10) {
								right_text.setText("0" + String.valueOf(i - 1));
							} else {
								right_text.setText(String.valueOf(i - 1));
							}
							// Copies the index into a final local so the click listener captures
							// the value for this row, not the loop variable.
							final int position = i - 2;
							chapter_right_frame
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt(
											"article_id",
											serialArticleLists.get(position)
											.getArticle_id());
									bundle.putInt("position", position);

									// Every chapter click passes the whole album (ids, titles and
									// a type list all set to textAndPhoto) plus the clicked
									// position, so the next screen can page through every chapter.
									ArrayList<Integer> idList = new ArrayList<Integer>();
									ArrayList<Integer> typeList = new ArrayList<Integer>();
									ArrayList<String> titleList = new ArrayList<String>();
									for (int i = 0; i < serialArticleLists.size(); i++) {
										idList.add(serialArticleLists.get(i)
												.getArticle_id());
										typeList.add(ArticleTypeInfo.textAndPhoto);
										titleList.add(serialArticleLists.get(i)
												.getArticle_title());
									}
									bundle.putIntegerArrayList("id_list", idList);
									bundle.putIntegerArrayList("type_list",
											typeList);
									bundle.putStringArrayList("title_list",
											titleList);
									Intent intent = new Intent(mContext,
											FansPieTabbedShowActivity.class);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							});

							// Helper.handleRecentlyDate on the chapter datetime decides whether a
							// 23dp update badge is added over the frame; the two-column layout
							// uses 18dp.
							if (Helper.handleRecentlyDate(serialArticleLists.get(
									i - 2).getDate_time())) {
								ImageView recentFlag = new ImageView(mContext);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Helper.dip2px(mContext, 23));
								recentFlag.setLayoutParams(params);
								recentFlag.setAdjustViewBounds(true);
								recentFlag
								.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_right_frame.addView(recentFlag);
							}
						} else {
							FrameLayout chapter_right_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_right_frame);
							// Hidden with INVISIBLE rather than GONE, so it still takes its share
							// of the row and the remaining frames keep their widths.
							chapter_right_frame.setVisibility(View.INVISIBLE);
						}

						if (i - 1 >= 0) {
							FrameLayout chapter_middle_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_middle_frame);
							TextView middle_text = (TextView) convertView
									.findViewById(R.id.chapter_middle_text);
							TextView middle_title_text = (TextView) convertView
									.findViewById(R.id.chapter_middle_title_text);

							middle_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists.get(
											i - 1).getArticle_title()));
							if (i < 10) {
								middle_text.setText("0" + String.valueOf(i));
							} else {
								middle_text.setText(String.valueOf(i));
							}
							final int position = i - 1;
							chapter_middle_frame
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt(
											"article_id",
											serialArticleLists.get(position)
											.getArticle_id());
									bundle.putInt("position", position);

									ArrayList<Integer> idList = new ArrayList<Integer>();
									ArrayList<Integer> typeList = new ArrayList<Integer>();
									ArrayList<String> titleList = new ArrayList<String>();
									for (int i = 0; i < serialArticleLists.size(); i++) {
										idList.add(serialArticleLists.get(i)
												.getArticle_id());
										typeList.add(ArticleTypeInfo.textAndPhoto);
										titleList.add(serialArticleLists.get(i)
												.getArticle_title());
									}
									bundle.putIntegerArrayList("id_list", idList);
									bundle.putIntegerArrayList("type_list",
											typeList);
									bundle.putStringArrayList("title_list",
											titleList);
									Intent intent = new Intent(mContext,
											FansPieTabbedShowActivity.class);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							});

							if (Helper.handleRecentlyDate(serialArticleLists.get(
									i - 1).getDate_time())) {
								ImageView recentFlag = new ImageView(mContext);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Helper.dip2px(mContext, 23));
								recentFlag.setLayoutParams(params);
								recentFlag.setAdjustViewBounds(true);
								recentFlag
								.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_middle_frame.addView(recentFlag);
							}
						} else {
							FrameLayout chapter_middle_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_middle_frame);
							chapter_middle_frame.setVisibility(View.INVISIBLE);
						}

						if (i >= 0) {
							FrameLayout chapter_left_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_left_frame);
							TextView left_text = (TextView) convertView
									.findViewById(R.id.chapter_left_text);
							TextView left_title_text = (TextView) convertView
									.findViewById(R.id.chapter_left_title_text);
							left_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists.get(i)
											.getArticle_title()));
							if (i + 1 < 10) {
								left_text.setText("0" + String.valueOf(i + 1));
							} else {
								left_text.setText(String.valueOf(i + 1));
							}
							final int position = i;
							chapter_left_frame
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt(
											"article_id",
											serialArticleLists.get(position)
											.getArticle_id());
									bundle.putInt("position", position);

									ArrayList<Integer> idList = new ArrayList<Integer>();
									ArrayList<Integer> typeList = new ArrayList<Integer>();
									ArrayList<String> titleList = new ArrayList<String>();
									for (int i = 0; i < serialArticleLists.size(); i++) {
										idList.add(serialArticleLists.get(i)
												.getArticle_id());
										typeList.add(ArticleTypeInfo.textAndPhoto);
										titleList.add(serialArticleLists.get(i)
												.getArticle_title());
									}
									bundle.putIntegerArrayList("id_list", idList);
									bundle.putIntegerArrayList("type_list",
											typeList);
									bundle.putStringArrayList("title_list",
											titleList);
									Intent intent = new Intent(mContext,
											FansPieTabbedShowActivity.class);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							});

							if (Helper.handleRecentlyDate(serialArticleLists.get(i)
									.getDate_time())) {
								ImageView recentFlag = new ImageView(mContext);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Helper.dip2px(mContext, 23));
								recentFlag.setLayoutParams(params);
								recentFlag.setAdjustViewBounds(true);
								recentFlag
								.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_left_frame.addView(recentFlag);
							}
						}
						serial_chapters_linear.addView(convertView);
					}
				} else {
					// Two-column version of the same backward walk: with count 5, i = 4, 2, 0
					// gives rows (4,3), (2,1) and (0) with its right frame invisible.
					for (int i = count - 1; i >= 0; i -= 2) {
						article_list
						.add(0, serialArticleLists.get(i).getArticle_id());
						if ((i - 1) >= 0) {
							article_list.add(0, serialArticleLists.get(i - 1)
									.getArticle_id());
						}

						View convertView = LayoutInflater.from(mContext)
								.inflate(R.layout.chapter_item_layout, null);

						if (i - 1 >= 0) {
							FrameLayout chapter_right_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_right_frame);
							TextView right_text = (TextView) convertView
									.findViewById(R.id.chapter_right_text);
							TextView right_title_text = (TextView) convertView
									.findViewById(R.id.chapter_right_title_text);

							right_title_text
							.setText(Helper.handleSerialSubTitle(serialArticleLists
									.get(i - 1).getArticle_title()));
							if (i < 10) {
								right_text.setText("0" + String.valueOf(i));
							} else {
								right_text.setText(String.valueOf(i));
							}
							final int position = i - 1;
							chapter_right_frame
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt(
											"article_id",
											serialArticleLists.get(position)
											.getArticle_id());
									bundle.putInt("position", position);

									ArrayList<Integer> idList = new ArrayList<Integer>();
									ArrayList<Integer> typeList = new ArrayList<Integer>();
									ArrayList<String> titleList = new ArrayList<String>();
									for (int i = 0; i < serialArticleLists.size(); i++) {
										idList.add(serialArticleLists.get(i)
												.getArticle_id());
										typeList.add(ArticleTypeInfo.textAndPhoto);
										titleList.add(serialArticleLists.get(i)
												.getArticle_title());
									}
									bundle.putIntegerArrayList("id_list", idList);
									bundle.putIntegerArrayList("type_list",
											typeList);
									bundle.putStringArrayList("title_list",
											titleList);
									Intent intent = new Intent(mContext,
											FansPieTabbedShowActivity.class);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							});

							if (Helper.handleRecentlyDate(serialArticleLists.get(
									i - 1).getDate_time())) {
								ImageView recentFlag = new ImageView(mContext);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Helper.dip2px(mContext, 18));
								recentFlag.setLayoutParams(params);
								recentFlag.setAdjustViewBounds(true);
								recentFlag
								.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_right_frame.addView(recentFlag);
							}
						} else {
							FrameLayout chapter_right_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_right_frame);
							chapter_right_frame.setVisibility(View.INVISIBLE);
						}

						if (i >= 0) {
							FrameLayout chapter_left_frame = (FrameLayout) convertView
									.findViewById(R.id.chapter_left_frame);
							TextView left_text = (TextView) convertView
									.findViewById(R.id.chapter_left_text);
							TextView left_title_text = (TextView) convertView
									.findViewById(R.id.chapter_left_title_text);
							left_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists.get(i)
											.getArticle_title()));
							// i < 9 here is the same test as i + 1 < 10, so index 8 shows "09" and
							// index 9 shows "10".
							if (i < 9) {
								left_text.setText("0" + String.valueOf(i + 1));
							} else {
								left_text.setText(String.valueOf(i + 1));
							}
							final int position = i;
							chapter_left_frame
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putInt(
											"article_id",
											serialArticleLists.get(position)
											.getArticle_id());
									bundle.putInt("position", position);

									ArrayList<Integer> idList = new ArrayList<Integer>();
									ArrayList<Integer> typeList = new ArrayList<Integer>();
									ArrayList<String> titleList = new ArrayList<String>();
									for (int i = 0; i < serialArticleLists.size(); i++) {
										idList.add(serialArticleLists.get(i)
												.getArticle_id());
										typeList.add(ArticleTypeInfo.textAndPhoto);
										titleList.add(serialArticleLists.get(i)
												.getArticle_title());
									}
									bundle.putIntegerArrayList("id_list", idList);
									bundle.putIntegerArrayList("type_list",
											typeList);
									bundle.putStringArrayList("title_list",
											titleList);
									Intent intent = new Intent(mContext,
											FansPieTabbedShowActivity.class);
									intent.putExtras(bundle);
									mContext.startActivity(intent);
								}
							});
							if (Helper.handleRecentlyDate(serialArticleLists.get(i)
									.getDate_time())) {
								ImageView recentFlag = new ImageView(mContext);
								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										Helper.dip2px(mContext, 18));
								recentFlag.setLayoutParams(params);
								recentFlag.setAdjustViewBounds(true);
								recentFlag
								.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_left_frame.addView(recentFlag);
							}
						}
						serial_chapters_linear.addView(convertView);
					}
				}

				// Overwrites the header date set from "update" with the datetime of the last album
				// entry whenever the album is not empty.
				if (serialArticleLists.size() > 0) {
					serial_update.setText(serialArticleLists.get(serialArticleLists
							.size() - 1).getDate_time());
				}

				ArrayList<Integer> listKeyWordIDs = (ArrayList<Integer>) map
						.get("listKeyWordIDs");
				dealWithKeyWords(listKeyWordIDs);

				List<CommentsInfo> listCommentsInfos = (List<CommentsInfo>) map
						.get("listCommentsInfos");
				// The full list is kept for the comments screen, while only the first five entries
				// are turned into views below.
				setListComment(listCommentsInfos);
				int comment_count = listCommentsInfos.size();
				// With 8 comments only indices 0 to 4 become views; with 3, all three do; an empty
				// list adds nothing.
				if (comment_count > 5) {
					for (int i = 0; i < 5; i++) { // 至多显示5条
						CommentsInfo commentsInfo = listCommentsInfos.get(i);
						View convertView = createCommentView(commentsInfo,
								mContext);
						serial_comment_Linear.addView(convertView);
					}
				} else {
					for (int i = 0; i < listCommentsInfos.size(); i++) {
						CommentsInfo commentsInfo = listCommentsInfos.get(i);
						View convertView = createCommentView(commentsInfo,
								mContext);
						serial_comment_Linear.addView(convertView);
					}
				}

				// Reading starts at position 0 with the same full-album extras as the chapter
				// frames; an empty album only shows a toast.
				serial_read_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (serialArticleLists.size() == 0) {
							Toast.makeText(mContext, "没有内容", Toast.LENGTH_SHORT)
							.show();
						} else {
							Bundle bundle = new Bundle();
							bundle.putInt("article_id", serialArticleLists
									.get(0).getArticle_id());
							bundle.putInt("position", 0);

							ArrayList<Integer> idList = new ArrayList<Integer>();
							ArrayList<Integer> typeList = new ArrayList<Integer>();
							ArrayList<String> titleList = new ArrayList<String>();
							for (int i = 0; i < serialArticleLists.size(); i++) {
								idList.add(serialArticleLists.get(i)
										.getArticle_id());
								typeList.add(ArticleTypeInfo.textAndPhoto);
								titleList.add(serialArticleLists.get(i)
										.getArticle_title());
							}
							bundle.putIntegerArrayList("id_list", idList);
							bundle.putIntegerArrayList("type_list", typeList);
							bundle.putStringArrayList("title_list", titleList);
							Intent intent = new Intent(mContext,
									FansPieTabbedShowActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				});

				// Both analytics agents record a read event only after the page has been filled
				// successfully.
				TCAgent.onEvent(mContext, "EVENT_USER_READ");
				MobclickAgent.onEvent(mContext, "EVENT_USER_READ");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Opens the rating dialog. Its second button starts a RateSerialTask with the chosen score,
	 * and the task's reply updates both labels and the stars; the first button and errors change
	 * nothing.
	 */
	private void serial_rate_btn_real_onClick() {
		RateSerialDialog rateSerialDialog = new RateSerialDialog(
				mContext);
		rateSerialDialog
		.setClickListener(new RateSerialDialog.ClickListener() {
			@Override
			public void firstButtonEvent() {
			}

			@Override
			public void secondButtonEvent(int rate_score) {
				// Stored in the field so that the back key and the home button can cancel it while
				// it is still running.
				rateSerialTask = new RateSerialTask(
						mContext, serial_id,
						rate_score);
				rateSerialTask
				.setOnResponseListener(new RateSerialTask.OnResponseListener() {

					@Override
					public void OnResponse(
							Boolean result, float score) {
						// Only a successful rating changes the labels, which disables
						// serial_rate_btn, and redraws the stars with the score the server sends
						// back.
						if (result) {
							serial_rate_label
							.setText(getString(R.string.str_has_encourage_author));
							serial_rate2_label
							.setText(getString(R.string.str_has_encourage_author));

							refreshRateScore(score);
						}
					}

					@Override
					public void OnError(String errorMsg) {

					}
				});
				rateSerialTask.taskExecute();
			}
		});
		rateSerialDialog.showDialog();
	}

	/**
	 * Sizes the cover from a fixed height and splits the remaining width among the bottom buttons:
	 * three on HD screens, two otherwise.
	 */
	private void setViewSize() {
		// calculate cover size

		int totalHeight = Helper.dip2px(this, 200); // target height including
		// above white area
		int scaleHeight = totalHeight - Helper.dip2px(this, 20);

		// cover aspect ratio: width:height = 24:32
		int scaleWidth = Math.round((scaleHeight * (0.75f)));

		// If dip2px gives 400 for 200dp and 40 for 20dp, scaleHeight is 360 and scaleWidth is
		// round(360 × 0.75) = 270.
		LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(
				scaleWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		coverParams.leftMargin = Helper.dip2px(this, 10);
		coverParams.topMargin = Helper.dip2px(this, 10);
		coverParams.bottomMargin = Helper.dip2px(this, 10);
		serial_cover.setLayoutParams(coverParams);

		int screenWidth = Base.getScreenWidthPx(this);
		int width;
		// For example, a 1080 px screen with a 270 px cover and 80 px for 40dp gives round(730 /
		// 2) = 365 px per button; on HD, 60dp of gaps is taken away and the rest is split by
		// three.
		if (isHd) {
			width = screenWidth - scaleWidth - Helper.dip2px(this, 60);
			width = Math.round((width / 3.0f));
			serial_rate2_btn.setVisibility(View.VISIBLE);
			serial_rate_btn.setVisibility(View.GONE);
		} else {
			width = screenWidth - scaleWidth - Helper.dip2px(this, 40);
			width = Math.round((width / 2.0f));

			serial_rate2_btn.setVisibility(View.GONE);
			serial_rate_btn.setVisibility(View.VISIBLE);
		}
		// The button bar is pinned to the bottom of its parent and is 35dp tall on HD screens and
		// 25dp otherwise, the same height as each button.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Helper.dip2px(this, isHd ? 35 : 25));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		serial_btn_layout.setLayoutParams(layoutParams);

		// The read button sits right of the favourite button, so the order from the left is fav,
		// read on phones and rate2, fav, read on HD screens.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, Helper.dip2px(this, isHd ? 35 : 25));
		params.addRule(RelativeLayout.RIGHT_OF, R.id.serial_fav_btn);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.leftMargin = Helper.dip2px(this, 10);
		serial_read_btn.setLayoutParams(params);
		serial_read_label.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				isHd ? 16.0f : 14.0f);

		params = new RelativeLayout.LayoutParams(width,
				Helper.dip2px(this, isHd ? 35 : 25));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Only on HD does the favourite button move right of serial_rate2_btn; on other screens it
		// is the leftmost button.
		if (isHd) {
			params.addRule(RelativeLayout.RIGHT_OF, R.id.serial_rate2_btn);
			params.leftMargin = Helper.dip2px(this, 10);
		}
		serial_fav_btn.setLayoutParams(params);
		serial_fav_label.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				isHd ? 16.0f : 14.0f);

		if (isHd) {
			params = new RelativeLayout.LayoutParams(width,
					Helper.dip2px(this, isHd ? 35 : 25));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			serial_rate2_btn.setLayoutParams(params);
			serial_rate2_label.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					isHd ? 16.0f : 14.0f);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		getMenuInflater().inflate(R.menu.fans_pie_serial_show, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			if (getSerialDetailTask != null && getSerialDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
				getSerialDetailTask.cancel(true);
			}
			if (rateSerialTask != null && rateSerialTask.getStatus() == AsyncTask.Status.RUNNING) {
				rateSerialTask.cancel(true);
			}
			finish();
			break;
		case R.id.action_comment:
			toCommentActivity();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSerialDetailTask != null && getSerialDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
				getSerialDetailTask.cancel(true);
			}
			if (rateSerialTask != null && rateSerialTask.getStatus() == AsyncTask.Status.RUNNING) {
				rateSerialTask.cancel(true);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			switch (requestCode) { // request Code
			case 0:
				if (resultCode == RESULT_OK) {
					refreshCommentUI(data);
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Passes the serial id and the current comment list to the comments screen and waits for a
	 * result on request code 0.
	 */
	private void toCommentActivity() {
		Intent intent = new Intent(this, FansPieShowAllCommentsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("article_id", serial_id);
		// When no list exists yet, an empty one is created and kept in the field, so later
		// refreshCommentUI calls add to the same list.
		if (mListCommentsInfos != null) {
			bundle.putSerializable("list", (Serializable) mListCommentsInfos);
		} else {
			mListCommentsInfos = new ArrayList<CommentsInfo>();
			bundle.putSerializable("list", (Serializable) mListCommentsInfos);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

		// The slide-in animation plays only when a left gesture led here, and the flag is cleared
		// at once.
		if (isNeedAnim) {
			overridePendingTransition(R.anim.slide_in_right_750, R.anim.empty);
			isNeedAnim = false;
		}
	}

	/**
	 * Turns keyword ids into clickable tag labels, using the tag data the application keeps, keyed
	 * by id string.
	 */
	private void dealWithKeyWords(final ArrayList<Integer> listKeyWordIDs) {
		// The wrap layout's margin is set only when there is at least one id.
		if (listKeyWordIDs.size() > 0) {
			serial_tag_layout.setLayoutMargin(15);
		}

		for (final Integer id : listKeyWordIDs) {
			HashMap<String, TagDataInfo> tagDataInfoHashMap = myApplication
					.getListTagData();
			// Ids that have no entry in the application's tag map are skipped, so they get no
			// label.
			TagDataInfo tagDataInfo = tagDataInfoHashMap.get(String.valueOf(id));
			if (tagDataInfo != null) {
				String keyWord = tagDataInfo.getKeyword();

				TextView textView = new TextView(mContext);
				textView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.show_label_bg_selector));
				textView.setText(keyWord);
				// The height is passed as a raw LayoutParams value, which is in pixels, not dp: 22
				// on HD screens and 20 otherwise.
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, isHd ? 22 : 20));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						isHd ? 16.0f : 14.0f);
				textView.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tag click opens the tag article list only when a connection exists;
						// otherwise it only shows the no-network toast.
						if (Helper.checkConnection(mContext)) {
							Intent intent = new Intent(mContext,
									FansPieListArticlesByTagActivity.class);
							Bundle bundle = new Bundle();
							ArrayList<String> tagList = new ArrayList<String>();
							tagList.add(String.valueOf(id));
							// Type 3 with a one-element tagList asks the list screen for the
							// articles of this single tag.
							bundle.putInt("type", 3);
							bundle.putStringArrayList("tagList", tagList);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext,
									mContext.getString(R.string.noNetwork),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				serial_tag_layout.addView(textView);
			}
		}
	}

	/**
	 * Inflates one comment row and fills the name, content, relative time, avatar, gender icon and
	 * rank badges. onPostExecute uses it for the first five comments and refreshCommentUI for a
	 * newly posted one.
	 */
	private View createCommentView(CommentsInfo commentsInfo, Context context) {
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		final View convertView = layoutInflater.inflate(
				R.layout.activity_article_show_comment_item, null);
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
		comment_item_content.setBackgroundColor(Color.TRANSPARENT);
		comment_item_content.setText(commentsInfo.getComments_content());
		comment_item_time.setText(Helper.handleDateTime(commentsInfo
				.getComments_datetime()));

		int avatarId = commentsInfo.getComments_avatar();
		String avatarPath = commentsInfo.getComments_avatar_path();
		// Ids up to the length of AvatarInfo.avatar_list use a built-in avatar; larger ids use
		// avatarPath instead.
		if (avatarId <= AvatarInfo.avatar_list.length) {
			// built-in avatar, decoded from resources
			final int dipWidth = Math.round(Base.getScreenWidthPx(context)
					/ 5.0f);
			new ImageResizer(context, dipWidth);
			// Only ids 0 through length-1 match an index here, and that resource is decoded to a
			// square one fifth of the screen width, for example 216 px on a 1080 px screen.
			for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
				if (avatarId == j) {
					comment_item_portrait.setImageBitmap(ImageResizer
							.decodeSampledBitmapFromResource(
									context.getResources(),
									AvatarInfo.avatar_list[j], dipWidth,
									dipWidth));
					break;
				}
			}
		} else {
			if (avatarPath.startsWith("http://")) { // need to download
				comment_item_portrait.setTag(avatarPath);
				ImageCacheManager.loadImage(
						avatarPath,
						ImageCacheManager.getImageListener(
								comment_item_portrait, mDefaultDrawable,
								mDefaultDrawable, avatarPath));
			} else if (!avatarPath.equals("")) {
				// Any other non-empty path is read as a local file and drawn round; if decoding
				// returns null, the portrait stays as inflated.
				Bitmap decodedBitmap = BitmapFactory.decodeFile(avatarPath);
				if (decodedBitmap != null) {
					Bitmap headBitmap = Helper.toRoundBitmap(decodedBitmap);
					comment_item_portrait.setImageBitmap(headBitmap);
				}
			}
		}

		// add user's gender icon
		ImageView genderView = new ImageView(context);
		genderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		genderView.setAdjustViewBounds(true);

		// The gender icon is chosen from 1, 2 or any other value, and exactly one icon is always
		// added.
		if (commentsInfo.getGender() == 1) {
			comment_item_name.setTextColor(context.getResources().getColor(
					R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_male_ico);
			author_ico_linear.addView(genderView);
		} else if (commentsInfo.getGender() == 2) {
			comment_item_name.setTextColor(context.getResources().getColor(
					R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_female_ico);
			author_ico_linear.addView(genderView);
		} else {
			comment_item_name.setTextColor(context.getResources().getColor(
					R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_unknow_ico);
			author_ico_linear.addView(genderView);
		}

		// Each rank that AuthorRankInfo reports as non-zero adds its badge and a 2 px spacer; the
		// writer badge comes before the painter badge.
		AuthorRankInfo authorRankInfo = new AuthorRankInfo();
		if (authorRankInfo.hasRankWriter(commentsInfo.getRank()) != 0) {
			ImageView rankView = new ImageView(context);
			rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			rankView.setAdjustViewBounds(true);
			rankView.setImageResource(R.drawable.rank_writer);
			author_rank_linear.addView(rankView);

			TextView spaceView = new TextView(context);
			spaceView.setWidth(2);
			author_rank_linear.addView(spaceView);
		}
		if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0) {
			ImageView rankView = new ImageView(context);
			rankView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			rankView.setAdjustViewBounds(true);
			rankView.setImageResource(R.drawable.rank_painter);
			author_rank_linear.addView(rankView);

			TextView spaceView = new TextView(context);
			spaceView.setWidth(2);
			author_rank_linear.addView(spaceView);
		}

		return convertView;
	}

	/**
	 * Keeps a reference to the parsed list, not a copy, so later additions change the same list.
	 */
	private void setListComment(List<CommentsInfo> listCommentsInfos) {
		mListCommentsInfos = listCommentsInfos;
	}

	/**
	 * Clears all five stars, fills floor(score) of them, and adds a half star after them when the
	 * fraction rounds up.
	 */
	private void refreshRateScore(float score) {
		serial_rate_star_1.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_2.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_3.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_4.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_5.setImageResource(R.drawable.rate_star_nor);
		int score_first = (int) Math.floor(score);
		// The cases fall through on purpose: a floor of 3 fills stars 3, 2 and 1. Any value
		// outside 1 to 5 fills none.
		switch (score_first) {
		case 5:
			serial_rate_star_5.setImageResource(R.drawable.rate_star_press);
		case 4:
			serial_rate_star_4.setImageResource(R.drawable.rate_star_press);
		case 3:
			serial_rate_star_3.setImageResource(R.drawable.rate_star_press);
		case 2:
			serial_rate_star_2.setImageResource(R.drawable.rate_star_press);
		case 1:
			serial_rate_star_1.setImageResource(R.drawable.rate_star_press);
			break;
		default:
			break;
		}
		// For score 3.6 the fraction 0.6 rounds to 1 and star 4 becomes a half star; for 3.4 it
		// rounds to 0 and no half star is drawn.
		int score_last = Math.round(score - score_first);
		if (score_last > 0) {
			// A floor of 5 or more has no case, so a perfect score gets no half star.
			switch (score_first) {
			case 0:
				serial_rate_star_1
				.setImageResource(R.drawable.rate_half_star_press);
				break;
			case 1:
				serial_rate_star_2
				.setImageResource(R.drawable.rate_half_star_press);
				break;
			case 2:
				serial_rate_star_3
				.setImageResource(R.drawable.rate_half_star_press);
				break;
			case 3:
				serial_rate_star_4
				.setImageResource(R.drawable.rate_half_star_press);
				break;
			case 4:
				serial_rate_star_5
				.setImageResource(R.drawable.rate_half_star_press);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void cancelArticleShowTask() {

	}

	@Override
	public void startArticleShowTask() {

	}

	@Override
	public Intent dealWithActionComment() {
		return null;
	}

	/**
	 * Returns an empty array instead of null, so a caller that loops over the share intents simply
	 * gets nothing.
	 */
	@Override
	public Intent[] dealWithActionShare() {
		return new Intent[0];
	}

	@Override
	public Intent umeng_share() {
		return null;
	}

	@Override
	public void startAddLikeTask() {

	}

	@Override
	public void startRemoveLikeTask() {

	}

	@Override
	public void refreshIsLikeIcon() {

	}

	@Override
	public void refreshIsFavIcon() {

	}

	@Override
	public void refreshCommentUI(Intent data) {
		CommentsInfo commentsInfo = new CommentsInfo();
		Bundle bundle = data.getExtras();
		commentsInfo.setComments_author(bundle.getString("nickname"));
		commentsInfo.setComments_content(bundle.getString("comment"));
		commentsInfo.setComments_avatar(bundle.getInt("avatar"));
		commentsInfo.setComments_avatar_path(bundle.getString("avatar_path"));
		commentsInfo.setComments_datetime(bundle.getString("datetime"));
		commentsInfo.setGender(bundle.getInt("gender"));
		commentsInfo.setRank(bundle.getInt("privilege"));

		View convertView = createCommentView(commentsInfo, this);
		// Keeps at most five rows: with five already shown the bottom one is removed before the
		// new one is inserted at index 0.
		if (serial_comment_Linear.getChildCount() >= 5) {
			serial_comment_Linear.removeViewAt(serial_comment_Linear
					.getChildCount() - 1); // 只显示5条，如果已经有5条，则删除最后元素
		}
		// The list may still be null when a comment comes back before a load finished and before
		// toCommentActivity ever created it.
		if (mListCommentsInfos == null) {
			mListCommentsInfos = new ArrayList<CommentsInfo>();
		}
		mListCommentsInfos.add(0, commentsInfo);
		serial_comment_Linear.addView(convertView, 0);
	}

	@Override
	public void scrollToTop() {

	}

	@Override
	public void updateActionBarTitle() {

	}

	@Override
	public void dealWithRightGesture() {
		isNeedAnim = true;
		finish();
	}

	@Override
	public void dealWithLeftGesture() {
		isNeedAnim = true;
		toCommentActivity();
	}

	@Override
	public void finish() {
		super.finish();

		if (isNeedAnim) {
			overridePendingTransition(R.anim.empty, R.anim.slide_out_right_750);
			isNeedAnim = false;
		}
	}
}
