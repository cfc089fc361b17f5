/*
 * Shows one article's header (author avatar, name, gender icon, date and a square picture) above
 * its comment list, and lets the user post a comment or reply to someone else's comment. init
 * reads the logged-in uid and the article id from the intent, shows a loading layout and starts
 * GetArticleCommentTask 300 ms later. That task fetches the article and comments off the main
 * thread into the shared articleListInfo, then onPostExecute draws the header, appends one view
 * per comment, swaps loading for content and scrolls down. Tapping a comment stores comment_id and
 * author_id as the reply target, which the publish button passes to AddArticleCommentTask. Its
 * success listener inserts the new comment at the top.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansPieShowTTAllCommentActivity extends Activity {
	/**
	 * Placeholder and error image passed to every network image load in this screen.
	 */
	private Drawable mDefaultDrawable;
	private SharedPreferences localLoginSP = null;
	
	private ImageView show_tt_all_comment_portrait;
	private ImageView show_tt_all_comment_article_content;
	private LinearLayout show_tt_all_comment_article_comment_linear;
	private TextView show_tt_all_comment_author;
	private LinearLayout author_gender_ico_linear;
	private TextView show_tt_all_comment_date;
	private RelativeLayout show_tt_content_layout;
	private RelativeLayout back_btn;
	/**
	 * Holds only the id from the intent until the background task overwrites its fields from the
	 * server response; every renderer reads it after that.
	 */
	private ArticleListInfo articleListInfo;
	/**
	 * Filled only in onPostExecute, in the order the server listed the comments; comments posted
	 * from this screen are not added to it.
	 */
	private ArrayList<CommentsInfo> commentsList;
	private InputMethodManager imm;
	private TextView add_comment_publish_btn;
	private EditText add_comment_content_edit;
	private GetArticleCommentTask getArticleCommentTask;
	private boolean startedByPush;
	
	/**
	 * Parsed from the stored "uid" string, which must be numeric; 0 when no one is logged in. It
	 * is compared with comment authors to block replies to oneself.
	 */
	private int user_id;
	private RelativeLayout show_tt_all_comment_loading_layout;
	private FrameLayout show_tt_all_comment_content_layout;
	/**
	 * Starts at creation time, so the 3000 ms posting limit also applies right after opening: a
	 * publish tap 2000 ms after onCreate is rejected.
	 */
	private Long preCommentTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_show_ttall_comment);
		init();
	}
	
	private ScrollView show_tt_all_comment_scroll;
	private RelativeLayout add_comment_layout;
	private RelativeLayout show_tt_all_comment_bottom_layout;
	/**
	 * Views are looked up before setBtnClick, since the listeners it installs use them.
	 * Bundle.getInt returns 0 when "article_id" is absent.
	 */
	private void init() {
		localLoginSP = this.getSharedPreferences("login_info", Context.MODE_PRIVATE);	
		user_id = Integer.parseInt(localLoginSP.getString("uid", "0"));
		back_btn = (RelativeLayout) findViewById(R.id.back_btn);
		show_tt_all_comment_scroll = (ScrollView) findViewById(R.id.show_tt_all_comment_scroll);
		show_tt_content_layout = (RelativeLayout) findViewById(R.id.show_tt_content_layout);
		show_tt_all_comment_loading_layout = (RelativeLayout) findViewById(R.id.show_tt_all_comment_loading_layout);
		show_tt_all_comment_content_layout = (FrameLayout) findViewById(R.id.show_tt_all_comment_content_layout);
		show_tt_all_comment_portrait = (ImageView) findViewById(R.id.show_tt_all_comment_portrait);
		show_tt_all_comment_author = (TextView) findViewById(R.id.show_tt_all_comment_author);
		author_gender_ico_linear = (LinearLayout) findViewById(R.id.author_gender_ico_linear);
		show_tt_all_comment_date = (TextView) findViewById(R.id.show_tt_all_comment_date);
		show_tt_all_comment_article_content = (ImageView) findViewById(R.id.show_tt_all_comment_article_content);
		show_tt_all_comment_article_comment_linear = (LinearLayout) findViewById(R.id.show_tt_all_comment_article_comment_linear);
		add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);
		add_comment_content_edit = (EditText) findViewById(R.id.add_comment_content_edit);
		show_tt_all_comment_bottom_layout = (RelativeLayout) findViewById(R.id.show_tt_all_comment_bottom_layout);
		add_comment_layout = (RelativeLayout) findViewById(R.id.add_comment_layout);
		findViewById(R.id.action_bar).setBackgroundDrawable(
				Base.getActionBarDrawable(this));
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		articleListInfo = new ArticleListInfo();
		commentsList = new ArrayList<CommentsInfo>();
		if (bundle != null) {
			articleListInfo.setId(bundle.getInt("article_id"));
		}
		preCommentTime=System.currentTimeMillis();
		setBtnClick();
		mDefaultDrawable = Base.getDefaultImageDrawable(FansPieShowTTAllCommentActivity.this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		// The loading layout stays visible and the content invisible until onPostExecute swaps
		// them.
		show_tt_all_comment_loading_layout.setVisibility(View.VISIBLE);
		show_tt_all_comment_content_layout.setVisibility(View.INVISIBLE);
		// The Handler is created on the main thread, so the runnable and the AsyncTask.execute
		// call run there, which AsyncTask requires.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getArticleCommentTask = new GetArticleCommentTask(
						FansPieShowTTAllCommentActivity.this, articleListInfo.getId());
				getArticleCommentTask.execute();
			}
		}, 300);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fans_pie_show_ttall_comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the parsed comments and never null: offline, a null response, a false status or a
	 * JSONException all yield the list built so far. This may be empty, or partial if parsing
	 * fails partway through the loop. As a side effect it fills the outer articleListInfo.
	 */
	private class GetArticleCommentTask extends
			AsyncTask<String, Integer, ArrayList<CommentsInfo>> {
		private Context mContext;
		private int article_id;

		private GetArticleCommentTask(Context context, int article_id) {
			this.mContext = context;
			this.article_id = article_id;
		}

		@Override
		protected ArrayList<CommentsInfo> doInBackground(String... params) {
			ArrayList<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
			// With no connection nothing is requested and an empty list is returned.
			boolean checkConnection = Helper.checkConnection(mContext);
			try {
				if (checkConnection) {
					// The request is a GET whose single query parameter carries JSON. For article
					// 42 the URL ends in "?value=" followed by the encoded text of
					// {"article_id":42}.
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("article_id", article_id);
					SharedPreferences mSharedPreferences = mContext
							.getSharedPreferences("login_info",
									Context.MODE_PRIVATE);
					String strCookie = mSharedPreferences.getString("cookie",
							null);
					// The saved session cookie is sent only when one was stored at login.
					if (strCookie != null) {
						HttpUtil.setHttpHead("Cookie", strCookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					String url = Base.getRootUrl()+SHOW_COMMENT_URL + "?value="
							+ Uri.encode(jsonHttpBody.toString());
					String strResult = HttpUtil.getStringFromUrl(
							url, null, "GET");
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						// Expects {"status":..., "result":{...}}. A missing status or result
						// throws JSONException, which is caught below, so nothing is rendered
						// beyond an empty list.
						if (jsonObject.getBoolean("status")) {
							JSONObject jsonResult = jsonObject
									.getJSONObject("result");
							// Nullable header fields fall back to 0 or "". The id from the server
							// replaces the intent's id, becoming 0 when it is null.
							articleListInfo
									.setId(jsonResult.isNull("id") ? 0
											: jsonResult.getInt("id"));
							articleListInfo.setAuthor(jsonResult
									.isNull("author") ? "" : jsonResult
									.getString("author"));
							articleListInfo.setAuthor_gender(jsonResult
									.isNull("author_gender") ? 0 : jsonResult
									.getInt("author_gender"));
							articleListInfo
									.setAuthor_avatar(jsonResult
											.isNull("author_avatar_path") ? ""
											: jsonResult
													.getString("author_avatar_path"));
							articleListInfo
									.setThumb_path(jsonResult
											.isNull("thumb_image") ? ""
											: jsonResult.getString("thumb_image"));
							articleListInfo.setDatetime(jsonResult
									.isNull("datetime") ? ""
									: jsonResult.getString("datetime"));

							// "article" is read as a string and parsed again. Because getString
							// returns a nested object's JSON text, this works whether the server
							// sends an object or a string holding JSON.
							JSONObject jsonArticle = new JSONObject(jsonResult
									.getString("article"));
							articleListInfo
									.setDescription(jsonArticle
											.isNull("description") ? ""
											: jsonArticle
													.getString("description"));
							// comment_list is required. author_id and avatar_id are read without
							// null checks, so a null in either throws and stops the loop at that
							// comment.
							JSONArray jsonArrayComment = jsonResult
									.getJSONArray("comment_list");
							for (int i = 0; i < jsonArrayComment.length(); i++) {
								CommentsInfo commentsInfo = new CommentsInfo();
								JSONObject jsonComment = jsonArrayComment
										.getJSONObject(i);
								commentsInfo
										.setComment_id(jsonComment
												.isNull("comment_id") ? ""
												: jsonComment
														.getString("comment_id"));
								commentsInfo.setAuthor_id(jsonComment
										.getInt("author_id"));
								commentsInfo.setComments_author(jsonComment
										.isNull("author") ? ""
										: jsonComment.getString("author"));
								commentsInfo.setComments_avatar(jsonComment
										.getInt("avatar_id"));
								// A relative avatar path is turned into an absolute one, e.g.
								// "a.png" becomes root + "/app/a.png". A null path stays "", which
								// makes createCommentView fall back to the built-in avatar picked
								// by avatar_id.
								commentsInfo
										.setComments_avatar_path(jsonComment
												.isNull("avatar_path") ? ""
												: Base.getRootUrl()+"/app/"+jsonComment
														.getString("avatar_path"));
								// A missing datetime gets a fixed placeholder timestamp, so
								// handleDateTime always receives a parsable value.
								commentsInfo
										.setComments_datetime(jsonComment
												.isNull("datetime") ? "2014-12-12 12:12:12"
												: jsonComment
														.getString("datetime"));
								commentsInfo
										.setComments_content(jsonComment
												.isNull("content") ? ""
												: jsonComment
														.getString("content"));
								commentsInfo.setGender(jsonComment.isNull("gender")?0:jsonComment.getInt("gender"));
								commentsInfo.setRank(jsonComment.isNull("rank")?0:jsonComment.getInt("rank"));
								// A nonzero to_id marks the comment as a reply, which
								// createCommentView renders with a reply prefix and the target
								// user's name.
								commentsInfo.setTo_id(jsonComment.isNull("to_id")?0:jsonComment.getInt("to_id"));
								commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id")?0:jsonComment.getInt("to_user_id"));
								commentsInfo.setTo_UserName(jsonComment.isNull("to_user_name")?"":jsonComment.getString("to_user_name"));
								listComments.add(commentsInfo);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return listComments;
		}

		/**
		 * Runs on the main thread after doInBackground. The header is drawn first, then comments
		 * are appended in server order.
		 */
		@Override
		protected void onPostExecute(ArrayList<CommentsInfo> result) {
			initCommentShow();
			for (CommentsInfo aResult : result) {
				commentsList.add(aResult);
				View commentView = createCommentView(aResult);
				show_tt_all_comment_article_comment_linear.addView(commentView);
			}
			show_tt_all_comment_loading_layout.setVisibility(View.GONE);
			show_tt_all_comment_content_layout.setVisibility(View.VISIBLE);
			scrollToFirstComment();
			// The spacer height is read 300 ms later because getHeight is 0 until the input bar
			// has been laid out. The spacer is then sized to the bar's height.
			Handler handler1 = new Handler();
			handler1.postDelayed(new Runnable() {
				public void run() {
					int addLayoutHeight =add_comment_layout.getHeight();
					show_tt_all_comment_bottom_layout
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									addLayoutHeight));
				}
			}, 300);
		}
	}
	
	/**
	 * 发表评论
	 */
	private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {
		// After a successful post, the new comment goes to the top of the list, the field is
		// cleared and the keyboard hidden. comment_id and author_id are left as they were.
		@Override
		public void OnResponse(CommentsInfo commentsInfo) {
			updateCommentView(commentsInfo);
			add_comment_content_edit.setText("");
			add_comment_content_edit.clearFocus();
			imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					// The text change may have changed the input bar's height, so the spacer is
					// re-measured after a delay.
					int addLayoutHeight = add_comment_layout.getHeight();
					show_tt_all_comment_bottom_layout
							.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									addLayoutHeight));
				}
			}, 300);
		}
		@Override
		public void OnError(String errorMsg) {
			
		}
	};
	/**
	 * Inserts at index 0, while fetched comments are appended, so the newest posted comment shows
	 * above the server's list.
	 */
	private void updateCommentView(CommentsInfo commentsInfo){
		View commentView = createCommentView(commentsInfo);
		show_tt_all_comment_article_comment_linear.addView(commentView,0);
	}

	/**
	 * 显示梦工场文章详情
	 * @param articleListInfo
	 */
	public void showDiyArticleCommentDetail(ArticleListInfo articleListInfo) {
		if (articleListInfo.getAuthor_avatar().startsWith("http://") == false) {
			// The decode size is a third of the screen width, e.g. 1080 px gives 360.
			int mImageThumbSize = Math.round(Base
					.getScreenWidthPx(FansPieShowTTAllCommentActivity.this) / 3.0f);
			ImageResizer mImageResizer = new ImageResizer(
					FansPieShowTTAllCommentActivity.this, mImageThumbSize);
			for (int i = 0; i < AvatarInfo.avatar_list.length; ++i) {
				if (articleListInfo.getAuthor_avatar().equals(i + "")) {
					show_tt_all_comment_portrait.setImageBitmap(mImageResizer
							.decodeSampledBitmapFromResource(
									FansPieShowTTAllCommentActivity.this
											.getResources(),
									AvatarInfo.avatar_list[i],
									mImageThumbSize, mImageThumbSize));
					break;
				}
			}
		} else{
			// The view's tag and the listener both receive the same avatar URL.
			show_tt_all_comment_portrait.setTag(articleListInfo
					.getAuthor_avatar());
			ImageCacheManager
					.loadImage(articleListInfo
							.getAuthor_avatar(),
							ImageCacheManager
									.getImageListener(
											show_tt_all_comment_portrait,
											mDefaultDrawable,
											mDefaultDrawable,
											articleListInfo.getAuthor_avatar()));
		}
		show_tt_all_comment_author.setText(articleListInfo.getAuthor());
		ImageView genderView = new ImageView(
				FansPieShowTTAllCommentActivity.this);
		// Cleared first so repeated calls do not stack gender icons.
		author_gender_ico_linear.removeAllViews();
		genderView.setScaleType(ScaleType.CENTER_INSIDE);
		genderView.setAdjustViewBounds(true);
		// Gender 1 shows the male icon, 2 the female icon, and any other value the unknown icon.
		if (articleListInfo.getAuthor_gender() == 1) {
			show_tt_all_comment_author
					.setTextColor(getResources().getColor(
							R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_male_ico);
			author_gender_ico_linear.addView(genderView);
		} else if (articleListInfo.getAuthor_gender() == 2) {
			show_tt_all_comment_author
					.setTextColor(getResources().getColor(
							R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_female_ico);
			author_gender_ico_linear.addView(genderView);
		} else {
			show_tt_all_comment_author
					.setTextColor(getResources().getColor(
							R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_unknow_ico);
			author_gender_ico_linear.addView(genderView);
		}
		int topMargin = Helper.dip2px(
				FansPieShowTTAllCommentActivity.this, 10.0f);
		int screenWidth = Base
				.getScreenWidthPx(FansPieShowTTAllCommentActivity.this);
		// The picture is a square as wide as the screen, placed below the portrait row.
		RelativeLayout.LayoutParams imageViewParmas = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		imageViewParmas.addRule(RelativeLayout.BELOW,
				R.id.portrait_parent_layout);
		imageViewParmas.topMargin = topMargin;
		show_tt_all_comment_article_content
				.setLayoutParams(imageViewParmas);
		show_tt_all_comment_article_content
				.setTag(articleListInfo.getThumb_path());
		ImageCacheManager.loadImage(articleListInfo.getThumb_path(),
				ImageCacheManager.getImageListener(
						show_tt_all_comment_article_content,
						mDefaultDrawable, mDefaultDrawable,
						articleListInfo.getThumb_path()));
	}

	//回复的评论id
	private int comment_id;
	private int author_id;
	
	private void setBtnClick(){
		// Resets the reply target and hides the keyboard before closing the screen.
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				comment_id = 0;
				author_id = 0;
				add_comment_content_edit.setHint("添加评论");
				imm.hideSoftInputFromWindow(
						add_comment_content_edit.getWindowToken(), 0);
				FansPieShowTTAllCommentActivity.this.finish();
			}
		});
		// Tapping the article area cancels a pending reply: the target goes back to 0 and the hint
		// back to the plain comment text.
		show_tt_content_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imm != null) {
					comment_id = 0;
					author_id = 0;
					add_comment_content_edit.setHint("添加评论");
					imm.hideSoftInputFromWindow(
							add_comment_content_edit.getWindowToken(), 0);
				}
			}
		});
		
		//发表评论
		add_comment_publish_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Checks run in order: empty trimmed text shows a toast, then a post within 3000
				// ms of preCommentTime shows another. With preCommentTime at 10000, a tap at 12500
				// is refused and one at 13000 is sent. preCommentTime moves only when a post is
				// actually started.
				Long nowTime=System.currentTimeMillis();
				String comment_content = add_comment_content_edit
						.getText().toString().trim();
				if (comment_content.length() == 0) {
					Toast.makeText(FansPieShowTTAllCommentActivity.this, "请输入评论内容！",
							Toast.LENGTH_SHORT).show();
				}else if(nowTime-preCommentTime<3000){
					Toast.makeText(FansPieShowTTAllCommentActivity.this, "评论太频繁了！",
							Toast.LENGTH_SHORT).show();
				}else {
					AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(
							FansPieShowTTAllCommentActivity.this, articleListInfo.getId(), comment_id,
							author_id, comment_content);
					addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
					addArticleCommentTask.taskExecute();
					preCommentTime=nowTime;
					// The same event name is reported to both analytics SDKs for each post
					// started.
					TCAgent.onEvent(FansPieShowTTAllCommentActivity.this, "EVENT_USER_COMMENT_TIETIE");
					MobclickAgent.onEvent(FansPieShowTTAllCommentActivity.this, "EVENT_USER_COMMENT_TIETIE");
				}
			}
		});
		add_comment_content_edit.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-sizes the bottom spacer on every edit, since a multi-line entry can change
				// the input bar's height.
				int addLayoutHeight = add_comment_layout.getHeight();
				show_tt_all_comment_bottom_layout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								addLayoutHeight));
			}
		});
	}
	
	/**
	 * Builds one comment row and tags it with its CommentsInfo, which the click handler reads
	 * back. Rows are inflated without a parent, so the caller adds them to the list layout.
	 */
	private View createCommentView(CommentsInfo commentsInfo) {
		View commentView = LayoutInflater.from(
				FansPieShowTTAllCommentActivity.this).inflate(
				R.layout.tietie_comment_view, null);
		if (commentView != null) {
			ImageView portrait_view = (ImageView) commentView
					.findViewById(R.id.comment_portrait);
			TextView comment_author = (TextView) commentView
					.findViewById(R.id.comment_author);
			TextView comment_content = (TextView) commentView
					.findViewById(R.id.comment_content);
			TextView comment_date = (TextView) commentView
					.findViewById(R.id.comment_date);
			commentView.setTag(commentsInfo);
			if (commentsInfo.getComments_avatar_path().startsWith("http://") == false) {
				int mImageThumbSize = Math.round(Base
						.getScreenWidthPx(FansPieShowTTAllCommentActivity.this) / 3.0f);
				ImageResizer mImageResizer = new ImageResizer(
						FansPieShowTTAllCommentActivity.this, mImageThumbSize);
				for (int i = 0; i < AvatarInfo.avatar_list.length; ++i) {
					if (commentsInfo.getComments_avatar() == i) {
						portrait_view.setImageBitmap(mImageResizer
								.decodeSampledBitmapFromResource(
										FansPieShowTTAllCommentActivity.this
												.getResources(),
										AvatarInfo.avatar_list[i],
										mImageThumbSize, mImageThumbSize));
						break;
					}
				}
			} else {
				portrait_view
						.setTag(commentsInfo.getComments_avatar_path());
				ImageCacheManager
						.loadImage(
								commentsInfo.getComments_avatar_path(),
								ImageCacheManager.getImageListener(
										portrait_view, mDefaultDrawable,
										mDefaultDrawable,
										commentsInfo
												.getComments_avatar_path()));
			}
			// Reply text is the two-character prefix, the target name, a full-width colon and the
			// trimmed body. With a 3-character name the prefix spans 0–2, the name plus colon 2–6,
			// and the body 6 to the end, each in its own colour. Plain comments keep their
			// untrimmed text.
			if(commentsInfo.getTo_id()!=0){
				CharSequence cs = "回复";
				String content = cs + commentsInfo.getTo_UserName() + "：" + commentsInfo.getComments_content().trim();
				Spannable sp = new SpannableString(content);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nineFont)),
						0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.diy_font)),
						2, 2 + commentsInfo.getTo_UserName().length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nineFont)),
						2 + commentsInfo.getTo_UserName().length() + 1,
						content.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				comment_content.setText(sp);
			}else{
				comment_content.setText(commentsInfo
						.getComments_content());
			}
			comment_author.setText(commentsInfo.getComments_author());
			// The stored datetime string is passed through Helper.handleDateTime before display.
			comment_date.setText(Helper.handleDateTime(commentsInfo
					.getComments_datetime()));
			commentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on someone else's comment makes it the reply target, sets the hint to
					// its author and forces the keyboard open. A tap on one's own comment only
					// resets the hint and shows a toast.
					if (v.getTag() != null) {
						CommentsInfo comment = (CommentsInfo) v.getTag();
						if(user_id != comment.getAuthor_id()){
							// comment_id comes from the server as a string. An empty value (sent
							// as null) cannot be replied to, so the tap is ignored.
							try {
								comment_id = Integer.parseInt(comment.getComment_id());
							} catch (NumberFormatException e) {
								return;
							}
							author_id = comment.getAuthor_id();
							add_comment_content_edit
									.setHint("回复"
											+ comment.getComments_author());
							imm.showSoftInput(add_comment_content_edit,
									InputMethodManager.SHOW_FORCED);
						}else{
							add_comment_content_edit.setHint("添加评论");
							Toast.makeText(FansPieShowTTAllCommentActivity.this,
									"不能回复自己哦",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		return commentView;
	}

	/**
	 * Draws the article header once the fetch finishes, and only when the id is positive. That id
	 * is the intent's value, or the server's id when a response was parsed, which is 0 when null.
	 * Unlike showDiyArticleCommentDetail, it also sets the date and adds no top margin above the
	 * picture.
	 */
	private void initCommentShow() {
		if (articleListInfo != null && articleListInfo.getId() > 0) {
			if (articleListInfo.getAuthor_avatar().startsWith("http://") == false) {
				int mImageThumbSize = Math.round(Base
						.getScreenWidthPx(FansPieShowTTAllCommentActivity.this) / 3.0f);
				ImageResizer mImageResizer = new ImageResizer(
						FansPieShowTTAllCommentActivity.this, mImageThumbSize);
				for (int i = 0; i < AvatarInfo.avatar_list.length; ++i) {
					if (articleListInfo.getAuthor_avatar()
							.equals(i + "")) {
						show_tt_all_comment_portrait.setImageBitmap(mImageResizer
								.decodeSampledBitmapFromResource(
										FansPieShowTTAllCommentActivity.this
												.getResources(),
										AvatarInfo.avatar_list[i],
										mImageThumbSize, mImageThumbSize));
						break;
					}
				}
			} else {
				show_tt_all_comment_portrait
						.setTag(articleListInfo.getAuthor_avatar());
				ImageCacheManager.loadImage(
						articleListInfo.getAuthor_avatar(),
						ImageCacheManager.getImageListener(
								show_tt_all_comment_portrait,
								mDefaultDrawable, mDefaultDrawable,
								articleListInfo.getAuthor_avatar()));
			}
			show_tt_all_comment_date.setText(Helper
					.handleDateTime(articleListInfo.getDatetime()));

			show_tt_all_comment_author.setText(articleListInfo.getAuthor());
			ImageView genderView = new ImageView(
					FansPieShowTTAllCommentActivity.this);
			author_gender_ico_linear.removeAllViews();
			genderView.setScaleType(ScaleType.CENTER_INSIDE);
			genderView.setAdjustViewBounds(true);
			if (articleListInfo.getAuthor_gender() == 1) {
				show_tt_all_comment_author
						.setTextColor(getResources().getColor(
								R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_male_ico);
				author_gender_ico_linear.addView(genderView);
			} else if (articleListInfo.getAuthor_gender() == 2) {
				show_tt_all_comment_author
						.setTextColor(getResources().getColor(
								R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_female_ico);
				author_gender_ico_linear.addView(genderView);
			} else {
				show_tt_all_comment_author
						.setTextColor(getResources().getColor(
								R.color.gender_unkown_name_color));
				genderView.setImageResource(R.drawable.gender_unknow_ico);
				author_gender_ico_linear.addView(genderView);
			}
			int screenWidth = Base
					.getScreenWidthPx(FansPieShowTTAllCommentActivity.this);
			// A screen-width square placed directly below the portrait row.
			RelativeLayout.LayoutParams imageViewParmas = new RelativeLayout.LayoutParams(
					screenWidth, screenWidth);
			imageViewParmas.addRule(
					RelativeLayout.BELOW, R.id.portrait_parent_layout);
			show_tt_all_comment_article_content
					.setLayoutParams(imageViewParmas);
			show_tt_all_comment_article_content
					.setTag(articleListInfo.getThumb_path());
			ImageCacheManager.loadImage(articleListInfo.getThumb_path(),
					ImageCacheManager.getImageListener(
							show_tt_all_comment_article_content,
							mDefaultDrawable, mDefaultDrawable,
							articleListInfo.getThumb_path()));
		}
	}

	/**
	 * Path appended to Base.getRootUrl() for the article-and-comments request.
	 */
	private static final String SHOW_COMMENT_URL = "/app/show_article";
	
	/**
	 * After 300 ms, giving the new rows time to lay out, the page scrolls smoothly to the
	 * picture's left and bottom edges, measured in its parent's coordinates.
	 */
	private void scrollToFirstComment() {
		Handler scrollHandler = new Handler();
		scrollHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					float px = show_tt_all_comment_article_content.getX();
					float py = show_tt_all_comment_article_content.getBottom();
					int x=(int) px;
					int y=(int) py;
					show_tt_all_comment_scroll.smoothScrollTo(x, y);
				}
			}, 300);
	}
}
