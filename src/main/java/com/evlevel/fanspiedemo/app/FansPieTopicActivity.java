/*
 * Shows one topic as a pull-to-refresh list. Row 0 is the topic header and the rows after it are
 * the topic's articles, fetched page by page by ListTopicDetailTask. Pulling down resets the page
 * counter to 0 and rebuilds the list as header plus first page. Pulling up increments the counter
 * and appends, and the counter is stepped back when that fetch yields nothing. Both background
 * tasks write into the shared mArticleInfo header object, and the camera, game, favourite and
 * title views are updated from it after a load. Comment and reply targets, the favourite flag and
 * throttling times live in fields that adapters and dialogs drive through the public methods and
 * the static instance.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.adapter.ListTopicDetailAdapter;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.ArticleListInfo;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.CommentsInfo;
import com.evlevel.fanspiedemo.data.DataBaseInfo;
import com.evlevel.fanspiedemo.data.FeaturedImageWInfo;
import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.data.PullToRefreshTypeInfo;
import com.evlevel.fanspiedemo.data.ToActivityInfo;
import com.evlevel.fanspiedemo.task.AddArticleCommentTask;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.task.FavSerialTask;
import com.evlevel.fanspiedemo.task.SignalArticleRetweetTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.JoshinMainActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpressionsDataInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DBHelper;
import com.evlevel.fanspiedemo.util.FileUtil;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.HttpUtil;
import com.evlevel.fanspiedemo.widget.ControllableScrollView;
import com.evlevel.fanspiedemo.widget.RetweetDialog;
import com.evlevel.fanspiedemo.widget.TopicSignInDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FansPieTopicActivity extends Activity {
	/**
	 * Assigned in onCreate to the most recently created screen. ListTopicDetailTask calls
	 * setRefreshBtnAnim through it. Because refreshListView can start a second
	 * FansPieTopicActivity, this may point at a newer screen than the one whose task is running.
	 */
	public static FansPieTopicActivity instance;
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Context mContext;//应用场景的上下文

	/**
	 * One header object kept for the screen's lifetime. The progress task fills its sign-in fields
	 * and the list task fills its topic fields. Every page-0 result inserts this same object at
	 * position 0, so both tasks' writes appear on the next adapter bind.
	 */
	private ArticleListInfo mArticleInfo;//话题 头部

	private PullToRefreshListView mListView;
	private ListTopicDetailAdapter mTopicDetailAdapter;

	private MyApplication myApplication;//全局量

	private SharedPreferences localUserSP = null;
	private SharedPreferences settingSP = null;
	private int screenHeight;//屏幕高度
	
	private AnimationSet showJoinAnimationSet ;
	private AnimationSet hideJoinAnimationSet ;
	private AnimationSet showCameraAnimation;

	private InputMethodManager imm;

	/**
	 * Read from the "topicShow" extra and false when absent.
	 */
	private boolean topicShow = false;
	/**
	 * 1 when the topic is favourited, 0 otherwise. Each list load overwrites it from has_faved.
	 * deal_with_fav flips it before its request and flips it back when the server reports failure.
	 */
	private int isFav = 0;
	
	private HashMap<String, String> mapForUmengEvent = null;
	
	//pull get
	private boolean byBtnRefresh = false;

	private DBHelper dbHelper;

	/**
	 * Page number of the latest list request; 0 is the first page. Pull-up increments it before
	 * the request, and onPostExecute decrements it when a pull-up brings nothing.
	 */
	private int mTopicPage = 0;

	/**
	 * True while the game button is shown by the scroll listener. It makes the show and hide
	 * animations alternate, each firing once per crossing between first visible items 1 and 2.
	 */
	private boolean isAnimationStart = false;
	
	/**
	 * Keeps the action bar title from being reset on every later page load once a non-empty title
	 * has been shown.
	 */
	private boolean isSetTitle = false;

	//================== views ===================
	private RelativeLayout home_topic_detail_action_bar;
	private TextView home_topic_detail_action_bar_title;
	private RelativeLayout home_topic_detail_back_btn;
	private RelativeLayout home_topic_detail_collect_btn;
	private RelativeLayout home_topic_detail_refresh_btn;
	private FrameLayout home_topic_detail_content;
	private ImageView btn_download_ico;
	private ImageView home_topic_detail_collect_img;
	private LinearLayout home_topic_detail_btn_game;//待改名。它其实是 小屁孩图标按钮
	private LinearLayout home_topic_detail_btn_join;
	private TextView btn_download_name;
	private LinearLayout home_topic_detail_btn_vote;
	private LinearLayout home_topic_detail_btn_exp;

	private RelativeLayout add_comment_parent_layout;
	private RelativeLayout add_comment_space_layout;
	private EditText add_comment_content_edit;
	private TextView add_comment_publish_btn;

	private RelativeLayout home_topic_detail_btn_camera;
	private ControllableScrollView collection_show_scroll_view;
	private TextView no_net_work_layout;
	private ImageView loading_img;
	
	private GetCurrentUserProgressTask getCurrentUserProgressTask;
	private ListTopicDetailTask listTopicDetailTask;

	private int topic_id;
	private String topic_title;
	private String topic_image_big;
	private int mDiycategory;
	private int article_id;

	/**
	 * Time of the last comment publish, in milliseconds. It starts at activity creation, so the
	 * 3-second throttle also applies right after the screen opens.
	 */
	private Long preCommentTime;
	/**
	 * Article the comment panel posts to, set whenever the panel is opened for an article.
	 */
	private int pre_article_id;
	/**
	 * Comment being replied to; 0 for a plain comment on the article.
	 */
	private int re_comment_id;
	/**
	 * User being replied to; 0 for a plain comment.
	 */
	private int re_author_id;

	/**
	 * Path relative to Base.getRootUrl(). The request JSON is URL-encoded into its "value" query
	 * parameter.
	 */
	private static final String SHOW_TOPIC_ARTICLE_URL = "/app/show_singlepic2_theme";//获取话题文章详情用到的URL
	/**
	 * Also relative to Base.getRootUrl() and also takes its JSON in the "value" query parameter.
	 */
	private static final String  GET_CURRENT_USER_PROGRESS_URL = "/app/check_progress";//获取签到进度

	/**
	 * Handler for the list's auto refresh. What 0 switches the list to both pull directions and
	 * enables auto refresh; what 1 disables it. onPostExecute sends 1 after every load. Other
	 * values are ignored, and every message is reported as handled.
	 */
	private Handler autoRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				mListView.enableAutoRefresh();
				break;
			case 1:
				mListView.disableAutoRefresh();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_pie_topic);
		// Set before init so that tasks created inside init can already reach this screen through
		// the static field.
		instance = this;
		init();
	}

	public void init(){
		myApplication = (MyApplication) getApplication();//获得
		CheckApplication checkApplication = new CheckApplication(this);
		checkApplication.restartApp(myApplication.isNormal());
		
		localUserSP = getSharedPreferences("user_info", Context.MODE_PRIVATE);//获取本地存储 User信息
		settingSP = getSharedPreferences("app_settings", Context.MODE_PRIVATE);//获取 本地存储Set信息
		screenHeight = Base.getScreenHeightPx(this);
		mContext = FansPieTopicActivity.this;//首先指向自己
		mArticleInfo = new ArticleListInfo();
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		//=================== 导入views ===================
		home_topic_detail_action_bar = (RelativeLayout) findViewById(R.id.action_bar);
		home_topic_detail_action_bar_title = (TextView) findViewById(R.id.home_topic_detail_action_bar_title);
		home_topic_detail_back_btn = (RelativeLayout)findViewById(R.id.home_topic_detail_back_btn);
		home_topic_detail_collect_btn = (RelativeLayout)findViewById(R.id.home_topic_detail_collect_btn);
		home_topic_detail_refresh_btn = (RelativeLayout)findViewById(R.id.home_topic_detail_refresh_btn);
		home_topic_detail_content = (FrameLayout)findViewById(R.id.home_topic_detail_content);
		home_topic_detail_collect_img = (ImageView)findViewById(R.id.home_topic_detail_collect_img);
		home_topic_detail_btn_game = (LinearLayout) findViewById(R.id.home_topic_detail_btn_game);
		btn_download_ico = (ImageView)findViewById(R.id.btn_download_ico);
		btn_download_name = (TextView) findViewById(R.id.btn_download_name);

		add_comment_parent_layout = (RelativeLayout) findViewById(R.id.add_comment_parent_layout);
		add_comment_space_layout = (RelativeLayout) findViewById(R.id.add_comment_space_layout);
		add_comment_content_edit = (EditText) findViewById(R.id.add_comment_content_edit);
		add_comment_publish_btn = (TextView) findViewById(R.id.add_comment_publish_btn);

		home_topic_detail_btn_camera = (RelativeLayout) findViewById(R.id.home_topic_detail_btn_camera);
		no_net_work_layout = (TextView) findViewById(R.id.no_net_work_layout);
		loading_img = (ImageView) findViewById(R.id.loading_img);

		//----------- 由导入的 Bundle数据 --------------
		Bundle bundle = getIntent().getExtras();
		// Without extras, topic_id stays 0 and topicShow stays false.
		if(bundle!=null){
			topic_id = bundle.getInt("topic_id");//话题 id 
			topicShow = bundle.getBoolean("topicShow",false);
		}
		
		findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(this));//设置顶部导航条背景色

		
		// Starts the comment throttle clock at creation time.
		preCommentTime = System.currentTimeMillis();
		mListView = (PullToRefreshListView) findViewById(R.id.topic_pull_to_refresh_list);
		// Only pull-down is allowed until the first result arrives; onPostExecute then switches to
		// both directions, so paging cannot start before page 0 is loaded.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mTopicDetailAdapter = new ListTopicDetailAdapter(mContext, CategoryInfo.CATEGORY_73);

		mListView.setAdapter(mTopicDetailAdapter);

		//---------------- 刷新事件 -------------
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts from page 0, which later replaces the list in
				// onPostExecute.
				mTopicPage = 0;
				addItemToTopicContainer(mContext,mTopicPage,PullToRefreshTypeInfo.PULL_DOWN);//下拉刷新
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request. For example, after pages 0 and 1 a
				// pull-up asks for page 2, and onPostExecute returns the counter to 1 if page 2
				// brings no data.
				addItemToTopicContainer(mContext,++mTopicPage,PullToRefreshTypeInfo.PULL_UP);//上拉刷新
			}	
		});


		//获取 用户进度，和 listdetail
		getCurrentUserProgressTask = new GetCurrentUserProgressTask(mContext);//获取 用户进度
		// Sign-in progress is only requested for logged-in users who are not visitors.
		if (myApplication.isLogin()&&!myApplication.isVisitor()) getCurrentUserProgressTask.execute();
		// Created but not started, so its status is PENDING. That lets the first
		// addItemToTopicContainer call pass its not-running check and replace it.
		listTopicDetailTask = new ListTopicDetailTask(mContext,PullToRefreshTypeInfo.PULL_DOWN,0);

		// Builds the three AnimationSets before any listener that starts them can fire.
		creationBtnAnimation();

		// checkExpExist uses dbHelper without a null check.
		dbHelper = new DBHelper(mContext, "DB_ExpStore.db", " create table TBL_ExpStore(_id integer primary key AUTOINCREMENT, exp_id integer, name text, internal_name text, package_path text, version integer, icon_path text, folder_path text, entries_json text)", "TBL_ExpStore", DataBaseInfo.DB_ExpStore_Ver);

		//======================= 检查网络 ===========================
		if(!Helper.checkConnection(this)){
			// Offline path: only the back button is wired. The list, comment and scroll listeners
			// are left unset, so the screen stays on the no-network message.
			no_net_work_layout.setVisibility(View.VISIBLE);
			home_topic_detail_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			// Waits 1 second, then setRefreshing fires onPullDownToRefresh through the listener
			// above, loading page 0.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.setRefreshing();
				}
			}, 1000);
			
			// The header buttons, the comment panel and the scroll listener are wired only when a
			// connection exists at creation.
			initHeadBtnClickListener();
			setCommentBtnClick();
			initScrollViewEvent();
		}
	}

	/**
	 * 初始化头部按钮：返回、收藏、刷新
	 */
	private void initHeadBtnClickListener(){
		// ------------------ 返回按钮 ----------------------
		home_topic_detail_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only schedules teardown, so the keyboard can still be hidden from this
				// screen's views afterwards.
				finish();
				if (topicShow) {
				}
				// Collapses the comment panel and keyboard if an input method is active for this
				// window.
				if(imm.isActive()){
					add_comment_parent_layout.setVisibility(View.GONE);
					add_comment_content_edit.clearFocus();
					imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);//收回输入法键盘 
				}
			}
		});

		home_topic_detail_collect_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the favourite state on the server, or sends a logged-out user to login.
				deal_with_fav();
			}
		});
		home_topic_detail_refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the coming refresh as button-driven so the refresh icon spins, then
				// restarts progress and list loading.
				byBtnRefresh = true;//设置
				setListRefresh() ;
			}
		});
	}
	/**
	 * InitDownLoadExpBtn
	 */
	public void initDownloadExpBtn(){
		// A positive exp_id means the topic carries an expression pack. The camera then opens the
		// editor with that pack's ids, and a logged-out user goes to login carrying the same data
		// plus a destination flag. Without a pack, only the topic id and title are passed.
		if(mArticleInfo.getExp_id()>0){
			// 话题带表情包时的相机按钮逻辑
			ExpressionsDataInfo exp_info = new ExpressionsDataInfo();
			exp_info.setId(mArticleInfo.getExp_id());
			exp_info.setVersion(mArticleInfo.getExp_version());

			// 1 means downloaded and current, 2 means downloaded but the server version is newer,
			// 0 means absent. Only the login branch uses it, as is_download, which is true only
			// for 1.
			int exist = checkExpExist(exp_info);//检查表情包是否已下载
			home_topic_detail_btn_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						if (myApplication.isLogin()&&!myApplication.isVisitor()) {
							Bundle bundle = new Bundle();//该对象封装的数据，可以通过show传递到特定的界面
							bundle.putInt("topic_id", topic_id);
							bundle.putString("topic_title", topic_title);
							bundle.putInt("topic_exp_id", mArticleInfo.getExp_id());
							bundle.putInt("topic_exp_kind_id", mArticleInfo.getExp_kind_id());
							Intent intent=new Intent(mContext,JoshinMainActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, 0);
						} else {
							Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							Bundle bundle = new Bundle();//该对象封装的数据，可以通过show传递到特定的界面
							bundle.putInt("to_activity", ToActivityInfo.TOPIC_DETAIL_TO_EXP_DETAIL_ACTIVITY_FLAG);
							bundle.putInt("topic_id", topic_id);
							bundle.putString("topic_title", topic_title);
							bundle.putInt("topic_exp_id", mArticleInfo.getExp_id());
							bundle.putInt("topic_exp_kind_id", mArticleInfo.getExp_kind_id());
							bundle.putBoolean("is_download", exist==1?true:false);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}	
				}
			});

			// Redraws the list so the header can reflect the pack fields just loaded; the no-pack
			// branch does not redraw.
			mTopicDetailAdapter.notifyDataSetChanged();
		}else{
			home_topic_detail_btn_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Helper.checkConnectionAndTips(mContext)){
						if (myApplication.isLogin()&&!myApplication.isVisitor()) {
							Bundle bundle = new Bundle();//该对象封装的数据，可以通过show传递到特定的界面
							bundle.putInt("topic_id", topic_id);
							bundle.putString("topic_title", topic_title);
							Intent intent=new Intent(mContext,JoshinMainActivity.class);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.push_bottom_in, 0);
						} else {
							Toast.makeText(mContext, R.string.tips_not_login, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(mContext, FansPieLoginActivity.class);
							Bundle bundle = new Bundle();//该对象封装的数据，可以通过show传递到特定的界面
							bundle.putInt("to_activity", ToActivityInfo.VOTE_TIETIE_CAMERA_ACTIVITY_FLAG);
							bundle.putInt("topic_id", topic_id);
							bundle.putString("topic_title", topic_title);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			});
		}

		//　固定，页面中部的小孩按钮
		home_topic_detail_btn_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, FansPieManACGGameActivity.class);
				Bundle gBundle = new Bundle();
				gBundle.putInt("from_activity", FromActivityInfo.TOPIC_DETAIL_TO_MANFENG_GAME_ACTIVITY_FLAG);
				gBundle.putString("game_url", mArticleInfo.getGame_Url());
				it.putExtras(gBundle);
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);//页面切换动画 
			}
		});
	}

	/**
	 * @return ,int 1:已存在|已下载   0:未存在|未下载   2:已存在|有更新  `
	 */
	private int checkExpExist(ExpressionsDataInfo expInfo){
		// Looks up the pack's row by exp_id. Each entries[] item must have both its path and
		// path_thumb files under folder_path. At the first missing file the row is deleted and 0
		// is returned. When all files exist, the stored version is compared with the topic's: for
		// example, stored 3 and topic 3 gives 1, while stored 3 and topic 4 gives 2. The cursor
		// and helper are closed before returning.
		int status = 0;
		Cursor cursor = dbHelper.query("TBL_ExpStore",null,"exp_id = ?",new String[]{String.valueOf(expInfo.getId())},null,null,null);

		if(cursor.moveToFirst()){
			expInfo.setExist(true);
			expInfo.setIsUpdate(false);

			String entries_json = cursor.getString(cursor.getColumnIndex("entries_json"));
			String folder_path = cursor.getString(cursor.getColumnIndex("folder_path"));
			// The version column is read as a short and widened to int for the comparison.
			short s = cursor.getShort(cursor.getColumnIndex("version"));

			try {
				int version = (int)s;
				JSONArray jsonArrayEntries = new JSONObject(entries_json).getJSONArray("entries");
				for(int i = 0; i < jsonArrayEntries.length(); i++){
					JSONObject  jsonItem = jsonArrayEntries.getJSONObject(i);

					// Each entry is checked for both files; one missing file deletes the row and
					// stops the loop, leaving isExist false.
					expInfo.setExist(FileUtil.checkFileExist(folder_path+"/"+jsonItem.getString("path")));
					if(!expInfo.isExist()){
						dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
						break;
					}

					expInfo.setExist(FileUtil.checkFileExist(folder_path+"/"+jsonItem.getString("path_thumb")));
					if(!expInfo.isExist()){
						dbHelper.delete("TBL_ExpStore", "exp_id = ?", new String[]{String.valueOf(expInfo.getId())});
						break;
					}
				}

				if(expInfo.isExist()){
					// A stored version equal to or above the topic's counts as current.
					if(expInfo.getVersion()<=version){
						expInfo.setIsUpdate(false);
						status = 1;//已存在|未更新
					}else if(expInfo.getVersion()>version){
						expInfo.setIsUpdate(true);
						status = 2;//已存在|有更新
					}
				}else{
					status = 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else{
			expInfo.setExist(false);
			status = 0;
		}
		cursor.close();
		dbHelper.close();
		return status;
	}

	/** 
	 * @param context
	 * @param current_page
	 * @param type 1:下拉刷新 2:上拉加载
	 */	
	private void addItemToTopicContainer(Context context,int current_page,int type){
		// Starts a fresh task only when none is running; a pull that arrives during a load starts
		// nothing. A finished AsyncTask cannot be executed again, so each load gets a new
		// instance.
		if (listTopicDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
			listTopicDetailTask = new ListTopicDetailTask(context,type,current_page);
			listTopicDetailTask.execute();
		}
	}
	/**
	 * 刷新按钮旋转动画
	 * @param flag
	 * true:开启; false:关闭 
	 */ 
	public void setRefreshBtnAnim(boolean flag){
		if(flag){//开启动画
			// Clearing first keeps repeated starts from stacking animations on the button.
			home_topic_detail_refresh_btn.clearAnimation();
			// The rotation is loaded from R.anim.cicle_anim with a linear interpolator, so it
			// turns at a constant speed.
			Animation cicle_anim = AnimationUtils.loadAnimation(this, R.anim.cicle_anim);
			LinearInterpolator lin = new LinearInterpolator();
			cicle_anim.setInterpolator(lin);
			home_topic_detail_refresh_btn.startAnimation(cicle_anim);//开始动画
		}else {//关闭动画
			home_topic_detail_refresh_btn.clearAnimation();
		}
	}
	/**
	 * 重新获取签到进度并刷新整个列表
	 */
	public void setListRefresh(){
		// Runs only when neither the progress task nor the list task is running. It resets to page
		// 0, ends any refresh indicator still showing, restarts the progress fetch and scrolls to
		// the top. setRefreshing then triggers onPullDownToRefresh, which loads page 0.
		if (getCurrentUserProgressTask!=null&&listTopicDetailTask!=null) {
			if (getCurrentUserProgressTask.getStatus()!=AsyncTask.Status.RUNNING
					&& listTopicDetailTask.getStatus()!= AsyncTask.Status.RUNNING) {
				byBtnRefresh = true;
				mTopicPage = 0;
				if(mListView!=null){
					if(mListView.isRefreshing()){
						mListView.onRefreshComplete();
					}
					//重新 开始
					getCurrentUserProgressTask = new GetCurrentUserProgressTask(mContext);
					getCurrentUserProgressTask.execute();
					// Returns the list to pull-down only, as at startup, until the new page 0
					// arrives.
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mListView.scrollTo(0, 0);
					mListView.setRefreshing();
					//隐藏展示的 小人
					home_topic_detail_btn_game.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Called with a bundle holding a topic_id. If this screen's class is on top of the running
	 * task and the device is online, the same topic refreshes after 500 ms, while a different
	 * topic opens in a new FansPieTopicActivity. When offline, only the no-network message is
	 * shown. When this screen is not on top, a new topic screen is always started.
	 */
	public void refreshListView(Bundle bundle){
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// getRunningTasks(1) returns only the front task, and topActivity is its visible activity.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;//获取当前Activity
		if(cn != null && cn.getClassName().contains(getLocalClassName())){//当前Activity对象不为空，且位于视图树顶端
			if(!Helper.checkConnection(mContext)){
				no_net_work_layout.setVisibility(View.VISIBLE);
			}else{//网络正常：同一话题直接刷新，否则打开新话题页
				// A missing topic_id in the bundle reads as 0.
				if(topic_id==bundle.getInt("topic_id",0)){
					no_net_work_layout.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mListView.setRefreshing();	
						}
					}, 500);
				}else{//不是同一话题
					Intent intent = new Intent();
					intent.setClass(this, FansPieTopicActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}else{
			Intent intent = new Intent();
			intent.setClass(this, FansPieTopicActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * use to return topic info for adapter compute
	 * @return id 
	 */
	public int getTopicId(){
		return topic_id;
	}
	/**
	 * 返回话题标题
	 * @return
	 */
	public String getTopicTitle() {
		return topic_title;
	}
	/**
	 * Set <known> user progress info
	 */
	public void setUserProgressInfo(){
		if(mTopicDetailAdapter!=null&&mArticleInfo!=null){
			// Only after theme_id has been set by one of the tasks does the header get sign status
			// 2 and a redraw.
			if(mArticleInfo.getTheme_id()>0){
				mArticleInfo.setSign_status(2);
				mTopicDetailAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * update top Adapter
	 */
	public void updateTopicDetailData(int author_id,int type){
		if(mTopicDetailAdapter!=null){
			// Passes the author and type straight to the adapter so matching rows update in place.
			mTopicDetailAdapter.updateItem(author_id,type);
		}
	}

	
	
	//---------- base methods --------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fans_pie_topic, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and collapses the comment panel. Every key, back included,
		// returns false, so the event is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (topicShow) {
			}
			if(imm.isActive()){
				add_comment_parent_layout.setVisibility(View.GONE);
				add_comment_content_edit.clearFocus();
				imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);//收回输入法键盘 
			}
		}
		return false;
	}

	//取消留言、发布留言
	private void setCommentBtnClick() {
		// Tapping outside the input closes the panel and keyboard. It then plays
		// showCameraAnimation, whose end listener makes the camera button visible again.
		add_comment_space_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_comment_parent_layout.setVisibility(View.GONE);
				add_comment_content_edit.clearFocus();
				imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
				home_topic_detail_btn_camera.startAnimation(showCameraAnimation);
			}
		});
		add_comment_publish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content is trimmed first, so whitespace-only text counts as empty.
				String content = add_comment_content_edit.getText().toString().trim();
				Long nowTime = System.currentTimeMillis() ;

				if(content.length()==0){
					Toast.makeText(FansPieTopicActivity.this, R.string.tips_input_is_empty,Toast.LENGTH_SHORT).show();
				}else if ((nowTime - preCommentTime) < 3000) {
					Toast.makeText(FansPieTopicActivity.this, R.string.tips_input_is_frequently,Toast.LENGTH_SHORT).show();
				}else {
					// Sends to pre_article_id. re_comment_id and re_author_id are 0 for a plain
					// comment and set for a reply by setShowReplyLayout.
					AddArticleCommentTask addArticleCommentTask = new AddArticleCommentTask(FansPieTopicActivity.this, pre_article_id, re_comment_id,re_author_id, content);
					addArticleCommentTask.setOnResponseListener(mAddArticleCommentListener);
					addArticleCommentTask.taskExecute();
					// The throttle clock moves when the request starts, not when the server
					// answers.
					preCommentTime = nowTime;

					// Reports the comment to both analytics services under the same event name.
					TCAgent.onEvent(FansPieTopicActivity.this, "EVENT_USER_COMMENT_TIETIE");
					MobclickAgent.onEvent(FansPieTopicActivity.this, "EVENT_USER_COMMENT_TIETIE");
				}
			}
		});
	}

	private AddArticleCommentTask.OnResponseListener mAddArticleCommentListener = new AddArticleCommentTask.OnResponseListener() {
		@Override
		public void OnResponse(CommentsInfo result) {
			updateLeftAdapterForComment(pre_article_id,result);
			add_comment_content_edit.setHint("添加评论");
			add_comment_content_edit.setText("");
			add_comment_parent_layout.setVisibility(View.GONE);
			add_comment_content_edit.clearFocus();
			imm.hideSoftInputFromWindow(add_comment_content_edit.getWindowToken(), 0);
			home_topic_detail_btn_camera.startAnimation(showCameraAnimation);
		}
		@Override
		public void OnError(String error) {

		}
	};
	//把新评论插入到对应单品的评论列表最前面
	public void updateLeftAdapterForComment(int article_id,CommentsInfo comment){
		// The article must be present in the adapter. When its comment list is null, nothing is
		// inserted and the count stays as it was, but the list still redraws.
		ArticleListInfo item = mTopicDetailAdapter.getItemByArticleId(article_id);
		List<CommentsInfo> mlist_comments = item.getListComments();
		if(mlist_comments!=null){
			mlist_comments.add(0, comment);
			item.setComment_count(item.getComment_count()+1);
		}
		mTopicDetailAdapter.notifyDataSetChanged();
	}

	public void setShowAddCommentLayout(int articleId) {
		// Opens the panel for a plain comment. The draft text survives when the same article is
		// reopened and is cleared when the article changes. The reply fields are zeroed so the
		// next publish is not a reply.
		if (myApplication.isLogin()||myApplication.isVisitor()) {
			home_topic_detail_btn_camera.setVisibility(View.GONE);
			if(articleId!=pre_article_id){
				add_comment_content_edit.setText("");
			}
			add_comment_content_edit.setHint("添加评论");
			pre_article_id = articleId;
			re_author_id = 0;
			re_comment_id = 0;
			add_comment_parent_layout.setVisibility(View.VISIBLE);
			add_comment_parent_layout.requestFocus();
			// SHOW_FORCED raises the keyboard even though the focus request targets the panel, not
			// the text field.
			imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);//弹出输入法键盘 
		}
	}

	/**
	 * articleId 为单品id
	 */
	public void setShowReplyLayout(int articleId,int commentId,int userId, String name,int category) {
		// Same as setShowAddCommentLayout but records the reply target. The hint changes to the
		// reply form only when userId is positive and name is non-empty; otherwise the previous
		// hint stays.
		if (myApplication.isLogin()||myApplication.isVisitor()) {
			home_topic_detail_btn_camera.setVisibility(View.GONE);
			// Stored for the reply; it is not read elsewhere in this class.
			mDiycategory = category;
			if(articleId!=pre_article_id){
				add_comment_content_edit.setText("");
			}
			if(userId>0&&name.length()>0) add_comment_content_edit.setHint("回复" + name);
			pre_article_id = articleId;
			re_author_id = userId;
			re_comment_id = commentId;
			add_comment_parent_layout.setVisibility(View.VISIBLE);
			add_comment_parent_layout.requestFocus();
			imm.showSoftInput(add_comment_content_edit, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Brief:创建列表悬浮按钮动画，以及收回动画
	 */
	private void creationBtnAnimation() {
		/*
		 * 显示 孩子按钮动画
		 */
		AnimationSet showAnimationSet = new AnimationSet(true);
		// The show set slides the game button down 10 dp from above while fading it in over 500
		// ms. dip2px converts to pixels because TranslateAnimation takes pixel offsets.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -Helper.dip2px(this, 10), 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		showAnimationSet.setDuration(500);      
		showAnimationSet.addAnimation(translateAnimation);    
		showAnimationSet.addAnimation(alphaAnimation);
		showAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("ShowAnimationSet", "Start");
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("ShowAnimationSet", "End");
				// Clearing the finished animation leaves the button at its laid-out position.
				home_topic_detail_btn_game.clearAnimation();
			}
		});
		// Kept in a field so the scroll listener reuses the same set on every show.
		showJoinAnimationSet = showAnimationSet;//保存动画操作

		/*
		 * 下面定义一个 收回动画
		 */
		AnimationSet hideAnimationSet = new AnimationSet(true);
		// The hide set reverses the show set: it slides up 10 dp while fading out over 500 ms.
		TranslateAnimation translateAnimation1 = new TranslateAnimation(0, 0, 0, -Helper.dip2px(this, 10));
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
		hideAnimationSet.setDuration(500);      
		hideAnimationSet.addAnimation(translateAnimation1);    
		hideAnimationSet.addAnimation(alphaAnimation1);
		hideAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("hideAnimationSet", "Start");
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("hideAnimationSet", "End");
				home_topic_detail_btn_game.clearAnimation();
				// Visibility is dropped only after the fade ends, so the button is seen leaving
				// before it disappears.
				home_topic_detail_btn_game.setVisibility(View.GONE);
			}
		});
		hideJoinAnimationSet = hideAnimationSet;


		/*
		 * 下面定义一个 动画，相机按钮显示动画
		 */
		AnimationSet showCameraAnimation = new AnimationSet(true);
		// Slides the camera button up from 150 px below while it fades in.
		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, 150, 0);
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
		showCameraAnimation.setDuration(500);      
		showCameraAnimation.addAnimation(translateAnimation2);    
		showCameraAnimation.addAnimation(alphaAnimation2);
		showCameraAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				home_topic_detail_btn_camera.clearAnimation();
				// The camera button is made visible only at the end of the animation; the comment
				// panels hide it when opened.
				home_topic_detail_btn_camera.setVisibility(View.VISIBLE);
			}
		}); 
		// The local variable has the same name as the field, so this explicit this-assignment is
		// what stores the set.
		this.showCameraAnimation = showCameraAnimation;

	}
	//首次显示贴贴提示页
	private void showTieTieTips() {
		if(settingSP!=null){
			// The flag defaults to true, so the tips screen opens once. Writing false afterwards
			// stops it from opening again.
			Boolean firstTips = settingSP.getBoolean("first_tips_tietie", true);
			if(firstTips) {
				Intent it = new Intent(this, FansPieTieTieTipsActivity.class);
				startActivity(it);
				SharedPreferences.Editor editor = settingSP.edit();
				editor.putBoolean("first_tips_tietie", false);
				editor.commit();
			}
		}
	}
	/**
	 * Brief: 滚动事件
	 */
	private void initScrollViewEvent() {//列表滚动监听
		// Shows the game button when the first visible row becomes 2 and hides it when it returns
		// to 1. isAnimationStart keeps each change from firing again while the first visible row
		// stays the same. The flag toggles even when the game URL is blank, in which case nothing
		// is animated.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (firstVisibleItem == 2){
					if (!isAnimationStart) {
						isAnimationStart = true;
						if(mArticleInfo.getGame_Url()!=null&&mArticleInfo.getGame_Url().trim().length() > 0){//显示 孩子按钮，如果URL为空，则不显示
							home_topic_detail_btn_game.startAnimation(showJoinAnimationSet);
							home_topic_detail_btn_game.setVisibility(View.VISIBLE);
						}
					}
				}else if(firstVisibleItem == 1){
					if (isAnimationStart) {
						isAnimationStart = false;
						if(mArticleInfo.getGame_Url()!=null&&mArticleInfo.getGame_Url().trim().length() > 0){// 隐藏孩子按钮
							home_topic_detail_btn_game.startAnimation(hideJoinAnimationSet);
						}
					}
				}
			}
		});
	}
	/**
	 * @param articleListInfo
	 * 签到|跳转弹窗 
	 */
	public void showCurrentProgressDialog(final ArticleListInfo articleListInfo,int type){
		// Type 2 shows a one-button sign-in result and type 3 shows a two-button reward prompt.
		// Other types show nothing.
		if (type == 2) {
			final TopicSignInDialog topicSignInDialog = new TopicSignInDialog(this,type);
			topicSignInDialog.showDialog();

			// Remaining count is need minus done. For example, need 7 and done 3 gives "4".
			String needTimes = String.valueOf(articleListInfo.getSign_need_times()-articleListInfo.getSign_user_times());
			String descInfo = "打卡成功！还差" + needTimes + "次就能得到限量版贴纸啦！明天也记得来打卡哦！" ;
			SpannableStringBuilder builder = new SpannableStringBuilder(descInfo);
			ForegroundColorSpan orrSpan = new ForegroundColorSpan(getResources().getColor(R.color.orangered)); 
			// The message prefix before the count is 7 characters long, so the span from 7 to 7
			// plus the count's length colours exactly the number. For "4" that is characters 7 to
			// 8.
			builder.setSpan(orrSpan, 7, needTimes.length()+7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
			topicSignInDialog.setTipTextView(builder);
			topicSignInDialog.setOneClickListener(new TopicSignInDialog.OneBtnClickListener() {
				@Override
				public void center_btn_event() {
					topicSignInDialog.dialogDismiss();
				}
			});
		}else if (type == 3) {
			final TopicSignInDialog topicSignInDialog = new TopicSignInDialog(this,type);
			topicSignInDialog.showDialog();
			topicSignInDialog.setTipTextView(mContext.getResources().getString(R.string.sign_dialog_three));
			topicSignInDialog.setTwoClickListener(new TopicSignInDialog.TwoBtnClickListener() {
				@Override
				public void right_btn_event() {
					topicSignInDialog.dialogDismiss();
					//跳转到贴图画面
					Intent intent = new Intent(FansPieTopicActivity.this, ShowExpressionsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", articleListInfo.getSign_expId());
					bundle.putInt("from_activity", FromActivityInfo.TIETIE_TOPIC_ACTIVITY_FLAG);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				@Override
				public void left_btn_event() {
					topicSignInDialog.dialogDismiss();
				}
			});
		}
	}
	/**
	 * 根据收藏状态切换收藏图标
	 * @param isFav
	 */
	private void setIsFavIcon(int isFav) {
		// 1 shows the favourited icon; any other value shows the plain one.
		if(isFav==1){
			home_topic_detail_collect_img.setImageResource(R.drawable.home_topic_detail_collection_white);
		}else{
			home_topic_detail_collect_img.setImageResource(R.drawable.home_topic_detail_collection);
		}
	}

	/**
	 * 收藏/取消收藏话题，并把结果保存到本地 SharedPreferences
	 */
	public void deal_with_fav() {
		// Only logged-in non-visitors can favourite; anyone else gets a login prompt. isFav is
		// flipped before the request, so the request carries the new state, for example 0 becomes
		// 1 to add.
		if(myApplication.isLogin() && !myApplication.isVisitor()){
			switch (isFav) {
			case 0:
				isFav = 1;			
				break;
			case 1:
				isFav = 0;
				break;
			}
			FavSerialTask favTopicTask = new FavSerialTask(mContext, topic_id , isFav);//话题 id
			favTopicTask.setOnResponseListener(new FavSerialTask.OnResponseListener() {				
				@Override
				public void OnResponse(Boolean result) {
					
					// The stored sets are copied into new HashSets before editing, because the set
					// returned by getStringSet must not be modified in place. A missing
					// my_fav_push_enable starts as a copy of my_fav.
					SharedPreferences myPerference = getSharedPreferences("user_info", Context.MODE_PRIVATE);
					java.util.HashSet<String> myFavSet = new HashSet<String>(myPerference.getStringSet("my_fav", new HashSet<String>()));//本地话题id set
					java.util.HashSet<String> myFavPushEnableSet = new HashSet<String>(myPerference.getStringSet("my_fav_push_enable", myFavSet));
					
					if(result){
						// Built once per screen, since topic_id does not change after init.
						if(mapForUmengEvent == null) {
							mapForUmengEvent = new HashMap<String, String>();
							mapForUmengEvent.put("topic_id", String.valueOf(topic_id));
						}                 
						if(isFav == 1){
							home_topic_detail_collect_img.setImageResource(R.drawable.home_topic_detail_collection_white);
							Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
							myFavSet.add(String.valueOf(topic_id));
							myFavPushEnableSet.add(String.valueOf(topic_id));		
							MobclickAgent.onEvent(FansPieTopicActivity.this, "EVENT_USER_FAV", mapForUmengEvent);
						}else if(isFav == 0) {
							home_topic_detail_collect_img.setImageResource(R.drawable.home_topic_detail_collection);
							Toast.makeText(mContext, "已取消收藏", Toast.LENGTH_SHORT).show();
							myFavSet.remove(String.valueOf(topic_id));
							myFavPushEnableSet.remove(String.valueOf(topic_id));
							MobclickAgent.onEvent(FansPieTopicActivity.this, "EVENT_USER_CANCEL_FAV", mapForUmengEvent);
						}
					}else{
						// When the server reports failure, the earlier flip is undone so isFav
						// matches the server again.
						switch (isFav) {
						case 0:
							isFav = 1;			
							break;
						case 1:
							isFav = 0;
							break;
						}
					}
					
					//保存话题fav情况
					android.content.SharedPreferences.Editor prefsPrivateEditor = myPerference.edit(); 							
					prefsPrivateEditor.putStringSet("my_fav_push_enable", myFavPushEnableSet);
					prefsPrivateEditor.putStringSet("my_fav", myFavSet);
					prefsPrivateEditor.commit();	
				}
				@Override
				public void OnError(String error) {
				}
			});
			favTopicTask.taskExecute();
		}else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.first_to_login), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext , FansPieLoginActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 打开分享对话框
	 * @param diyId
	 * @param title
	 * @param share_content
	 * @param drawable
	 */
	public void deal_with_umeng_share(int diyId, String title, String share_content,Drawable drawable){
		// Stored so snsPostListener can report the share for this article when it starts.
		article_id = diyId;
		String web_url = Base.getRootUrl() + "/webApp/forward.html?id=" + diyId ;
		Bitmap bitmap = null;
		// For a TransitionDrawable the second layer, the image faded in, is used and cast to
		// BitmapDrawable. A BitmapDrawable is used directly. Anything else, including null, falls
		// back to the bundled share icon.
		if(drawable instanceof TransitionDrawable){
			Drawable d = ((TransitionDrawable)drawable).getDrawable(1);
			if(d!=null) bitmap = ((BitmapDrawable) d).getBitmap();
		}else if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		}else{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
		}
		
		// Null or blank titles are replaced with a fixed default title.
		if(title==null||title.trim().length()==0){
			title="元气弹";
		}

		RetweetDialog retweetDialog = new RetweetDialog(this);
		retweetDialog.setTopicShareContent(diyId,title, share_content,web_url,bitmap);//传递给分享对话框
		retweetDialog.showDialog();
		
	}
	
	/**
	 * umeng 分享统计
	 */
	private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onComplete(SHARE_MEDIA arg0, int arg1,SocializeEntity arg2) {//分享结束调用
		}
		@Override
		public void onStart() {//开始时调用
			// Starts the share-count task for the article_id of the most recent
			// deal_with_umeng_share call.
			SignalArticleRetweetTask signalArticleRetweetTask = new SignalArticleRetweetTask(FansPieTopicActivity.this,article_id);
			signalArticleRetweetTask.taskExecute();
		}
	};

	/**
	 * CLASS GetCurrentUserProgressTask
	 * 描述：获取 服务器中用户 签到进度
	 * 参数：以topic_id作为参数 exp:话题 -- id:565
	 * value = {
	 *		"theme_id": 565	
	 *    };
	 */
	private class GetCurrentUserProgressTask extends AsyncTask<String, Integer, Boolean>{

		private Context mContext;

		public GetCurrentUserProgressTask(Context context) {
			mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean checkConnection = Helper.checkConnection(mContext);
			if(checkConnection){
				try {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("theme_id", topic_id);
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie",null);
					if(cookie!=null){
						// The cookie header is set only when a login cookie has been saved in
						// login_info.
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + GET_CURRENT_USER_PROGRESS_URL+"?value="+Uri.encode(jsonHttpBody.toString()),null,"GET");
					if(strResult != null){
						JSONObject jsonObject = new JSONObject(strResult);

						if (!jsonObject.getBoolean("status")) {
							ArticleListInfo topicInfo = new ArticleListInfo();
							topicInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
							topicInfo.setError((jsonObject.isNull("error"))?"":jsonObject.getString("error"));
							return false;
						}
						
						// result is read as text and parsed again into an object.
						JSONObject jsonResult = new JSONObject(jsonObject.getString("result"));
						
						mArticleInfo.setTheme_id(jsonResult.isNull("theme_id")?0:jsonResult.getInt("theme_id"));
						mArticleInfo.setTitle(jsonResult.isNull("theme_name")?"":jsonResult.getString("theme_name"));
						mArticleInfo.setSign_join(jsonResult.isNull("join")?0:jsonResult.getInt("join"));
						mArticleInfo.setSign_valid(jsonResult.isNull("valid")?0:jsonResult.getInt("valid"));
						mArticleInfo.setSign_continue(jsonResult.isNull("continue")?0:jsonResult.getInt("continue"));
						mArticleInfo.setSign_user_times(jsonResult.isNull("user_times")?0:jsonResult.getInt("user_times"));
						mArticleInfo.setSign_need_times(jsonResult.isNull("need_times")?0:jsonResult.getInt("need_times"));
						mArticleInfo.setSign_remain_times(jsonResult.isNull("remain_times")?0:jsonResult.getInt("remain_times"));
						mArticleInfo.setJoined_count(jsonResult.isNull("joined_count")?0:jsonResult.getInt("joined_count"));
						mArticleInfo.setSign_status(jsonResult.isNull("status")?0:jsonResult.getInt("status"));
						mArticleInfo.setSign_expId(jsonResult.isNull("reward")?0:jsonResult.getInt("reward"));
						mArticleInfo.setSign_expName(jsonResult.isNull("reward_name")?"":jsonResult.getString("reward_name"));
						return true;
						
					}else{
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;					
		}
		@Override
		protected void onPostExecute(Boolean result) {
		}
	}

	/**
	 * ListTopicDetailTask 获取话题详情及文章列表
	 * 分页：写入ArticleInfo对象，写入集合，返回信息
	 */
	private class ListTopicDetailTask extends AsyncTask<String, Integer, List<ArticleListInfo>>{
		private Context mContext;//页面上下文
		private int type;
		private int mTaskPage;

		/**
		 * Consumes byBtnRefresh here in the constructor, which runs on the calling thread. A
		 * button press therefore spins the refresh icon from request start until onPostExecute
		 * stops it.
		 */
		public ListTopicDetailTask(Context context,int type,int page) {
			this.mContext = context;
			mTaskPage = page;
			this.type = type;
			if(byBtnRefresh&&FansPieTopicActivity.instance!=null){
				FansPieTopicActivity.instance.setRefreshBtnAnim(true);//true
				byBtnRefresh = false;
			}	
		}
		@Override
		protected List<ArticleListInfo> doInBackground(String... params) {
			// Requests {"page", "os_type": 2, "theme_id"}. The list it returns follows conventions
			// that onPostExecute relies on. It is empty when offline, on a null response, or when
			// JSON fails before any article is added. It is one item with status false and the
			// server error when the request is rejected. It is one item with status true and id 0
			// when the page has no articles. Otherwise it holds one item per article, and a JSON
			// error partway through keeps the articles already added.
			List<ArticleListInfo> topicList = new LinkedList<ArticleListInfo>();
			boolean checkConnection = Helper.checkConnection(mContext);
			//==============网络查看====================
			try {	
				if (checkConnection) {
					JSONObject jsonHttpBody = new JSONObject();
					jsonHttpBody.put("page", mTaskPage);
					jsonHttpBody.put("os_type", 2);
					jsonHttpBody.put("theme_id", topic_id);//传送实际的 topic id
					SharedPreferences localSharedPreferences = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE);
					String cookie = localSharedPreferences.getString("cookie",null);
					if(cookie!=null){
						HttpUtil.setHttpHead("Cookie", cookie);
					}
					HttpUtil.setHttpHead("Content-Type", "application/x-www-form-urlencoded");
					String strResult = HttpUtil.getStringFromUrl(Base.getRootUrl() + SHOW_TOPIC_ARTICLE_URL+"?value="+Uri.encode(jsonHttpBody.toString()),null,"GET");
					if (strResult!= null) {
						JSONObject jsonObject = new JSONObject(strResult);

						if (!jsonObject.getBoolean("status")) {
							ArticleListInfo topicInfo = new ArticleListInfo();
							topicInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
							topicInfo.setError((jsonObject.isNull("error"))?"":jsonObject.getString("error"));//报错信息
							topicList.add(topicInfo);
						} else {
							JSONObject jsonResult = jsonObject.getJSONObject("result");//JSON-OBJ "result":
							JSONArray jsonArrayList = jsonResult.getJSONArray("list");

							// Written here on the background thread and read by setIsFavIcon in
							// onPostExecute.
							isFav = jsonResult.getBoolean("has_faved")?1:0;

							// Fills the header's author fields from the locally saved user
							// profile; missing values give null or 0.
							if(myApplication.isLogin()||!myApplication.isVisitor()){
								mArticleInfo.setAuthor(localUserSP.getString("nickname", null));
								mArticleInfo.setAuthor_avatar(localUserSP.getString("avatar_path", null));
								mArticleInfo.setAuthor_gender(localUserSP.getInt("gender", 0));
							}
							mArticleInfo.setType(ArticleTypeInfo.topic_head);
							mArticleInfo.setId(topic_id);
							mArticleInfo.setTheme_id(topic_id);
							mArticleInfo.setTitle(jsonResult.isNull("name") ? "" : jsonResult.getString("name"));
							// Stored for the action bar title and for the camera and login
							// intents.
							topic_title = mArticleInfo.getTitle();//设置topic title 待传递给下一布使用
							mArticleInfo.setThumb_path(jsonResult.isNull("image") ? "" : jsonResult.getString("image"));
							mArticleInfo.setThumb_path_big(jsonResult.isNull("image2")?"":jsonResult.getString("image2"));
							// image2_size arrives as JSON text and is parsed into a width and
							// height; 0 is used for absent sides.
							JSONObject image_b_Size = jsonResult.isNull("image2_size")?null:new JSONObject(jsonResult.getString("image2_size"));
							if(image_b_Size!=null){
								FeaturedImageWInfo featuredImageWInfo = new FeaturedImageWInfo();
								featuredImageWInfo.setWidth(image_b_Size.isNull("width")?0:image_b_Size.getInt("width"));
								featuredImageWInfo.setHeight(image_b_Size.isNull("height")?0:image_b_Size.getInt("height"));
								mArticleInfo.setFeatured_image_b_info(featuredImageWInfo);
							}
							mArticleInfo.setDescription(jsonResult.isNull("description") ? "" : jsonResult.getString("description"));
							mArticleInfo.setJoined_count(jsonResult.isNull("joined_count") ? 0 : jsonResult.getInt("joined_count"));
							mArticleInfo.setBe_vote(jsonResult.isNull("be_vote_theme") ? 0 : jsonResult.getInt("be_vote_theme"));
							mArticleInfo.setActType(jsonResult.isNull("act_type") ? 0 : jsonResult.getInt("act_type"));
							mArticleInfo.setExp_id(jsonResult.isNull("exp_cat_id") ? 0 : jsonResult.getInt("exp_cat_id"));
							mArticleInfo.setExp_kind_id(jsonResult.isNull("kind_id") ? 0 : jsonResult.getInt("kind_id"));
							mArticleInfo.setExp_version(jsonResult.isNull("version") ? 0 : jsonResult.getInt("version"));
							mArticleInfo.setGame_Url(jsonResult.isNull("html_url") ? "" : jsonResult.getString("html_url"));
							// The topic-level share text is copied into every article item below.
							String share_word = jsonResult.isNull("share_word")?"":jsonResult.getString("share_word");


							if (jsonArrayList != null && jsonArrayList.length() != 0) {
								for(int i = 0 ; i < jsonArrayList.length(); i++){
									ArticleListInfo articleListInfo = new ArticleListInfo();
									JSONObject jsonArticle= jsonArrayList.getJSONObject(i);
									articleListInfo.setTheme_id(topic_id);
									// Every article also carries the whole response's status,
									// error and result text.
									articleListInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
									articleListInfo.setError((jsonObject.isNull("error"))?"":jsonObject.getString("error"));
									articleListInfo.setResult(jsonObject.isNull("result")?"":jsonObject.getString("result"));
									articleListInfo.setId(jsonArticle.isNull("id")?0:jsonArticle.getInt("id"));
									articleListInfo.setType(jsonArticle.isNull("type")?0:jsonArticle.getInt("type"));
									articleListInfo.setTitle((jsonArticle.isNull("title"))?"":jsonArticle.getString("title"));
									articleListInfo.setAuthor((jsonArticle.isNull("author"))?"":jsonArticle.getString("author"));
									articleListInfo.setAuthor_gender(jsonArticle.isNull("author_gender")?0:jsonArticle.getInt("author_gender"));
									articleListInfo.setAuthor_rank(jsonArticle.isNull("author_rank")?0:jsonArticle.getInt("author_rank"));
									articleListInfo.setDatetime((jsonArticle.isNull("datetime"))?"":jsonArticle.getString("datetime"));
									articleListInfo.setThumb_path((jsonArticle.isNull("thumb_image"))?"":jsonArticle.getString("thumb_image"));
									articleListInfo.setDescription((jsonArticle.isNull("description"))?"":jsonArticle.getString("description"));
									articleListInfo.setComment_count(jsonArticle.isNull("comment_count")?0:jsonArticle.getInt("comment_count"));
									articleListInfo.setLike_count(jsonArticle.isNull("like_count")?0:jsonArticle.getInt("like_count"));
									articleListInfo.setRead_count(jsonArticle.isNull("read_count")?0:jsonArticle.getInt("read_count"));
									articleListInfo.setIsLiked(jsonArticle.isNull("has_liked")?false:jsonArticle.getBoolean("has_liked"));
									articleListInfo.setHot_topic(jsonArticle.isNull("hot")?false:jsonArticle.getBoolean("hot"));
									articleListInfo.setAuthor_id(jsonArticle.isNull("author_user_id")?0:jsonArticle.getInt("author_user_id"));
									// A missing kind defaults to 3, not 0.
									articleListInfo.setKind(jsonArticle.isNull("kind")?3:jsonArticle.getInt("kind"));
									articleListInfo.setShare_word(share_word==null?"":share_word);
									articleListInfo.setAuthor_avatar(jsonArticle.isNull("author_avatar_path")?"":jsonArticle.getString("author_avatar_path"));

									// These two flags give the friendship. 0 and 0 means stranger.
									// is_friend_m 1 with is_m_friend 0 means my_fans, and the
									// reverse means my_follows. 1 and 1 means friend. Any other
									// combination leaves friendship unset.
									int myFollow = jsonArticle.isNull("is_m_friend") ? 0 : jsonArticle.getInt("is_m_friend");
									int myFans = jsonArticle.isNull("is_friend_m") ? 0 : jsonArticle.getInt("is_friend_m");
									if(myFollow + myFans == 0){
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.stranger);
									}else if(myFans - myFollow == 1){//粉丝
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_fans);
									}else if(myFans - myFollow == -1){//关注
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.my_follows);
									}else if(myFollow + myFans == 2){//互为关注
										articleListInfo.setFriendship(ArticleTypeInfo.Friendship.friend);
									}
									//关键词列表
									JSONArray arrKeyword = jsonArticle.getJSONArray("keyword_list");
									if(arrKeyword.length() > 0){//设置关键词相关信息
										HashMap<Integer , java.lang.String> keyWordMap = new HashMap<Integer, String>();
										ArrayList<Integer> keyword_ids = new ArrayList<Integer>();
										JSONObject jsonKeyword ;
										for(int n = 0; n <arrKeyword.length(); n++){
											jsonKeyword = arrKeyword.getJSONObject(n);
											int keyword_id = jsonKeyword.isNull("kw_id")? 0 : jsonKeyword.getInt("kw_id");
											keyword_ids.add(n, keyword_id);
											java.lang.String s = (jsonKeyword.isNull("key_word"))?"":jsonKeyword.getString("key_word");
											keyWordMap.put(keyword_id,s);
											articleListInfo.setKeyWord_ids(keyword_ids);
											articleListInfo.setKeyWordMap(keyWordMap);
										}
									}else{
										articleListInfo.setKeyWord_ids(new ArrayList<Integer>());
										articleListInfo.setKeyWordMap(new HashMap<Integer, String>());
									}
									//点赞用户列表
									JSONArray arrLiker=jsonArticle.getJSONArray("liked_user");
									if(arrLiker.length()>0){//有
										HashMap<Integer , java.lang.String> liker = new HashMap<Integer, String>();
										ArrayList<Integer> liker_ids = new ArrayList<Integer>();
										JSONObject jsonLiker;
										for(int j = 0; j < arrLiker.length(); j++){
											jsonLiker = arrLiker.getJSONObject(j);
											int liker_id = jsonLiker.isNull("user_id")?0:jsonLiker.getInt("user_id");
											java.lang.String liker_path = jsonLiker.isNull("avatar_path")?"":jsonLiker.getString("avatar_path");
											liker_ids.add(j,liker_id);
											if(liker_path.length()>0){
												liker.put(liker_id, Base.getRootUrl() + "/app/" + liker_path);
											}else{
												liker.put(liker_id, liker_path);
											}
											articleListInfo.setLiker_ids(liker_ids);
											articleListInfo.setLiker(liker);
										}
									}else{//没有
										articleListInfo.setLiker_ids(new ArrayList<Integer>());
										articleListInfo.setLiker(new HashMap<Integer, String>());
									}
									//====================== 评论列表
									JSONArray jsonArrayComment = new JSONArray(jsonArticle.getString("comment_list"));
									List<CommentsInfo> listComments = new ArrayList<CommentsInfo>();
									CommentsInfo commentsInfo;
									JSONObject jsonComment;
									for(int j=0; j<jsonArrayComment.length(); j++){
										commentsInfo = new CommentsInfo();
										jsonComment = jsonArrayComment.getJSONObject(j);
										commentsInfo.setComment_id(jsonComment.getString("comment_id"));
										commentsInfo.setComments_author(jsonComment.getString("author"));
										commentsInfo.setComments_avatar(jsonComment.getInt("avatar_id"));
										commentsInfo.setAuthor_id(jsonComment.getInt("author_id"));
										commentsInfo.setComments_datetime(jsonComment.getString("datetime"));
										commentsInfo.setComments_content(jsonComment.getString("content"));
										commentsInfo.setGender(jsonComment.getInt("gender"));
										commentsInfo.setRank(jsonComment.getInt("rank"));
										commentsInfo.setTo_id(jsonComment.isNull("to_id") ? 0 : jsonComment.getInt("to_id"));
										commentsInfo.setTo_UserId(jsonComment.isNull("to_user_id") ? 0 : jsonComment.getInt("to_user_id"));
										commentsInfo.setTo_UserName(jsonComment.isNull("to_user_name") ? "" : jsonComment.getString("to_user_name"));
										listComments.add(commentsInfo);
									}
									articleListInfo.setListComments(listComments);
									topicList.add(articleListInfo);
								}
							}else{
								// Marks an empty page with a single status item whose id is 0;
								// onPostExecute treats it as "no more data".
								ArticleListInfo topicInfo = new ArticleListInfo();
								topicInfo.setStatus(jsonObject.isNull("status")?false:jsonObject.getBoolean("status"));
								topicList.add(topicInfo);
							}
						}	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return topicList;
		}

		@Override
		protected void onPostExecute(List<ArticleListInfo> result) {
			if(FansPieTopicActivity.instance!=null){
				// Stops the refresh icon spin on every result, including failures.
				FansPieTopicActivity.instance.setRefreshBtnAnim(false);
			}
			if(topic_title!=null&&topic_title.length()>0&&!isSetTitle){
				home_topic_detail_action_bar_title.setText(topic_title);
				isSetTitle = true;
			}

			// Both pull directions are enabled from the first result on, and message 1 turns auto
			// refresh off.
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			Message message = new Message(); 
			message.what = 1; 
			autoRefreshHandler.sendMessage(message);//关闭自动刷新

			// Nothing usable was received, so a toast is shown. A pull-up also gives back its
			// page: for example, a failed request for page 3 resets the counter to 2, so the next
			// pull-up asks for 3 again.
			if(result.size()==0){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_article_list),Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();//提示失败
				if(mTopicPage!=0&&type==PullToRefreshTypeInfo.PULL_UP) mTopicPage--;
			}else {
				//================================
				if(result.size()==1){
					// An empty-page marker on a later page means there is no more data. On page 0
					// it falls through, and the pull-down branch below turns it into a header-only
					// list.
					if((result.get(0).getStatus()&&result.get(0).getId()==0)&&mTopicPage!=0){//说明没数据了且不是首页
						Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_get_more),Toast.LENGTH_SHORT).show();
						mListView.onRefreshComplete();
						if(type==PullToRefreshTypeInfo.PULL_UP) mTopicPage--;
						return;
					}
					// The error text is parsed as JSON and its "message" is shown before the
					// screen closes. The refresh indicator is ended in every case.
					if(!result.get(0).getStatus()){//取得状态失败：提示错误并关闭页面	
						try {
							String errorMsg = result.get(0).getError();
							if(errorMsg!=null){
								JSONObject jsonError = new JSONObject(errorMsg);
								Toast.makeText(mContext, jsonError.getString("message"), Toast.LENGTH_SHORT).show();
								FansPieTopicActivity.this.finish();
								if(type==PullToRefreshTypeInfo.PULL_UP) mTopicPage--;
							}else{
								if(type==PullToRefreshTypeInfo.PULL_UP) mTopicPage--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							mListView.onRefreshComplete();
						}
						return;
					}
				}

				setIsFavIcon(isFav);

				// For page 0, any empty-page marker is dropped and the header is put first. The
				// adapter then replaces its rows, and the camera button is rewired from the
				// freshly loaded pack fields and slid in.
				if(type==PullToRefreshTypeInfo.PULL_DOWN){//代表首页刷新，去掉多余的 status
					if(result.size()==1&&result.get(0).getStatus()&&result.get(0).getId()==0){//没有文章时只保留页头
						result.clear();
					}
					result.add(0, mArticleInfo);//第一项为话题页头
					mTopicDetailAdapter.addItemFirst(result);
					initDownloadExpBtn();
					home_topic_detail_btn_camera.startAnimation(showCameraAnimation);
				}else if(type==PullToRefreshTypeInfo.PULL_UP){
					// Pull-up results are appended after the rows already shown.
					mTopicDetailAdapter.addItemLast(result);
				}
				mTopicDetailAdapter.notifyDataSetChanged();
				mListView.onRefreshComplete();

				// A successful load hides both the no-network message and the loading image.
				no_net_work_layout.setVisibility(View.GONE);
				loading_img.setVisibility(View.GONE);
			}
		}
	}
}
