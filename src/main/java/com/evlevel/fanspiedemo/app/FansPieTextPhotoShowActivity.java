/*
 * Shows one text-and-photo article. The launching Intent's extras supply the article id and an
 * author summary, and the author header is drawn right away. ArticleShowTask then fetches the
 * article in the background, and its onPostExecute builds the body (text blocks and tappable
 * images), the comment list and the counts. That callback also fills the shared fields isLike,
 * like_count, comment_count, content and article_title, which the menu, like, share and comment
 * handlers read later. Liking is optimistic: AddLikeTask marks the article liked before its
 * request runs and reverts if the server reply reports failure.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bitmapfun.util.ImageFetcher;
import com.bitmapfun.util.ImageResizer;
import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.wxapi.SharePopup;
import com.evlevel.fanspiedemo.app.wxapi.WBShareActivity;
import com.evlevel.fanspiedemo.app.wxapi.WXEntryActivity;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.AuthorRankInfo;
import com.evlevel.fanspiedemo.data.AvatarInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.ParentActivityTypeInfo;
import com.evlevel.fanspiedemo.data.TagsInfo;
import com.evlevel.fanspiedemo.data.TextPhotoArticleInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FansPieTextPhotoShowActivity extends Activity {

	/**
	 * Appended to Base.getRootUrl() for a GET whose query is value= followed by the URL-encoded
	 * JSON {"article_id": id}.
	 */
	private static final String SHOW_ARTICLE_URL = "/app/show_article";
	
	/**
	 * Request code passed to startActivityForResult when opening the comment screen;
	 * onActivityResult only reacts to this code.
	 */
	private final static int ADD_COMMENT = 0;
	/**
	 * Like endpoint, sent as a POST whose body is value= plus the URL-encoded JSON holding
	 * article_id.
	 */
	private static final String ADD_LIKE_URL = "/app/add_like";
	private TextView article_show_title;
	private TextView article_show_date;
	private TextView article_show_author;
	private TextView article_show_comment_count;
	private TextView article_show_like_count;
	private TextView article_show_read_count;
	private LinearLayout article_show_content;
	private LinearLayout article_show_comment_Linear;
	private TextView article_show_add_comment;
	private ArticleShowTask articleShowTask;
	private AddLikeTask addLikeTask;
	private ImageView article_show_portrait_view;
	/**
	 * Taken from the Intent extras, and 0 when there are none. Both tasks and the comment, album
	 * and share intents use it.
	 */
	private int article_id;
	/**
	 * Stays null until ArticleShowTask finishes, so a share opened before then carries a null
	 * title.
	 */
	private String article_title;
	private AutomaticWrapLayout article_show_tag_Layout;
	private ImageFetcher mImageFetcher;
	private Drawable mDefaultDrawable;
	private LinearLayout article_show_author_ico_linear;
	private LinearLayout article_show_author_rank_linear;
	private MyApplication myApplication;
	/**
	 * Set from the server's "liked" flag and by changeToIsLike; decides which of the two like menu
	 * items is visible.
	 */
	private boolean isLike;
	/**
	 * Assigned to the newly created activity in onCreate.
	 */
	public static FansPieTextPhotoShowActivity instance = null;
	/**
	 * Reset in onCreate, then bound to the first image block's view while the article body is
	 * built; later image blocks leave it unchanged.
	 */
	public ImageView iv;
	private OptionsMenuFontShadow optionsMenuFontShadow;
	/**
	 * Running index stored as each image frame's tag and sent to the album screen as "index", so
	 * the first image is 0.
	 */
	private int imageCount = 0;
	/**
	 * Text of the first text block, used as share content; stays null if the article has no text
	 * block.
	 */
	private String content;
	
	private SharePopup sharePopup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_text_photo_show);
		// iv and content are cleared before init() because init() starts the load that fills them,
		// and each is only set while still null.
		instance = this;
		iv =null;
		content = null;
		init();
		
		
		// Built after setContentView because the popup anchors to main_layout from this layout.
		sharePopup=new SharePopup(FansPieTextPhotoShowActivity.this, getWindow(), findViewById(R.id.main_layout));
		sharePopup.init();
	}
	private void init() {
		
		// Must exist before the action bar title shadow is applied below and before
		// onCreateOptionsMenu uses it.
		optionsMenuFontShadow =  new OptionsMenuFontShadow(this);
		
		ActionBar actionbar = this.getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			optionsMenuFontShadow.setActionBarTitleShadow();
		}

		myApplication = (MyApplication) getApplication();
		CheckApplication checkApplication = new CheckApplication(
				FansPieTextPhotoShowActivity.this);
		checkApplication.restartApp(myApplication.isNormal());
		mDefaultDrawable = Base
				.getDefaultImageDrawable(FansPieTextPhotoShowActivity.this);
		article_show_title = (TextView) findViewById(R.id.article_show_title);
		article_show_date = (TextView) findViewById(R.id.article_show_date);
		article_show_author = (TextView) findViewById(R.id.article_show_author);
		article_show_comment_count = (TextView) findViewById(R.id.article_show_comment_count);
		article_show_like_count = (TextView) findViewById(R.id.article_show_like_count);
		article_show_read_count = (TextView) findViewById(R.id.article_show_read_count);
		article_show_content = (LinearLayout) findViewById(R.id.article_show_content);
		article_show_comment_Linear = (LinearLayout) findViewById(R.id.article_show_comment_Linear);
		article_show_tag_Layout = (AutomaticWrapLayout) findViewById(R.id.article_show_tag_Layout);
		article_show_add_comment = (TextView) findViewById(R.id.article_show_add_comment);
		article_show_portrait_view = (ImageView) findViewById(R.id.article_show_portrait);
		article_show_author_ico_linear = (LinearLayout) findViewById(R.id.article_show_author_ico_linear);
		article_show_author_rank_linear = (LinearLayout) findViewById(R.id.article_show_author_rank_linear);

		article_show_tag_Layout.setLayoutMargin(10);

		ArticleListInfo articleListInfo = new ArticleListInfo();
		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt also yields 0 for a missing key, so with or without extras an absent id
		// loads article 0.
		article_id = 0;
		if (bundle != null) {
			article_id = bundle.getInt("article_id");

			articleListInfo.setDatetime(bundle.getString("datetime"));
			articleListInfo.setAuthor_avatar(bundle.getString("author_avatar_id"));
			articleListInfo.setAuthor(bundle.getString("author"));
			articleListInfo.setAuthor_gender(bundle.getInt("author_gender"));
			articleListInfo.setAuthor_rank(bundle.getInt("author_rank"));
		}

		article_show_author.setText(articleListInfo.getAuthor());
		article_show_date.setText(Helper.handleDateTime(
				articleListInfo.getDatetime()));

		ImageView genderView_1 = new ImageView(
				FansPieTextPhotoShowActivity.this);
		genderView_1.setScaleType(ScaleType.CENTER_INSIDE);
		genderView_1.setAdjustViewBounds(true);
		// Gender 1 picks the male icon and 2 the female icon; any other value, including 0 from a
		// missing extra, gets the unknown icon. All three branches set the same name colour, so
		// only the icon differs.
		if (articleListInfo.getAuthor_gender() == 1) {
			article_show_author
					.setTextColor(getResources().getColor(
							R.color.gender_unkown_name_color));
			// create new view
			genderView_1.setImageResource(R.drawable.gender_male_ico);
			article_show_author_ico_linear.addView(genderView_1);
		} else if (articleListInfo.getAuthor_gender() == 2) {
			article_show_author
					.setTextColor(getResources().getColor(
							R.color.gender_unkown_name_color));
			// create new view
			genderView_1.setImageResource(R.drawable.gender_female_ico);
			article_show_author_ico_linear.addView(genderView_1);
		} else {
			article_show_author
					.setTextColor(getResources().getColor(
							R.color.gender_unkown_name_color));
			genderView_1.setImageResource(R.drawable.gender_unknow_ico);
			article_show_author_ico_linear.addView(genderView_1);
		}
		
		// Writer and painter checks are independent, so a rank can show both badges, writer first.
		// Each badge is followed by a 2 px wide spacer TextView.
		AuthorRankInfo authorRankInfo = new AuthorRankInfo();
		if (authorRankInfo.hasRankWriter(articleListInfo.getAuthor_rank()) != 0){
			// create new view
			 ImageView rankView = new ImageView(FansPieTextPhotoShowActivity.this);
			 rankView.setScaleType(ScaleType.CENTER_INSIDE);
			 rankView.setAdjustViewBounds(true);
			 rankView.setImageResource(R.drawable.rank_writer);
			 article_show_author_rank_linear.addView(rankView);
			 
			 // create new view
			 TextView blTxView = new TextView(FansPieTextPhotoShowActivity.this);
			 int spaceWidth_with_ico_padding = 2;
			 blTxView.setWidth(spaceWidth_with_ico_padding);
			 article_show_author_rank_linear.addView(blTxView);
		}
		if (authorRankInfo.hasRankPainter(articleListInfo.getAuthor_rank()) != 0){
			// create new view
			 ImageView rankView = new ImageView(FansPieTextPhotoShowActivity.this);
			 rankView.setScaleType(ScaleType.CENTER_INSIDE);
			 rankView.setAdjustViewBounds(true);
			 rankView.setImageResource(R.drawable.rank_painter);
			 article_show_author_rank_linear.addView(rankView);
			 
			// create new view
			 TextView blTxView = new TextView(FansPieTextPhotoShowActivity.this);
			 int spaceWidth_with_ico_padding = 2;
			 blTxView.setWidth(spaceWidth_with_ico_padding);
			 article_show_author_rank_linear.addView(blTxView);
		}

		// A guest is sent to login, and a logged-in user without a finished role to registration.
		// Only a fully registered user reaches the comment screen, opened for a result so the new
		// comment can be added here.
		article_show_add_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!myApplication.isLogin()){
					Toast.makeText(FansPieTextPhotoShowActivity.this, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(FansPieTextPhotoShowActivity.this, FansPieLoginActivity.class);
					startActivity(intent);
				}
				else if(!myApplication.isFinishedRegister()){
					Toast.makeText(FansPieTextPhotoShowActivity.this, getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(FansPieTextPhotoShowActivity.this, FansPieRegisterDetailActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent = new Intent(FansPieTextPhotoShowActivity.this, FansPieArticleCommentActivity.class);
					Bundle comment_bundle = new Bundle();
					comment_bundle.putInt("article_id", article_id);
					// 点击评论来自图文展示，定义为3
					comment_bundle.putInt("parent_activity", ParentActivityTypeInfo.Text_Photo_Show_Flag);
					intent.putExtras(comment_bundle);
					startActivityForResult(intent, ADD_COMMENT);
				}
			}
		});
		int screenWidth_px = Base.getScreenWidthPx(this);
		// Header avatar is a third of the screen width, e.g. 1080 px gives 360 px for both sides
		// of the decoded bitmap.
		int px_avatar = Math.round((float) screenWidth_px / 3);
		ImageResizer imageResizer = new ImageResizer(this, px_avatar);
		for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
			// The avatar id extra is a string matched against each index's decimal form: "3"
			// selects avatar_list[3]. A null or out-of-range id matches nothing and leaves the
			// portrait as laid out.
			if (String.valueOf(i).equals(articleListInfo.getAuthor_avatar())) {
				article_show_portrait_view.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(getResources(), AvatarInfo.avatar_list[i], px_avatar, px_avatar));
				break;
			}
		}

		// Started last; the task's constructor shows the progress dialog at once, on the UI
		// thread.
		articleShowTask = new ArticleShowTask(
				FansPieTextPhotoShowActivity.this, article_id);
		articleShowTask.execute();

	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs on each menu invalidation, including the ones in onPostExecute and changeToIsLike,
		// so the like items follow isLike.
		refreshIsLikeIcon();
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Kept so refreshIsLikeIcon can toggle items outside the menu callbacks; it is null until
	 * onCreateOptionsMenu has run.
	 */
	Menu optionMenu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Installed before inflate so the hook is in place when the menu items are created.
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		getMenuInflater().inflate(R.menu.fans_pie_article_show, menu);
		optionMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			res = true;
			break;
		// Only login is checked here, not registration as for comments. Constructing AddLikeTask
		// already switches the UI to liked.
		case R.id.action_recommend:
			
			if(!myApplication.isLogin()){
				Toast.makeText(FansPieTextPhotoShowActivity.this, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
				intent = new Intent(this, FansPieLoginActivity.class);
				startActivity(intent);
			}
			else{
				addLikeTask = new AddLikeTask(
						FansPieTextPhotoShowActivity.this);
				addLikeTask.execute();
			}
			
			break;
			
		// This item is visible only while isLike is true; tapping it just shows a toast and sends
		// nothing.
		case R.id.action_recommended:
			Toast.makeText(this, "已经赞过", Toast.LENGTH_SHORT).show();
			break;
		case R.id.action_comment:
			if(!myApplication.isLogin()){
				Toast.makeText(FansPieTextPhotoShowActivity.this, getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
				intent = new Intent(this, FansPieLoginActivity.class);
				startActivity(intent);
			}
			else if(!myApplication.isFinishedRegister()){
				Toast.makeText(FansPieTextPhotoShowActivity.this, getResources().getString(R.string.first_to_create_role), Toast.LENGTH_SHORT).show();
				intent = new Intent(this, FansPieRegisterDetailActivity.class);
				startActivity(intent);
			}
			else{
				intent = new Intent(this, FansPieArticleCommentActivity.class);
				Bundle comment_bundle = new Bundle();
				comment_bundle.putInt("article_id", article_id);
				// 点击评论来自图文展示，定义为3
				comment_bundle.putInt("parent_activity", ParentActivityTypeInfo.Text_Photo_Show_Flag);
				intent.putExtras(comment_bundle);
				startActivityForResult(intent, ADD_COMMENT);
			}
			
			break;
			
		case 	R.id.action_share:
			
			// Both share intents carry the same extras, with the id converted to a string. Title
			// and content are null if the article has not loaded or has no text block. The popup
			// decides which intent to launch.
			Intent intentStart = new Intent(this, WXEntryActivity.class);
			String article_id_str ="" + article_id;
			intentStart.putExtra("article_id", article_id_str);
			intentStart.putExtra("title", article_title);
			intentStart.putExtra("description", "图文发布");
			intentStart.putExtra("content", content);
			intentStart.putExtra("type",80);
			
			Intent intent_weibo_share = new Intent(this, WBShareActivity.class);
			intent_weibo_share.putExtra("article_id", article_id_str);
			intent_weibo_share.putExtra("title", article_title);
			intent_weibo_share.putExtra("description", "图文发布");
			intent_weibo_share.putExtra("content", content);
			intent_weibo_share.putExtra("type",80);
			
			
			sharePopup.popupWindowShow(intentStart, intent_weibo_share);

			break;
			
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels a still-running load before finishing, so its onPostExecute does not build
		// views for a closing activity. The progress dialog's cancel listener also routes here
		// with a null event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (articleShowTask != null
					&& articleShowTask.getStatus() == AsyncTask.Status.RUNNING) {
				articleShowTask.cancel(true); // 如果Task还在运行，则先取消它
			}
			FansPieTextPhotoShowActivity.this.finish();
		}

		// Returns false for every key, back included; for back, finish() has already been
		// requested.
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are resumed here and paused in onPause, so the two calls stay paired
		// for each agent.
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
	 * Loads the article; an empty result map is the single failure signal for onPostExecute.
	 */
	private class ArticleShowTask extends
			AsyncTask<String, Integer, HashMap> {

		private Context mContext;
		private int article_id;
		private final ProgressDialog progressDialog;

		/**
		 * Created on the UI thread from init(), so the dialog is shown before any network work.
		 * Cancelling the dialog closes the whole activity through onKeyDown.
		 */
		public ArticleShowTask(Context context, int article_id) {
			this.mContext = context;
			this.article_id = article_id;
			this.progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("加载中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					FansPieTextPhotoShowActivity.this.onKeyDown(
							KeyEvent.KEYCODE_BACK, null);

				}
			});
		}

		@Override
		protected HashMap doInBackground(String... params) {
			boolean isSuccess = false;
			HashMap map = new HashMap();
			TextPhotoArticleInfo textPhotoArticleInfo = new TextPhotoArticleInfo();
			List<CommentsInfo> listCommentsInfos = new ArrayList<CommentsInfo>();

			List<TagsInfo> listTagsInfos = new ArrayList<TagsInfo>();

			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonObject_param = new JSONObject();
					jsonObject_param.put("article_id", article_id);
					SharedPreferences sharedPreferences = mContext
							.getSharedPreferences("login_info",
									Context.MODE_PRIVATE);
					// The cookie saved under "login_info" is attached when present, so the server
					// can report whether this user liked the article.
					String cookie = sharedPreferences.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					String result = null;
					// For example, article 12 gives root + "/app/show_article?value=" + the
					// encoded form of {"article_id":12}.
					StringBuilder sb = new StringBuilder(Base.getRootUrl())
							.append(SHOW_ARTICLE_URL).append("?value=")
							.append(Uri.encode(jsonObject_param.toString()));

					result = HttpUtil.getStringFromUrl(sb.toString(), null,
							"GET");

					if (result != null) {
						
						JSONObject jsonObject_show = new JSONObject(result);
						// Throws when "status" is missing; the catch below then returns the empty
						// map.
						isSuccess = jsonObject_show.getBoolean("status");
						if (isSuccess) {
							JSONObject jsonObject_result = new JSONObject(
									jsonObject_show.getString("result"));
							JSONObject jsonObject_article = new JSONObject(
									jsonObject_result.getString("article"));
							
							// A null or absent title or content becomes an empty string rather
							// than failing the load.
							String title_string = jsonObject_article
									.isNull("title") ? "" : jsonObject_article
									.getString("title");
							textPhotoArticleInfo.setTitle(title_string);

							String content_string = jsonObject_article
									.isNull("content") ? ""
									: jsonObject_article.getString("content");
							textPhotoArticleInfo.setContent(content_string);
							
							// A missing or null "liked" counts as not liked.
							boolean isLiked = jsonObject_result.isNull("liked") ? false : jsonObject_result.getBoolean("liked");
							textPhotoArticleInfo.setLiked(isLiked);

							/**
							 * Comment list
							 */
							JSONArray jsonArray_comment_list = new JSONArray(
									jsonObject_result.getString("comment_list"));

							// Every comment must have all seven fields; one missing field throws
							// and abandons the whole load, not just that comment.
							for (int i = 0; i < jsonArray_comment_list.length(); i++) {
								CommentsInfo commentsInfo = new CommentsInfo();
								JSONObject jsonObject = jsonArray_comment_list.getJSONObject(i);
								
								commentsInfo.setComment_id(jsonObject.getString("comment_id"));
								
								commentsInfo.setComments_author(jsonObject.getString("author"));

								commentsInfo.setComments_avatar(jsonObject.getInt("avatar_id"));

								commentsInfo.setComments_datetime(jsonObject.getString("datetime"));

								commentsInfo.setComments_content(jsonObject.getString("content"));
								
								commentsInfo.setGender(jsonObject.getInt("gender"));
								
								commentsInfo.setRank(jsonObject.getInt("rank"));
								
								listCommentsInfos.add(commentsInfo);
								
							}

							// Both counts are required and parsed last, just before the map is
							// filled.
							Integer like_count = jsonObject_result.getInt("like_count");
							Integer read_count = jsonObject_result.getInt("read_count");
							
							map.put("textPhotoArticleInfo", textPhotoArticleInfo);
							map.put("listCommentsInfos", listCommentsInfos);
							map.put("listTagsInfos", listTagsInfos);
							map.put("likeCount", like_count);
							map.put("readCount", read_count);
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
			// The dialog is dismissed first so it closes on both the failure and success paths.
			this.progressDialog.dismiss();
			if (map.size() == 0) {
				Toast.makeText(mContext, "无法取得文章...", Toast.LENGTH_SHORT).show();
				FansPieTextPhotoShowActivity.this.finish();
			} else {
				// Get article
				TextPhotoArticleInfo textPhotoArticleInfo = (TextPhotoArticleInfo) map.get("textPhotoArticleInfo");
				article_title = textPhotoArticleInfo.getTitle();
				article_show_title.setText(article_title);
				
				isLike = textPhotoArticleInfo.isLiked();
				// Triggers onPrepareOptionsMenu, which shows the like item matching the server's
				// flag.
				getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
				
				try {
					// The article content string is itself JSON whose "content" key holds an array
					// of blocks: type 0 is text, type 1 is an image, and other types are skipped.
					// A parse error stops at the failing block, keeps earlier blocks, and still
					// lets comments and counts below be shown.
					JSONObject jsonObject_content = new JSONObject(textPhotoArticleInfo.getContent());
					JSONArray jsonArray_article_detail = new JSONArray(jsonObject_content.getString("content"));
					for (int i = 0; i < jsonArray_article_detail.length(); i++) {
						JSONObject jsonObject_subContent = jsonArray_article_detail.getJSONObject(i);
						switch (jsonObject_subContent.getInt("type")) {
						case 0:
							if(content == null){
								content = jsonArray_article_detail.getJSONObject(i).getString("text");
							}
							/**
							 * text 
							 */
							TextView textView_show = new TextView(FansPieTextPhotoShowActivity.this);
							// Text is 16 sp and followed by a 20 px spacer, since setHeight takes
							// pixels.
							textView_show.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
							textView_show.setText(jsonArray_article_detail.getJSONObject(i).getString("text"));
							TextView textView_br = new TextView(FansPieTextPhotoShowActivity.this);
							int brHeight = 20;
							textView_br.setHeight(brHeight);
							article_show_content.addView(textView_show);
							article_show_content.addView(textView_br);
							break;
						case 1:
							/**
							 * imageView 
							 */
							FrameLayout frameLayout = new FrameLayout(FansPieTextPhotoShowActivity.this);
							ImageView imageView = new ImageView(FansPieTextPhotoShowActivity.this);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							imageView.setBackgroundResource(R.drawable.shape_placeholder);
							if(iv ==null){
								iv = imageView;
							}
							// The block's "url" field is another JSON string carrying url, width
							// and height.
							JSONObject jsonObject_Image_detail = new JSONObject(jsonArray_article_detail.getJSONObject(i).getString("url"));
							int factor_dp = 0;
							// Uses the content layout's width at the moment the views are built.
							int maxWidth = article_show_content.getWidth() - factor_dp;
							
							String image_url = jsonObject_Image_detail.getString("url");
							
							int image_width = jsonObject_Image_detail.getInt("width");
							int image_height = jsonObject_Image_detail.getInt("height");
							// Height keeps the aspect ratio at maxWidth, e.g. maxWidth 1000 and a
							// 500x300 image give 1000/500*300 = 600.
							int scaleHeight = Math.round(((float)maxWidth/image_width)*image_height);
							// The URL is kept as the view's tag and is also passed to the listener
							// that receives the loaded image.
							imageView.setTag(image_url);
							
							/**
							 * Loading image
							 */
							ImageCacheManager.loadImage(image_url, 
									ImageCacheManager.getImageListener(imageView, mDefaultDrawable, mDefaultDrawable, image_url));

							imageView.setAdjustViewBounds(true);
							// Only images at least as wide as Base.getCreationAndPreviewDataInfo()
							// are forced to maxWidth by scaleHeight; narrower ones keep default
							// sizing with adjustViewBounds.
							if(image_width >= Base.getCreationAndPreviewDataInfo()){
								imageView.setLayoutParams(new FrameLayout.LayoutParams(maxWidth, scaleHeight));
								imageView.setScaleType(ScaleType.CENTER_CROP);
							}
							frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
							frameLayout.addView(imageView);
							
							// The frame, not the ImageView, holds the index and the click
							// listener, e.g. the third image opens the album at index 2.
							frameLayout.setTag(imageCount);
							imageCount ++;
							frameLayout.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FansPieTextPhotoShowActivity.this, FansPieAlbumActivity.class);
									Bundle bundle = new Bundle();
									int index = (Integer) v.getTag();
									bundle.putInt("article_id", article_id);
									bundle.putInt("index", index);
									intent.putExtras(bundle);
									startActivity(intent);
									
									
								}
							});
							
							TextView blTxView = new TextView(FansPieTextPhotoShowActivity.this);
							// setHeight takes pixels, so this spacer is 20 px.
							int spaceHeightPx = 20;
							blTxView.setHeight(spaceHeightPx);
							
							article_show_content.addView(frameLayout);
								
							article_show_content.addView(blTxView);
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				/**
				 * handles comments
				 */
				List<CommentsInfo> listCommentsInfos = (List<CommentsInfo>) map.get("listCommentsInfos");
				// Seeds comment_count, which onActivityResult then increments for each comment
				// added here.
				comment_count = listCommentsInfos.size();
				article_show_comment_count.setText(String.valueOf(comment_count));

				// Comments are appended in the order the server sent them.
				for (int i = 0; i < listCommentsInfos.size(); i++) {
					CommentsInfo commentsInfo = listCommentsInfos.get(i);		
					View convertView = createCommentView(commentsInfo, mContext);
					article_show_comment_Linear.addView(convertView);
				}
				/**
				 * Like count
				 */
				like_count = (Integer) map.get("likeCount");
				article_show_like_count.setText(String.valueOf(like_count));
				/**
				 * read count
				 */
				Integer read_count = (Integer) map.get("readCount");
				article_show_read_count.setText(String.valueOf(read_count));
				// The read event is logged only after a successful load.
				TCAgent.onEvent(mContext, "EVENT_USER_READ");
				MobclickAgent.onEvent(mContext, "EVENT_USER_READ");
			}
		}

	}
	/**
	 * Shows exactly one of the two like items. Requires optionMenu to be set already.
	 */
	void refreshIsLikeIcon(){
		if(isLike){
			optionMenu.findItem(R.id.action_recommend).setVisible(false);
			optionMenu.findItem(R.id.action_recommended).setVisible(true);
		} else{
			optionMenu.findItem(R.id.action_recommend).setVisible(true);
			optionMenu.findItem(R.id.action_recommended).setVisible(false);
		}
	}
	

	
	int comment_count;
	int like_count;
	/**
	 * The displayed count is derived from like_count and never accumulates. With like_count 5,
	 * calling with true shows 6 however often it is called, which is why AddLikeTask can call it
	 * both before and after the request; calling with false shows 5 again.
	 */
	void changeToIsLike(boolean isLike){
		if(isLike){
			this.isLike=true;
			article_show_like_count.setText(String.valueOf(like_count+1));
			refreshIsLikeIcon();
		}else{
			this.isLike=false;
			article_show_like_count.setText(String.valueOf(like_count));
			refreshIsLikeIcon();
		}
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}
	
	
	/**
	 * Builds one comment row by the same gender and rank rules as the header. Both the loaded list
	 * and onActivityResult use it.
	 */
	private View createCommentView(CommentsInfo commentsInfo, Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = inflater.inflate(R.layout.activity_article_show_comment_item, null);
		
		TextView comment_item_name = (TextView) convertView.findViewById(R.id.comment_item_name);
		TextView comment_item_content = (TextView) convertView.findViewById(R.id.comment_item_content);
		TextView comment_item_time = (TextView) convertView.findViewById(R.id.comment_item_time);
		ImageView comment_item_portrait = (ImageView) convertView.findViewById(R.id.comment_item_portrait);
		LinearLayout author_ico_linear = (LinearLayout) convertView.findViewById(R.id.author_ico_linear);
		LinearLayout author_rank_linear = (LinearLayout) convertView.findViewById(R.id.author_rank_linear);
		
		comment_item_name.setText(commentsInfo.getComments_author());
		
		comment_item_content.setBackgroundColor(0);
		comment_item_content.setText(commentsInfo.getComments_content());

		comment_item_time.setText(Helper.handleDateTime(commentsInfo.getComments_datetime()));

		int screenWidth_px = Base.getScreenWidthPx(context);
		// Comment avatars are a fifth of the screen width, e.g. 216 px on a 1080 px screen. Here
		// the avatar id is an int compared with each index, and an out-of-range id leaves the
		// portrait unset.
		int px_avatar = Math.round((float) screenWidth_px / 5);
		ImageResizer imageResizer = new ImageResizer(context, px_avatar);
		for (int j = 0; j < AvatarInfo.avatar_list.length; j++) {
			if (commentsInfo.getComments_avatar() == j) {
				comment_item_portrait.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(context.getResources(), AvatarInfo.avatar_list[j], px_avatar, px_avatar));
				break;
			}
		}
		
		ImageView genderView = new ImageView(context);
		genderView.setScaleType(ScaleType.CENTER_INSIDE);
		genderView.setAdjustViewBounds(true);
		if (commentsInfo.getGender() == 1) {
			comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_male_ico);
			author_ico_linear.addView(genderView);
		} else if (commentsInfo.getGender() == 2) {
			comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_female_ico);
			author_ico_linear.addView(genderView);
		} else {
			comment_item_name.setTextColor(context.getResources().getColor(R.color.gender_unkown_name_color));
			genderView.setImageResource(R.drawable.gender_unknow_ico);
			author_ico_linear.addView(genderView);
		}
		
		
		
		AuthorRankInfo authorRankInfo = new AuthorRankInfo();
		if (authorRankInfo.hasRankWriter(commentsInfo.getRank()) != 0){
			// create new view
			 ImageView rankView = new ImageView(context);
			 rankView.setScaleType(ScaleType.CENTER_INSIDE);
			 rankView.setAdjustViewBounds(true);
			 rankView.setImageResource(R.drawable.rank_writer);
			 author_rank_linear.addView(rankView);
			 
			 // create new view
			 TextView blTxView = new TextView(context);
			 int spaceWidth_with_ico_padding = 2;
			 blTxView.setWidth(spaceWidth_with_ico_padding);
			 author_rank_linear.addView(blTxView);
		}
		if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0){
			// create new view
			 ImageView rankView = new ImageView(context);
			 rankView.setScaleType(ScaleType.CENTER_INSIDE);
			 rankView.setAdjustViewBounds(true);
			 rankView.setImageResource(R.drawable.rank_painter);
			 author_rank_linear.addView(rankView);
			 
			// create new view
			 TextView blTxView = new TextView(context);
			 int spaceWidth_with_ico_padding = 2;
			 blTxView.setWidth(spaceWidth_with_ico_padding);
			 author_rank_linear.addView(blTxView);
		}
		
		return convertView;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to ADD_COMMENT is handled; data is read without a null check, so
		// the comment screen must return extras.
		switch (requestCode) {
		case ADD_COMMENT:
			if (resultCode == RESULT_OK) {
				comment_count++;
				article_show_comment_count.setText(String.valueOf(comment_count));
				
				CommentsInfo commentsInfo = new CommentsInfo();
				Bundle bundle = data.getExtras();
				
				commentsInfo.setComments_author(bundle.getString("nickname"));
				commentsInfo.setComments_content(bundle.getString("comment"));
				commentsInfo.setComments_avatar(bundle.getInt("avatar"));
				commentsInfo.setComments_datetime(bundle.getString("datetime"));
				commentsInfo.setGender(bundle.getInt("gender"));
				// The rank arrives under the extra key "class".
				commentsInfo.setRank(bundle.getInt("class"));
				
				View convertView = createCommentView(commentsInfo, FansPieTextPhotoShowActivity.this);
				// Inserted at position 0 so the user's new comment appears above the loaded ones.
				article_show_comment_Linear.addView(convertView, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one like request and reconciles the optimistic UI with the server reply.
	 */
	private class AddLikeTask extends AsyncTask<String, Integer, JSONObject> {

		private Context mContext;

		public AddLikeTask(Context context) {
			mContext = context;
			// Runs on the UI thread before execute(), so the menu and count show liked while the
			// request is in flight.
			changeToIsLike(true);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Stays null only when a JSONException is thrown inside the try, for example a reply
			// that is not JSON; onPostExecute treats null as failure.
			JSONObject jsonObject_result = null;
			if (Helper.checkConnection(mContext)) {
				try {
				
					JSONObject jsonObject_param = new JSONObject();
					jsonObject_param.put("article_id", article_id);
					 
					
					SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = sharedPreferences.getString("cookie", null);
					if(cookie != null){		
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					StringBuilder sb = new StringBuilder(Base.getRootUrl()).append(ADD_LIKE_URL);
					
					String result = HttpUtil.getStringFromUrl(sb.toString(), "value="+Uri.encode(jsonObject_param.toString()), "POST");
					if(result == null){
						// A null reply becomes {"status": false}, a one-key object, which
						// onPostExecute reports with the generic failure toast.
						jsonObject_result = new JSONObject();
						jsonObject_result.put("status", false);
					}else{
						jsonObject_result = new JSONObject(result);
					}

					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// No network gives status false plus an error object whose "params" holds the
				// no-network text. The result has two keys, so that text is shown.
				jsonObject_result = new JSONObject();
				try {
					jsonObject_result.put("status", false);
					JSONObject jsonObject_error = new JSONObject();
					jsonObject_error.put("params", getResources().getString(R.string.noNetwork));
					jsonObject_result.put("error", jsonObject_error);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return jsonObject_result;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			try {
				// Any failure reverts the UI to not liked. A result with exactly one key gets the
				// generic toast, and any other result has its error.params message shown.
				if(result == null || !result.getBoolean("status")){
					changeToIsLike(false);
					if(result == null || result.length() == 1){
						Toast.makeText(mContext, "点赞失败" , Toast.LENGTH_SHORT).show();
					}else{
						JSONObject jsonObject_error = new JSONObject(result.getString("error"));
						Toast.makeText(mContext, jsonObject_error.getString("params"), Toast.LENGTH_SHORT).show();
					}
										
				}
				else{
					// Calling again with true keeps the count at like_count + 1; see
					// changeToIsLike.
					changeToIsLike(true);
					Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();
					TCAgent.onEvent(mContext, "EVENT_USER_LIKE");
					MobclickAgent.onEvent(mContext, "EVENT_USER_LIKE");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
