/*
 * Shows one serial and its chapters to the author, loading everything with GetSerialDetailTask.
 * init reads the id from the intent, sizes the cover and the buttons, and starts the task; the
 * task makes one request for the serial and a second for the chapter titles, then returns a map.
 * onPostExecute fills the header, the stars, the author name, the chapter grid, the tags and up to
 * five comments, and records the chapter ids in article_list, which the update button's dialog
 * later passes on. New comments arrive through onActivityResult or refreshCommentUI and are put at
 * the front of mListCommentsInfos, the list that toCommentActivity hands on. Back, home and
 * cancelling the progress dialog each cancel a running load and finish; the two gesture callbacks
 * set isNeedAnim so that the next finish or comment launch plays a slide transition.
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
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.SerialArticleList;
import com.evlevel.fanspiedemo.data.SerialDataFlag;
import com.evlevel.fanspiedemo.data.SerialDataInfo;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.model.ShowFragment;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.evlevel.fanspiedemo.widget.AutomaticWrapLayout;
import com.evlevel.fanspiedemo.widget.ChooseSerialSubDialog;
import com.evlevel.fanspiedemo.widget.ExtendedScrollView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ShowFragment so that ExtendedScrollView can report gestures back to this screen. Only
 * the gesture callbacks and refreshCommentUI do any work here; the other interface methods are
 * empty or return null or an empty array.
 */
public class FansPieSerialForAuthorActivity extends Activity implements ShowFragment {

	/**
	 * Holds the most recently created instance, assigned in onCreate; nothing in this file clears
	 * it.
	 */
	public static FansPieSerialForAuthorActivity instance;
	/**
	 * Both paths are appended to Base.getRootUrl(). The article path returns the serial itself,
	 * and the group path returns the titles for a batch of article ids.
	 */
	private static final String SHOW_ARTICLE_GROUP_URL = "/app/show_article_group";
	private static final String SHOW_ARTICLE_URL = "/app/show_article";
	private Context mContext;
	private MyApplication myApplication;
	private OptionsMenuFontShadow optionsMenuFontShadow;
	/**
	 * Kept so that back, home and the dialog's cancel can stop the load while its status is still
	 * RUNNING.
	 */
	private GetSerialDetailTask getSerialDetailTask;
	/**
	 * Set only by the gesture callbacks, and reset as soon as finish or toCommentActivity has used
	 * it, so only the transition that the gesture triggers is animated.
	 */
	private boolean isNeedAnim = false;
	// global data
	private int serial_id;
	/**
	 * Decided once in init, this picks three chapters per row (true) or two per row (false) in
	 * onPostExecute.
	 */
	private boolean isHd;
	private String mCoverUrl;
	// list info
	private ArrayList<Integer> article_list;
	/**
	 * Tag ids passed as "tags" to FansPieCreationActivity. It is replaced by the fetched id list
	 * in dealWithKeyWords, but only when that list is non-empty.
	 */
	private ArrayList<Integer> serial_listTag;
	/**
	 * Stays null until a load succeeds or toCommentActivity creates an empty list. After that,
	 * refreshCommentUI keeps the newest comment at index 0.
	 */
	private List<CommentsInfo> mListCommentsInfos;
	/**
	 * Serves as both the loading image and the error image for the cover and for comment avatars
	 * fetched over http.
	 */
	private Drawable mDefaultDrawable;

	private ExtendedScrollView scrollView;
	private LinearLayout serial_head_linear;
	private ImageView serial_cover;
	private TextView serial_title;
	private LinearLayout serial_author_linear;
	private TextView serial_pop_count;
	private TextView serial_update;
	private LinearLayout serial_grade_linear;
	private LinearLayout serial_edit_btn;
	private LinearLayout serial_update_btn;
	private TextView serial_excerpt;
	private LinearLayout serial_chapters_linear;
	private LinearLayout serial_comment_Linear;
	/**
	 * Holds one TextView chip per known tag, added by dealWithKeyWords.
	 */
	private AutomaticWrapLayout serial_tag_layout;
	/**
	 * The five star views are drawn by refreshRateScore: full stars first, then at most one half
	 * star.
	 */
	private ImageView serial_rate_star_1;
	private ImageView serial_rate_star_2;
	private ImageView serial_rate_star_3;
	private ImageView serial_rate_star_4;
	private ImageView serial_rate_star_5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_serial);
		// Assigned before init, so the static reference points at this screen while the task it
		// starts is still running.
		FansPieSerialForAuthorActivity.instance = this;

		mContext = this;
		// init has to run after setContentView, because every findViewById inside it reads the
		// layout inflated above.
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		myApplication = (MyApplication) getApplication();
		CheckApplication checkApplication = new CheckApplication(mContext);
		// The application state check runs before any view is set up or any request is started.
		checkApplication.restartApp(myApplication.isNormal());

		/* 自定义标题样式 */
		optionsMenuFontShadow = new OptionsMenuFontShadow(this);

		ActionBar actionbar = getActionBar();
		// getActionBar can return null, depending on the window theme, so the up arrow and the
		// title styling are applied only when a bar exists.
		if (actionbar != null) {
			/* 添加返回上一页功能 */
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			/* Action Bar 标题字体颜色与背景 */
			optionsMenuFontShadow.setActionBarTitleShadow();
		}

		// Without extras, serial_id stays at its default of 0, and the task requests article id 0.
		Bundle bundle = this.getIntent().getExtras();

		mCoverUrl = null;
		if (bundle != null) {
			// article_id
			this.serial_id = bundle.getInt("article_id");
		}

		// Reads the screen class once; the chapter grid built later depends on this flag.
		isHd = Base.isHdScreen(FansPieSerialForAuthorActivity.this);

		scrollView = (ExtendedScrollView) findViewById(R.id.serial_show_scroll_view);
		// Registers this activity as the scroll view's ShowFragment, so that left and right swipes
		// reach dealWithLeftGesture and dealWithRightGesture.
		scrollView.setShowFragmentInstance(this);
		scrollView.setOverScroll(false);
		serial_head_linear = (LinearLayout) findViewById(R.id.serial_head_linear);
		serial_cover = (ImageView) findViewById(R.id.serial_cover);
		serial_title = (TextView) findViewById(R.id.serial_title);
		serial_author_linear = (LinearLayout) findViewById(R.id.serial_author_linear);
		serial_pop_count = (TextView) findViewById(R.id.serial_pop_count);
		serial_update = (TextView) findViewById(R.id.serial_update);
		serial_grade_linear = (LinearLayout) findViewById(R.id.serial_grade_linear);
		serial_edit_btn = (LinearLayout) findViewById(R.id.serial_edit_btn);
		serial_update_btn = (LinearLayout) findViewById(R.id.serial_update_btn);
		serial_excerpt = (TextView) findViewById(R.id.serial_excerpt);
		serial_chapters_linear = (LinearLayout) findViewById(R.id.serial_chapters_linear);
		serial_comment_Linear = (LinearLayout) findViewById(R.id.serial_comment_Linear);
		serial_tag_layout = (AutomaticWrapLayout) findViewById(R.id.serial_tag_layout);
		serial_rate_star_1 = (ImageView) findViewById(R.id.serial_rate_star_1);
		serial_rate_star_2 = (ImageView) findViewById(R.id.serial_rate_star_2);
		serial_rate_star_3 = (ImageView) findViewById(R.id.serial_rate_star_3);
		serial_rate_star_4 = (ImageView) findViewById(R.id.serial_rate_star_4);
		serial_rate_star_5 = (ImageView) findViewById(R.id.serial_rate_star_5);

		mDefaultDrawable = Base.getDefaultImageDrawable(this);

		// Both lists are created before the click listener and the task exist. onPostExecute
		// appends ids to article_list, and the update dialog reads it when clicked, so a click
		// made before the load finishes passes an empty list.
		article_list = new ArrayList<Integer>();
		serial_listTag = new ArrayList<Integer>();

		// Must run after the views are found, because it replaces the layout params of the cover
		// and of both buttons.
		setViewSize();

		// set on click listener
		serial_update_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog offers two routes. The first opens FansPieChooseFromMySerialsActivity
				// with the serial id and the current chapter ids. The second opens
				// FansPieCreationActivity marked as coming from a serial, with the fixed category
				// CATEGORY_76, the chapter ids and the tag ids.
				ChooseSerialSubDialog inputDialog = new ChooseSerialSubDialog(
						mContext);
				inputDialog
						.setClickListener(new ChooseSerialSubDialog.ClickListener() {

							@Override
							public void firstButtonEvent() {
								Intent intent = new Intent(mContext,
										FansPieChooseFromMySerialsActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("serial_id", serial_id);
								bundle.putIntegerArrayList("article_list",
										article_list);
								intent.putExtras(bundle);
								startActivity(intent);
							}

							@Override
							public void secondButtonEvent() {
								Intent intent = new Intent(mContext,
										FansPieCreationActivity.class);
								Bundle bundle = new Bundle();
								// The FROM_FLAG key and the FROM_SERIAL value are read through a
								// fresh SerialDataFlag instance.
								SerialDataFlag serialDataFlag = new SerialDataFlag();
								bundle.putString(serialDataFlag.FROM_FLAG,
										serialDataFlag.FROM_SERIAL);
								bundle.putInt("serial_id", serial_id);
								bundle.putInt("category", CategoryInfo.CATEGORY_76);
								bundle.putIntegerArrayList("article_list",
										article_list);
								bundle.putIntegerArrayList("tags",
										serial_listTag);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
				inputDialog.showDialog();
			}
		});

		// The task's constructor shows the progress dialog at once, so it is built here on the UI
		// thread. execute passes no parameters, and doInBackground does not read any.
		getSerialDetailTask = new GetSerialDetailTask(this, serial_id);
		getSerialDetailTask.execute();
	}

	/**
	 * Gives the cover a 3:4 width-to-height ratio and splits the space to its right between the
	 * two buttons. For example, if dip2px maps 200 to 400 px and 20 to 40 px, the cover is 360 px
	 * tall inside its margins and round(360 * 0.75) = 270 px wide. On a 1080 px screen with
	 * dip2px(40) = 80, right_width is 1080 - 270 - 80 = 730 px, and each button gets 365 px.
	 */
	private void setViewSize() {
		int cover_width;
		int cover_height = Helper.dip2px(this, 200);
		int scroll_height = cover_height - Helper.dip2px(this, 20);
		cover_width = Math.round(scroll_height * 0.75f);
		LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(
				cover_width, LinearLayout.LayoutParams.MATCH_PARENT);
		coverParams.leftMargin = Helper.dip2px(this, 10);
		coverParams.topMargin = Helper.dip2px(this, 10);
		coverParams.bottomMargin = Helper.dip2px(this, 10);
		serial_cover.setLayoutParams(coverParams);
		// right view width
		int right_width = Base.getScreenWidthPx(this) - cover_width
				- Helper.dip2px(this, 40);

		// Both buttons sit on the parent's bottom edge. The update button is placed right of the
		// edit button with a 10dp gap, so the edit button's id must exist in the same
		// RelativeLayout.
		RelativeLayout.LayoutParams editBtnParams = new RelativeLayout.LayoutParams(
				right_width / 2, Helper.dip2px(this, 25));
		editBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		serial_edit_btn.setLayoutParams(editBtnParams);
		RelativeLayout.LayoutParams updateBtnParams = new RelativeLayout.LayoutParams(
				right_width / 2, Helper.dip2px(this, 25));
		updateBtnParams.addRule(RelativeLayout.RIGHT_OF, R.id.serial_edit_btn);
		updateBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		updateBtnParams.leftMargin = Helper.dip2px(this, 10);
		serial_update_btn.setLayoutParams(updateBtnParams);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the action_comment item that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.fans_pie_serial, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		// 用getItemId()来取得每个MenuItem的ID
		int id = item.getItemId();

		// 用switch - case叙述来比较MenuItem的ID
		switch (id) {

		// The up arrow behaves like back: a running load is cancelled with interruption allowed,
		// so AsyncTask calls onCancelled instead of onPostExecute, and then the screen finishes.
		case android.R.id.home:
			if (getSerialDetailTask != null
					&& getSerialDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
				getSerialDetailTask.cancel(true); // 如果Task还在执行，则使它强制取消
			}

			// Close self
			finish();
			break;
		// Opens the full comment list. A result comes back through onActivityResult under request
		// code 0.
		case R.id.action_comment:
			toCommentActivity();
			break;
		default:
			// Any other item goes to the framework, and its return value is passed back.
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		// Back is consumed here; every other key goes to the default handling.
		// The progress dialog's cancel listener calls this with a null event, so the event must
		// not be read here.
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			// Only a task in the RUNNING state is cancelled. A task that has already finished has
			// run onPostExecute, so cancelling it would change nothing.
			if (getSerialDetailTask != null
					&& getSerialDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
				getSerialDetailTask.cancel(true); // 如果Task还在执行，则使它强制取消
			}

			// Close self
			finish();
			return true;
		}
		// Keys other than back keep their default behaviour.
		return super.onKeyDown(keyCoder, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 0, which is the one toCommentActivity uses, is handled, and only when
		// it comes back with RESULT_OK and non-null data; that is the path that adds a new comment
		// to this screen.
		if (data != null) {
			switch (requestCode) {
			case 0:
				// 处理返回的数据类型
				if (resultCode == RESULT_OK) {
					// 执行返回的逻辑代码
					refreshCommentUI(data);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics agents are resumed here and paused in onPause, so each visible period is
		// counted as one session.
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
	 * Adds a chip for each tag id found in the application's tag map; ids missing from the map are
	 * skipped without a chip. The margin and serial_listTag change only for a non-empty list. The
	 * list itself is kept by reference, so the edit button and the creation activity see the same
	 * ids.
	 */
	@SuppressWarnings("deprecation")
	private void dealWithKeyWords(ArrayList<Integer> listKeyWordIDs) {
		if (listKeyWordIDs.size() > 0) {
			serial_tag_layout.setLayoutMargin(15);
			serial_listTag = listKeyWordIDs;
		}

		for (int keyword_id : listKeyWordIDs) {
			// The tag map is read from MyApplication on every pass, so tags loaded into it later
			// are picked up on the next call.
			HashMap<String, TagDataInfo> tagDataInfoHashMap = myApplication
					.getListTagData();
			TagDataInfo tagDataInfo = tagDataInfoHashMap.get(String
					.valueOf(keyword_id));
			if (tagDataInfo != null) {
				String keyword_title = tagDataInfo.getKeyword();
				TextView keywordTextView = new TextView(mContext);
				keywordTextView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.show_label_bg_selector));
				keywordTextView.setText(keyword_title);
				// The height of 20 is in raw pixels, not dp, so chips are smaller on denser
				// screens.
				keywordTextView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 20));
				keywordTextView.setGravity(Gravity.CENTER);
				keywordTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				keywordTextView.setTextColor(mContext.getResources().getColor(
						android.R.color.white));
				serial_tag_layout.addView(keywordTextView);
			}
		}
	}

	/**
	 * Builds one comment row: name, content, the time formatted by Helper.handleDateTime, the
	 * avatar, a gender icon and rank badges. refreshCommentUI calls it with the activity as the
	 * context, and onPostExecute calls it with the task's context, which is the same activity.
	 */
	private View createCommentView(CommentsInfo commentsInfo, Context mContext) {
		LayoutInflater commentInflater = LayoutInflater.from(mContext);
		View commentsView = commentInflater.inflate(
				R.layout.activity_article_show_comment_item, null);

		TextView comment_item_name = (TextView) commentsView
				.findViewById(R.id.comment_item_name);
		TextView comment_item_content = (TextView) commentsView
				.findViewById(R.id.comment_item_content);
		TextView comment_item_time = (TextView) commentsView
				.findViewById(R.id.comment_item_time);
		ImageView comment_item_portrait = (ImageView) commentsView
				.findViewById(R.id.comment_item_portrait);
		LinearLayout author_ico_linear = (LinearLayout) commentsView
				.findViewById(R.id.author_ico_linear);
		LinearLayout author_rank_linear = (LinearLayout) commentsView
				.findViewById(R.id.author_rank_linear);

		comment_item_name.setText(commentsInfo.getComments_author());

		// A colour of 0 is fully transparent, so the row's own background shows through behind the
		// text.
		comment_item_content.setBackgroundColor(0);
		comment_item_content.setText(commentsInfo.getComments_content());

		comment_item_time.setText(Helper.handleDateTime(commentsInfo
				.getComments_datetime()));

		int AvatarID = commentsInfo.getComments_avatar();
		String AvatarPath = commentsInfo.getComments_avatar_path();
		if (AvatarID <= AvatarInfo.avatar_list.length) {
			// The target size is one fifth of the screen width, used for both sides; a 1080 px
			// screen gives round(216.0) = 216 px.
			int mImageWidth = Math.round(Base.getScreenWidthPx(mContext) / 5f);
			new ImageResizer(mContext, mImageWidth);
			for (int i = 0; i < AvatarInfo.avatar_list.length; i++) {
				if (AvatarID == i) {
					// set the built-in avatar
					comment_item_portrait
							.setImageBitmap(ImageResizer.decodeSampledBitmapFromResource(
									mContext.getResources(),
									AvatarInfo.avatar_list[i], mImageWidth,
									mImageWidth));
					break;
				}
			}
		} else if (AvatarPath.startsWith("http://")) {
			// The URL is stored as the view's tag and also given to the listener, along with the
			// default drawable for the loading and error states.
			comment_item_portrait.setTag(AvatarPath);
			ImageCacheManager.loadImage(AvatarPath,
					ImageCacheManager.getImageListener(comment_item_portrait,
							mDefaultDrawable, mDefaultDrawable, AvatarPath));
		} else if (!AvatarPath.equals("")) {
			// decodeFile returns null when the file cannot be read, and in that case the portrait
			// is left as the layout defines it.
			Bitmap cover_bitmap = BitmapFactory.decodeFile(AvatarPath);
			if (cover_bitmap != null) {
				cover_bitmap = Helper.toRoundBitmap(cover_bitmap);
				comment_item_portrait.setImageBitmap(cover_bitmap);
			}
		}

		// A gender of 1 shows the male icon, 2 the female icon, and anything else the unknown
		// icon. All three branches apply the same name colour.
		ImageView temp_gender = new ImageView(mContext);
		temp_gender.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		temp_gender.setAdjustViewBounds(true); // 按比例显示
		if (commentsInfo.getGender() == 1) {
			comment_item_name.setTextColor(mContext.getResources().getColor(
					R.color.gender_unkown_name_color));
			temp_gender.setImageResource(R.drawable.gender_male_ico);
			author_ico_linear.addView(temp_gender);
		} else if (commentsInfo.getGender() == 2) {
			comment_item_name.setTextColor(mContext.getResources().getColor(
					R.color.gender_unkown_name_color));
			temp_gender.setImageResource(R.drawable.gender_female_ico);
			author_ico_linear.addView(temp_gender);
		} else {
			comment_item_name.setTextColor(mContext.getResources().getColor(
					R.color.gender_unkown_name_color));
			temp_gender.setImageResource(R.drawable.gender_unknow_ico);
			author_ico_linear.addView(temp_gender);
		}

		// Each rank test that returns non-zero adds a badge followed by a 2 px wide empty TextView
		// that acts as a spacer. A comment can show both badges, the writer badge first.
		AuthorRankInfo authorRankInfo = new AuthorRankInfo();
		if (authorRankInfo.hasRankWriter(commentsInfo.getRank()) != 0) {
			ImageView temp_rank = new ImageView(mContext);
			temp_rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			temp_rank.setAdjustViewBounds(true); // 按比例显示
			temp_rank.setImageResource(R.drawable.rank_writer);
			author_rank_linear.addView(temp_rank);
			TextView textview = new TextView(mContext);
			textview.setWidth(2);
			author_rank_linear.addView(textview);
		}
		if (authorRankInfo.hasRankPainter(commentsInfo.getRank()) != 0) {
			ImageView temp_rank = new ImageView(mContext);
			temp_rank.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			temp_rank.setAdjustViewBounds(true); // 按比例显示
			temp_rank.setImageResource(R.drawable.rank_painter);
			author_rank_linear.addView(temp_rank);
			TextView textview = new TextView(mContext);
			textview.setWidth(2);
			author_rank_linear.addView(textview);
		}

		return commentsView;
	}

	/**
	 * Loads the serial off the UI thread and returns a raw HashMap. An empty map is the failure
	 * signal: no connection, a null response, a false status or any JSONException all leave it
	 * empty. author and author_gender are written in doInBackground and read in onPostExecute, and
	 * AsyncTask orders those two calls.
	 */
	private class GetSerialDetailTask extends
			AsyncTask<String, Integer, HashMap> {

		/**
		 * Holds the context passed to the constructor; init passes the activity, and the cancel
		 * listener depends on that by casting it to Activity.
		 */
		private Context mContext;
		private int serial_id;

		private ProgressDialog progressDialog;
		private String author; // 作者名称
		private int author_gender; // 作者性别

		/**
		 * The dialog is shown immediately and can be cancelled with back, but not by touching
		 * outside it. Cancelling it dismisses the dialog and calls onKeyDown with KEYCODE_BACK and
		 * a null event, which cancels this task and finishes the activity.
		 */
		public GetSerialDetailTask(Context context, int article_id) {
			this.mContext = context;
			this.serial_id = article_id;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("读取中...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					GetSerialDetailTask.this.progressDialog.dismiss();
					((Activity) GetSerialDetailTask.this.mContext)
							.onKeyDown(KeyEvent.KEYCODE_BACK, null);
				}
			});
		}

		@Override
		protected HashMap doInBackground(String... params) {
			HashMap map = new HashMap();
			SerialDataInfo serialDataInfo = new SerialDataInfo();
			List<CommentsInfo> listCommentsInfos = new ArrayList<CommentsInfo>();
			ArrayList<Integer> listKeyWordIDs = new ArrayList<Integer>();
			// Without a connection no request is made, and the empty map leads onPostExecute to
			// show a toast and close the screen.
			if (Helper.checkConnection(mContext)) {
				try {
					JSONObject jsonHttpBody = new JSONObject();
					// The request is a JSON object sent URL-encoded in the value query parameter.
					// For id 42, {"article_id":42} becomes ?value=%7B%22article_id%22%3A42%7D,
					// because Uri.encode escapes the braces, the quotes and the colon but keeps
					// letters, digits and underscores.
					jsonHttpBody.put("article_id", serial_id);

					// The saved login cookie is sent only when one exists in the login_info
					// preferences.
					SharedPreferences login_info = mContext
							.getSharedPreferences("login_info",
									Context.MODE_PRIVATE);
					String cookie = login_info.getString("cookie", null);
					if (cookie != null) {
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type",
							"application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(
							Base.getRootUrl() + SHOW_ARTICLE_URL + "?value="
									+ Uri.encode(jsonHttpBody.toString()), null,
							"GET");
					// The map receives entries only at the end of this block, after every parse
					// step has succeeded. A JSONException at any point, including a required key
					// that is absent, therefore leaves the map empty.
					if (strResult != null) {
						JSONObject jsonObject = new JSONObject(strResult);
						if (jsonObject.getBoolean("status")) {
							// 解析JSON，并存储到SerialDataInfo类
							// 第一步
							JSONObject jsonResult = new JSONObject(
									jsonObject.getString("result"));
							// 第二步
							JSONObject jsonArticle = new JSONObject(
									jsonResult.getString("article"));
							serialDataInfo.setSerial_id(serial_id); // 设置ID为当前系列ID
							// A null value falls back to "" for text, false for flags and 0 for
							// numbers, so the views never receive a null title, excerpt or cover.
							serialDataInfo
									.setTitle(jsonArticle.isNull("title") ? ""
											: jsonArticle.getString("title"));
							serialDataInfo
									.setUpdate(jsonArticle.isNull("update") ? ""
											: jsonArticle.getString("update"));
							serialDataInfo
									.setCover(jsonArticle.isNull("cover_image") ? ""
											: jsonArticle
													.getString("cover_image"));
							serialDataInfo
									.setExcerpt(jsonArticle
											.isNull("description") ? ""
											: jsonArticle
													.getString("description"));
							serialDataInfo
									.setHasFaved(jsonArticle
											.isNull("has_faved") ? false
											: jsonArticle
													.getBoolean("has_faved"));
							serialDataInfo
									.setHasScored(jsonArticle
											.isNull("has_scored") ? false
											: jsonArticle
													.getBoolean("has_scored"));
							serialDataInfo
									.setFaved_count(jsonArticle
											.isNull("faved_count") ? 0
											: jsonArticle
													.getInt("faved_count"));
							// The score is read as a string and parsed, so "3.6" becomes 3.6f for
							// refreshRateScore.
							serialDataInfo
									.setAvg_score(jsonArticle
											.isNull("avg_score") ? 0
											: Float.parseFloat(jsonArticle
													.getString("avg_score")));
							serialDataInfo
									.setHeat(jsonArticle.isNull("heat") ? 0
											: jsonArticle.getInt("heat"));
							// album_list is required: getJSONArray throws when it is absent, and
							// the load then fails as a whole.
							JSONArray jsonArrayAlbumList = jsonArticle
									.getJSONArray("album_list");
							ArrayList<SerialArticleList> serialArticleLists = new ArrayList<SerialArticleList>();

							// Unlike the article fields, author and author_gender have no null
							// fallback, so an absent value fails the load.
							author = jsonResult.getString("author");
							author_gender = jsonResult.getInt("author_gender");
							// 评论
							JSONArray jsonArrayComment = new JSONArray(
									jsonResult.getString("comment_list"));
							for (int index_comment = 0; index_comment < jsonArrayComment
									.length(); index_comment++) {
								CommentsInfo commentsInfo = new CommentsInfo();
								JSONObject jsonObjectComment = jsonArrayComment
										.getJSONObject(index_comment);
								commentsInfo.setComment_id(jsonObjectComment
										.getString("comment_id"));
								commentsInfo.setComments_author(jsonObjectComment
										.getString("author"));
								commentsInfo.setComments_avatar(jsonObjectComment
										.getInt("avatar_id"));
								commentsInfo.setComments_datetime(jsonObjectComment
										.getString("datetime"));
								commentsInfo.setComments_content(jsonObjectComment
										.getString("content"));
								commentsInfo.setGender(jsonObjectComment
										.getInt("gender"));
								commentsInfo.setRank(jsonObjectComment
										.getInt("rank"));
								commentsInfo.setComments_avatar_path(Base
										.getRootUrl()
										+ "/app/"
										+ jsonObjectComment
												.getString("avatar_path"));
								listCommentsInfos.add(commentsInfo);
							}
							// 标签
							JSONArray jsonArrayKeyWord = new JSONArray(
									jsonResult.getString("keyword_list"));
							for (int i = 0; i < jsonArrayKeyWord.length(); i++) {
								listKeyWordIDs.add(jsonArrayKeyWord.getInt(i));
							}

							// like_count and read_count are required. The read count is passed
							// through Helper.getReadCount, together with the server time and the
							// article datetime, before it is stored under "readCount".
							Integer likeCount = jsonResult.getInt("like_count");
							int readCount = jsonResult.getInt("read_count");
							// 修正无效阅读次数
							Integer fixedReadCount = Helper.getReadCount(
									jsonObject.getString("time"),
									jsonResult.getString("datetime"), readCount);

							// Collects the chapter ids in album order, so that the title request
							// below asks for them in the same order.
							JSONArray jsonArrayArticleIdList = new JSONArray();
							// 设置直接显示章节的信息list
							for (int i = 0; i < jsonArrayAlbumList.length(); i++) {
								SerialArticleList serialArticleList = new SerialArticleList();
								JSONObject jsonObject2 = jsonArrayAlbumList
										.getJSONObject(i);
								jsonArrayArticleIdList.put(jsonObject2
										.getInt("article_id"));
								serialArticleList
										.setDate_time(jsonObject2.isNull("datetime") ? ""
												: jsonObject2
														.getString("datetime"));
								serialArticleList
										.setArticle_id(jsonObject2.isNull("article_id") ? 0
												: jsonObject2
														.getInt("article_id"));
								serialArticleList
										.setArticle_title(jsonObject2.isNull("article_title") ? ""
												: jsonObject2
														.getString("article_title"));

								serialArticleLists.add(serialArticleList);
							}

							// The second request is made only when there is at least one chapter.
							// Result j overwrites the title of chapter j, so this depends on the
							// response keeping the request's order. If the request returns null or
							// a false status, the titles read from album_list stay.
							JSONObject jsonHttpBody2 = new JSONObject();
							if (jsonArrayArticleIdList.length() > 0) {
								// 通过API查找章节标题
								jsonHttpBody2.put("article_id_list",
										jsonArrayArticleIdList);
								String strResult2 = HttpUtil
										.getStringFromUrl(
												Base.getRootUrl()
														+ SHOW_ARTICLE_GROUP_URL
														+ "?value="
														+ Uri.encode(jsonHttpBody2
																.toString()),
												null, "GET");
								if (strResult2 != null) {
									JSONObject jsonObject2 = new JSONObject(
											strResult2);
									if (jsonObject2.getBoolean("status")) {
										JSONArray jsonArray2 = new JSONArray(
												jsonObject2.getString("result"));
										for (int j = 0; j < jsonArray2.length(); j++) {
											JSONObject jsonObject3 = jsonArray2
													.getJSONObject(j);
											JSONObject jsonObject4 = jsonObject3
													.getJSONObject("article");

											SerialArticleList serialArticleList = serialArticleLists
													.get(j);
											serialArticleList
													.setArticle_title(jsonObject4
															.getString("title"));
										}
									}
								}
							}

							// Keys read by onPostExecute are serialDataInfo, listKeyWordIDs and
							// listCommentsInfos; likeCount and readCount are stored as well.
							serialDataInfo.setAlbum_list(serialArticleLists);
							map.put("serialDataInfo", serialDataInfo);
							map.put("listCommentsInfos", listCommentsInfos);
							map.put("likeCount", likeCount);
							map.put("readCount", fixedReadCount);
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
		protected void onPostExecute(final HashMap map) {
			// The dialog is dismissed before anything else, so a failed load does not leave it on
			// screen above the toast.
			progressDialog.dismiss();
			// An empty map means the load failed, so the user sees a short toast and the screen
			// closes.
			if (map.size() == 0) {
				Toast.makeText(mContext, "无法取得内容...", Toast.LENGTH_SHORT).show();
				FansPieSerialForAuthorActivity.this.finish();
			} else {
				final SerialDataInfo serialDataInfo = (SerialDataInfo) map
						.get("serialDataInfo");
				// The cover path is joined to the root URL and "/app/", the same way comment
				// avatars are. The result is also passed on by the edit button.
				final String coverUrl = Base.getRootUrl() + "/app/"
						+ serialDataInfo.getCover();
				serial_cover.setTag(coverUrl);
				// load image from image cache
				ImageCacheManager.loadImage(coverUrl, ImageCacheManager
						.getImageListener(serial_cover, mDefaultDrawable,
								mDefaultDrawable, coverUrl));

				// set article excerpt
				serial_excerpt.setText(serialDataInfo.getExcerpt());
				// set article pop count
				serial_pop_count.setText(String.valueOf(serialDataInfo.getHeat()));
				// set article title
				serial_title.setText(serialDataInfo.getTitle());

				// set star
				refreshRateScore(serialDataInfo.getAvg_score());

				// get author info
				TextView authorTextView = new TextView(mContext);
				authorTextView.setText(author);
				authorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				// The name colour depends on the gender: 1 uses the male colour, 2 the female
				// colour, and anything else the unknown colour.
				switch (author_gender) {
				case 1:
					authorTextView.setTextColor(mContext.getResources()
							.getColor(R.color.gender_male_name_color));
					break;
				case 2:
					authorTextView.setTextColor(mContext.getResources()
							.getColor(R.color.gender_female_name_color));
					break;
				default:

					authorTextView.setTextColor(mContext.getResources()
							.getColor(R.color.gender_unkown_name_color));
					break;
				}
				serial_author_linear.addView(authorTextView);

				// Set article chapters view
				final ArrayList<SerialArticleList> serialArticleLists = serialDataInfo
						.getAlbum_list();
				// In HD mode each row holds up to three chapters, built from the last index down
				// in steps of three: the left frame shows i, the middle i-1 and the right i-2.
				// With 7 chapters, the rows are i=6 (4,5,6), i=3 (1,2,3) and i=0 (only 0, with the
				// middle and right frames hidden). Ids are prepended i, i-1, i-2, so article_list
				// ends up in ascending order 0..6.
				int chapter_length = serialArticleLists.size();
				if (isHd) {
					for (int i = chapter_length - 1; i >= 0; i = i - 3) {
						article_list.add(0, serialArticleLists.get(i)
								.getArticle_id());
						if (i - 1 >= 0) {
							article_list.add(0, serialArticleLists.get(i - 1)
									.getArticle_id());
						}
						if (i - 2 >= 0) {
							article_list.add(0, serialArticleLists.get(i - 2)
									.getArticle_id());
						}
						LayoutInflater mInflater = LayoutInflater.from(mContext);
						View chapter_item = mInflater.inflate(
								R.layout.chapter_3_item_layout, null);
						if (i - 2 >= 0) {
							FrameLayout chapter_right_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_right_frame);
							TextView right_text = (TextView) chapter_item
									.findViewById(R.id.chapter_right_text);
							TextView right_title_text = (TextView) chapter_item
									.findViewById(R.id.chapter_right_title_text);
							right_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists
											.get(i - 2).getArticle_title()));
							// Labels are the index plus one, padded with a zero below 10: index 3
							// shows "04", and index 9 shows "10".
							if ((i - 1) < 10) {
								right_text.setText("0"
										+ String.valueOf(i - 1));
							} else {
								right_text
										.setText(String.valueOf(i - 1));
							}
							// Each frame captures its own final index. A click opens
							// FansPieTabbedShowActivity with that article's id and position, plus
							// parallel lists of every chapter's id, title and the fixed
							// textAndPhoto type in album order, so the viewer can page through the
							// whole serial.
							final int position = i - 2;
							chapter_right_frame
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putInt("article_id",
													serialArticleLists.get(
															position)
															.getArticle_id());
											bundle.putInt("position", position); // 返回到系列的文章位置位置
											// 传递给fragment所需参数
											ArrayList<Integer> id_list = new ArrayList<Integer>();
											ArrayList<Integer> type_list = new ArrayList<Integer>();
											ArrayList<String> title_list = new ArrayList<String>();
											for (int i = 0; i < serialArticleLists
													.size(); i++) {
												id_list.add(serialArticleLists
														.get(i).getArticle_id());
												type_list
														.add(ArticleTypeInfo.textAndPhoto);
												title_list
														.add(serialArticleLists
																.get(i)
																.getArticle_title());
											}
											bundle.putIntegerArrayList(
													"id_list", id_list);
											bundle.putIntegerArrayList(
													"type_list", type_list);
											bundle.putStringArrayList(
													"title_list", title_list);
											Intent intent = new Intent(
													mContext,
													FansPieTabbedShowActivity.class);
											intent.putExtras(bundle);
											mContext.startActivity(intent);
										}
									});
							// When Helper.handleRecentlyDate accepts the chapter's datetime, an
							// update flag 28dp tall is laid over that frame.
							if (Helper.handleRecentlyDate(serialArticleLists
									.get(i - 2).getDate_time())) {
								ImageView tempView = new ImageView(mContext);
								FrameLayout.LayoutParams tImgParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT, Helper
												.dip2px(mContext, 28));
								tempView.setLayoutParams(tImgParams);
								tempView.setAdjustViewBounds(true);
								tempView.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_right_frame.addView(tempView);
							}
						} else {
							FrameLayout chapter_right_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_right_frame);
							chapter_right_frame.setVisibility(View.INVISIBLE);
						}
						if (i - 1 >= 0) {
							FrameLayout chapter_middle_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_middle_frame);
							TextView middle_text = (TextView) chapter_item
									.findViewById(R.id.chapter_middle_text);
							TextView middle_title_text = (TextView) chapter_item
									.findViewById(R.id.chapter_middle_title_text);
							middle_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists
											.get(i - 1).getArticle_title()));
							if (i < 10) {
								middle_text.setText("0" + String.valueOf(i));
							} else {
								middle_text.setText(String.valueOf(i));
							}
							final int position = i - 1;
							chapter_middle_frame
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putInt("article_id",
													serialArticleLists.get(
															position)
															.getArticle_id());
											bundle.putInt("position", position); // 返回到系列的文章位置位置
											// 传递给fragment所需参数
											ArrayList<Integer> id_list = new ArrayList<Integer>();
											ArrayList<Integer> type_list = new ArrayList<Integer>();
											ArrayList<String> title_list = new ArrayList<String>();
											for (int i = 0; i < serialArticleLists
													.size(); i++) {
												id_list.add(serialArticleLists
														.get(i).getArticle_id());
												type_list
														.add(ArticleTypeInfo.textAndPhoto);
												title_list
														.add(serialArticleLists
																.get(i)
																.getArticle_title());
											}
											bundle.putIntegerArrayList(
													"id_list", id_list);
											bundle.putIntegerArrayList(
													"type_list", type_list);
											bundle.putStringArrayList(
													"title_list", title_list);
											Intent intent = new Intent(
													mContext,
													FansPieTabbedShowActivity.class);
											intent.putExtras(bundle);
											mContext.startActivity(intent);
										}
									});
							if (Helper.handleRecentlyDate(serialArticleLists
									.get(i - 1).getDate_time())) {
								ImageView tempView = new ImageView(mContext);
								FrameLayout.LayoutParams tImgParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT, Helper
												.dip2px(mContext, 28));
								tempView.setLayoutParams(tImgParams);
								tempView.setAdjustViewBounds(true);
								tempView.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_middle_frame.addView(tempView);
							}
						} else {
							FrameLayout chapter_middle_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_middle_frame);
							chapter_middle_frame.setVisibility(View.INVISIBLE);
						}
						// The loop condition already guarantees that i >= 0, so the left frame
						// always shows the row's highest index.
						if (i >= 0) {
							FrameLayout chapter_left_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_left_frame);
							TextView left_text = (TextView) chapter_item
									.findViewById(R.id.chapter_left_text);
							TextView left_title_text = (TextView) chapter_item
									.findViewById(R.id.chapter_left_title_text);
							left_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists
											.get(i).getArticle_title()));
							if ((i + 1) < 10) {
								left_text.setText("0" + String.valueOf(i + 1));
							} else {
								left_text.setText(String.valueOf(i + 1));
							}
							final int position = i;
							chapter_left_frame
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putInt("article_id",
													serialArticleLists.get(
															position)
															.getArticle_id());
											bundle.putInt("position", position); // 返回到系列的文章位置位置
											// 传递给fragment所需参数
											ArrayList<Integer> id_list = new ArrayList<Integer>();
											ArrayList<Integer> type_list = new ArrayList<Integer>();
											ArrayList<String> title_list = new ArrayList<String>();
											for (int i = 0; i < serialArticleLists
													.size(); i++) {
												id_list.add(serialArticleLists
														.get(i).getArticle_id());
												type_list
														.add(ArticleTypeInfo.textAndPhoto);
												title_list
														.add(serialArticleLists
																.get(i)
																.getArticle_title());
											}
											bundle.putIntegerArrayList(
													"id_list", id_list);
											bundle.putIntegerArrayList(
													"type_list", type_list);
											bundle.putStringArrayList(
													"title_list", title_list);
											Intent intent = new Intent(
													mContext,
													FansPieTabbedShowActivity.class);
											intent.putExtras(bundle);
											mContext.startActivity(intent);
										}
									});
							if (Helper.handleRecentlyDate(serialArticleLists
									.get(i).getDate_time())) {
								ImageView tempView = new ImageView(mContext);
								FrameLayout.LayoutParams tImgParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT, Helper
												.dip2px(mContext, 28));
								tempView.setLayoutParams(tImgParams);
								tempView.setAdjustViewBounds(true);
								tempView.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_left_frame.addView(tempView);
							}
						}

						serial_chapters_linear.addView(chapter_item);
					}
				} else {
					// Outside HD the rows hold two chapters: i on the left and i-1 on the right.
					// With 5 chapters the rows are i=4 (3,4), i=2 (1,2) and i=0 (only 0, with the
					// right frame hidden); ids are again prepended, so article_list ends up
					// ascending.
					for (int i = chapter_length - 1; i >= 0; i = i - 2) {
						// put article id into list
						article_list.add(0, serialArticleLists.get(i)
								.getArticle_id());
						if (i - 1 >= 0) {
							article_list.add(0, serialArticleLists.get(i - 1)
									.getArticle_id());
						}

						LayoutInflater mInflater = LayoutInflater.from(mContext);
						View chapter_item = mInflater.inflate(
								R.layout.chapter_item_layout, null);
						if (i - 1 >= 0) {
							FrameLayout chapter_right_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_right_frame);
							TextView right_text = (TextView) chapter_item
									.findViewById(R.id.chapter_right_text);
							TextView right_title_text = (TextView) chapter_item
									.findViewById(R.id.chapter_right_title_text);
							right_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists
											.get(i - 1).getArticle_title()));
							if (i < 10) {
								right_text.setText("0" + String.valueOf(i));
							} else {
								right_text.setText(String.valueOf(i));
							}
							final int position = i - 1;
							chapter_right_frame
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putInt("article_id",
													serialArticleLists.get(
															position)
															.getArticle_id());
											bundle.putInt("position", position); // 返回到系列的文章位置位置
											// 传递给fragment所需参数
											ArrayList<Integer> id_list = new ArrayList<Integer>();
											ArrayList<Integer> type_list = new ArrayList<Integer>();
											ArrayList<String> title_list = new ArrayList<String>();
											for (int i = 0; i < serialArticleLists
													.size(); i++) {
												id_list.add(serialArticleLists
														.get(i).getArticle_id());
												type_list
														.add(ArticleTypeInfo.textAndPhoto);
												title_list
														.add(serialArticleLists
																.get(i)
																.getArticle_title());
											}
											bundle.putIntegerArrayList(
													"id_list", id_list);
											bundle.putIntegerArrayList(
													"type_list", type_list);
											bundle.putStringArrayList(
													"title_list", title_list);
											Intent intent = new Intent(
													mContext,
													FansPieTabbedShowActivity.class);
											intent.putExtras(bundle);
											mContext.startActivity(intent);
										}
									});
							if (Helper.handleRecentlyDate(serialArticleLists
									.get(i - 1).getDate_time())) {
								ImageView tempView = new ImageView(mContext);
								FrameLayout.LayoutParams tImgParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT, Helper
												.dip2px(mContext, 28));
								tempView.setLayoutParams(tImgParams);
								tempView.setAdjustViewBounds(true);
								tempView.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_right_frame.addView(tempView);
							}
						} else {
							FrameLayout chapter_right_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_right_frame);
							chapter_right_frame.setVisibility(View.INVISIBLE);
						}
						if (i >= 0) {
							FrameLayout chapter_left_frame = (FrameLayout) chapter_item
									.findViewById(R.id.chapter_left_frame);
							TextView left_text = (TextView) chapter_item
									.findViewById(R.id.chapter_left_text);
							TextView left_title_text = (TextView) chapter_item
									.findViewById(R.id.chapter_left_title_text);
							left_title_text.setText(Helper
									.handleSerialSubTitle(serialArticleLists
											.get(i).getArticle_title()));
							if ((i + 1) < 10) {
								left_text.setText("0" + String.valueOf(i + 1));
							} else {
								left_text.setText(String.valueOf(i + 1));
							}
							final int position = i;
							chapter_left_frame
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Bundle bundle = new Bundle();
											bundle.putInt("article_id",
													serialArticleLists.get(
															position)
															.getArticle_id());
											bundle.putInt("position", position); // 返回到系列的文章位置位置
											// 传递给fragment所需参数
											ArrayList<Integer> id_list = new ArrayList<Integer>();
											ArrayList<Integer> type_list = new ArrayList<Integer>();
											ArrayList<String> title_list = new ArrayList<String>();
											for (int i = 0; i < serialArticleLists
													.size(); i++) {
												id_list.add(serialArticleLists
														.get(i).getArticle_id());
												type_list
														.add(ArticleTypeInfo.textAndPhoto);
												title_list
														.add(serialArticleLists
																.get(i)
																.getArticle_title());
											}
											bundle.putIntegerArrayList(
													"id_list", id_list);
											bundle.putIntegerArrayList(
													"type_list", type_list);
											bundle.putStringArrayList(
													"title_list", title_list);
											Intent intent = new Intent(
													mContext,
													FansPieTabbedShowActivity.class);
											intent.putExtras(bundle);
											mContext.startActivity(intent);
										}
									});
							if (Helper.handleRecentlyDate(serialArticleLists
									.get(i).getDate_time())) {
								ImageView tempView = new ImageView(mContext);
								FrameLayout.LayoutParams tImgParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT, Helper
												.dip2px(mContext, 28));
								tempView.setLayoutParams(tImgParams);
								tempView.setAdjustViewBounds(true);
								tempView.setImageResource(R.drawable.serial_sub_update_flag);
								chapter_left_frame.addView(tempView);
							}
						}

						serial_chapters_linear.addView(chapter_item);
					}
				}

				// Shows the datetime of the last chapter in album order. With no chapters, the
				// text stays as the layout defines it.
				if (serialArticleLists.size() > 0) {
					serial_update.setText(serialArticleLists.get(
							serialArticleLists.size() - 1).getDate_time());
				}

				// set related keywords
				final ArrayList<Integer> listKeyWordIDs = (ArrayList<Integer>) map
						.get("listKeyWordIDs");
				dealWithKeyWords(listKeyWordIDs);

				// set comment
				List<CommentsInfo> listCommentsInfos = (List<CommentsInfo>) map
						.get("listCommentsInfos");
				// Keeps the same list object. refreshCommentUI inserts into it and
				// toCommentActivity passes it on, so all three share one list.
				setListComment(listCommentsInfos); // 保存评论列表
				int comment_count = listCommentsInfos.size();
				// Shows at most five comments, taken from the start of the list: 8 comments show
				// the first 5, and 3 comments show all 3.
				if (comment_count > 5) {
					for (int i_com = 0; i_com < 5; i_com++) {
						CommentsInfo commentsInfo = listCommentsInfos.get(i_com);
						View commentsView = createCommentView(commentsInfo,
								mContext);
						serial_comment_Linear.addView(commentsView);
					}
				} else {
					for (int i_com = 0; i_com < listCommentsInfos.size(); i_com++) {
						CommentsInfo commentsInfo = listCommentsInfos.get(i_com);
						View commentsView = createCommentView(commentsInfo,
								mContext);
						serial_comment_Linear.addView(commentsView);
					}
				}

				// set on click listener
				serial_edit_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								FansPieSerialCreationNewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("serial_id", serialDataInfo.getSerial_id());
						bundle.putString("cover", coverUrl);
						bundle.putString("title", serialDataInfo.getTitle());
						bundle.putString("excerpt", serialDataInfo.getExcerpt());
						bundle.putString("update", serialDataInfo.getUpdate());
						bundle.putIntegerArrayList("tags", listKeyWordIDs);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				// The read event goes to both analytics agents, and only after a successful load.
				TCAgent.onEvent(mContext, "EVENT_USER_READ");
				MobclickAgent.onEvent(mContext, "EVENT_USER_READ");
			}
		}

		/**
		 * 当异步任务被取消后，会回调该方法
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// When the cancel came from the dialog, the dialog has already been dismissed, so the
			// isShowing check prevents dismissing it a second time.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	private void setListComment(List<CommentsInfo> listCommentsInfos) {
		mListCommentsInfos = listCommentsInfos;
	}

	/**
	 * Every star is cleared first. The switch has no breaks, so case n falls through to case 1 and
	 * fills stars 1 to n. A fractional part that rounds to 1 turns the next star into a half star.
	 * So 3.6 gives three full stars plus a half fourth star, 3.4 gives three full stars, and 4.5
	 * gives four full stars plus a half fifth star. A floor above 5 matches no case and leaves all
	 * five stars empty.
	 */
	private void refreshRateScore(float score) {
		serial_rate_star_1.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_2.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_3.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_4.setImageResource(R.drawable.rate_star_nor);
		serial_rate_star_5.setImageResource(R.drawable.rate_star_nor);
		int score_first = (int) Math.floor(score);
		switch (score_first) { // 相当于if...if...if...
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
		}
		// Math.round rounds 0.5 up, so a score of exactly x.5 earns the half star.
		int score_last = Math.round(score - score_first);
		if (score_last > 0) {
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
			}
		}
	}

	// refresh the article comment list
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

		View commentsView1 = createCommentView(commentsInfo,
				FansPieSerialForAuthorActivity.this);
		// With five rows already shown, the bottom row is removed, so the screen keeps showing
		// five comments with the newest one on top.
		if (serial_comment_Linear.getChildCount() >= 5) {
			serial_comment_Linear.removeViewAt(serial_comment_Linear
					.getChildCount() - 1); // 只显示最新增加的评论
		}
		if (mListCommentsInfos == null) {
			mListCommentsInfos = new ArrayList<CommentsInfo>();
		}
		mListCommentsInfos.add(0, commentsInfo); // 加到列表的最前端
		serial_comment_Linear.addView(commentsView1, 0);
	}

	/**
	 * Starts the comment screen with request code 0, the code onActivityResult checks for. A null
	 * list is replaced by an empty one and stored back in the field, so the extra is never null
	 * and later additions share that list. The slide-in plays only when dealWithLeftGesture
	 * triggered the launch.
	 */
	private void toCommentActivity() {
		Intent intent = new Intent(this,
				FansPieShowAllCommentsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("article_id", serial_id);
		if (mListCommentsInfos != null) {
			// Every list assigned to this field in this file is an ArrayList, so the cast to
			// Serializable succeeds.
			bundle.putSerializable("list", (Serializable) mListCommentsInfos);
		} else {
			mListCommentsInfos = new ArrayList<CommentsInfo>();
			bundle.putSerializable("list", (Serializable) mListCommentsInfos); // 这样可以兼容Null
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		if (isNeedAnim) {
			// overridePendingTransition has to follow startActivityForResult directly, because it
			// applies to the transition just requested.
			overridePendingTransition(R.anim.slide_in_right_750, R.anim.empty);
			isNeedAnim = false;
		}
	}

	// 补全余下接口
	@Override
	public void startAddLikeTask() {

	}

	@Override
	public void startRemoveLikeTask() {

	}

	/**
	 * This screen offers no share intent: umeng_share returns null, and dealWithActionShare
	 * returns an empty array.
	 */
	@Override
	public Intent umeng_share() {
		return null;
	}

	@Override
	public Intent[] dealWithActionShare() {
		return new Intent[0];
	}

	/**
	 * Returns null, so this screen gives its caller no comment intent; comments are opened through
	 * the menu item or the left gesture instead.
	 */
	@Override
	public Intent dealWithActionComment() {
		return null;
	}

	@Override
	public void cancelArticleShowTask() {

	}

	@Override
	public void refreshIsLikeIcon() {

	}

	@Override
	public void refreshIsFavIcon() {

	}

	@Override
	public void startArticleShowTask() {

	}

	@Override
	public void updateActionBarTitle() {

	}

	/**
	 * A right swipe closes the screen with the slide-out animation that finish plays when the flag
	 * is set.
	 */
	@Override
	public void dealWithRightGesture() {
		isNeedAnim = true;
		finish();
	}

	/**
	 * A left swipe opens the comment list with the slide-in animation.
	 */
	@Override
	public void dealWithLeftGesture() {
		isNeedAnim = true;
		toCommentActivity();
	}
	@Override
	public void scrollToTop() {

	}
	/**
	 * Every exit path in this file ends here: back, home, cancelling the dialog, a failed load and
	 * the right swipe. The slide-out plays only when a gesture set the flag, and it is called
	 * after super.finish so that it applies to this exit.
	 */
	@Override
	public void finish() {
		super.finish();
		if (isNeedAnim) {
			overridePendingTransition(R.anim.empty, R.anim.slide_out_right_750);
			isNeedAnim = false;
		}
	}
}
