/*
 * Acts as the app-wide Application object: it holds state that activities share through getters
 * and setters, and it turns push messages into notifications and navigation. onCreate first
 * registers two push handlers. The message handler decides, from the JSON in a message's custom
 * field and the user's saved switches, whether to show a notification, or it stores a new
 * start-page image and text. The click handler reads action_type and calls one of the dealWithPush
 * methods. Each of those calls checkAppRunning to choose between opening the target screen,
 * refreshing a live screen, or starting the welcome screen with startedByPush extras. onCreate
 * then sets up the image loaders and SDKs and stores the static context.
 */
package com.evlevel.fanspiedemo.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.evlevel.fanspiedemo.app.FansPieCollectionShowActivity;
import com.evlevel.fanspiedemo.app.FansPieHomeActivity;
import com.evlevel.fanspiedemo.app.FansPieLoginActivity;
import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonMsgActivity;
import com.evlevel.fanspiedemo.app.FansPiePersonMsgFansActivity;
import com.evlevel.fanspiedemo.app.FansPieSerialShowActivity;
import com.evlevel.fanspiedemo.app.FansPieShowTieTieActivity;
import com.evlevel.fanspiedemo.app.FansPieTTDetailActivity;
import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.FansPieWelcomeActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.ArticleTypeInfo;
import com.evlevel.fanspiedemo.data.CategoryDataInfo;
import com.evlevel.fanspiedemo.data.InteractionInfo;
import com.evlevel.fanspiedemo.data.TagDataInfo;
import com.evlevel.fanspiedemo.data.TopicInfo;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ExpSubData;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data.ImageBean;
import com.gif.show.imageviewex.ImageViewNext;
import com.gif.show.remote.RemoteHelper;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.subscaleview.utils.ImagePipelineConfigFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.TuSdk;

public class MyApplication extends Application {
	
	// 推送消息跳转的常量数据
	private static final int SERIES_UPDATE_PUSH = 1;
	/**
	 * Matched against push_type in the message handler; a value of 2 means a start-page image and
	 * text update rather than a notification to show.
	 */
	private static final int START_PIC_CHANGE_PUSH = 2;
	
	/**
	 * action_type values carried in a push message's custom JSON; the click handler maps each one
	 * to a dealWithPush method.
	 */
	private static final int GO_TO_APP = 0;

	private static final int GO_TO_ARTICLE_SHOW = 1;
	private static final int GO_TO_COLLECTION_SHOW = 2;
	private static final int GO_TO_TOPIC_SHOW = 3;
	private static final int GO_TO_LIKE_SHOW = 4;
	private static final int GO_TO_COMMENT_SHOW = 5;
	private static final int GO_TO_FANS_SHOW = 6;
	private static final int GO_TO_TT_DETAIL = 7;
	private static final int GO_TO_RECOMMEND_DETAIL = 8;
	
	//用户等级4：游客
	private static final int USER_LEVEL_VISITOR_MASK = 0x00000004;
	
	// 检查程序是否在后台运行常量数据
	private static final int APP_PUSH = 0;
	/**
	 * APP_TOP has the same value, 0, as APP_PUSH, so switches on the state from checkAppRunning
	 * use APP_PUSH for that case.
	 */
	private static final int APP_TOP = 0;
	private static final int APP_BASE = 1;
	private static final int APP_NOT_STARTED = 2;
	/**
	 * Compared against the package of the base and top activity of each running task to tell
	 * whether this app is in a task.
	 */
	private static final String MY_PKG_NAME = "com.evlevel.fanspiedemo.app";

	/**
	 * Set in onCreate from getApplicationContext(), so getContext() returns null if it is called
	 * before onCreate has run.
	 */
	private static Context sContext;
	public static final String START_PIC_FILE_NAME = "start_pic";
	public static final String START_NOTICIE_FILE_NAME = "start_notice_pic";
	/**
	 * Filled by setImageBean and reset to null by clearImageBean; it stays null until the first
	 * bean is added.
	 */
	public ArrayList<ImageBean> imageBeans;
	
	private PushAgent mPushAgent;
	
	/**
	 * Set from outside through setCurActivity; dealWithPushToTTDetail reads it to decide whether
	 * the detail screen already in front can be refreshed in place.
	 */
	private Activity curActivity;
	private Bitmap mark = null;
	private Bitmap shareBitmapLarge; //要进行分享的原图
	/**
	 * Wall-clock millis saved by setHomeActivityStopTime; null until then, which turns
	 * isHomeActivityStoppedMoreTime into a no-op.
	 */
	private Long startStopTime;
	
	private boolean isNormal = false;
	private boolean isLogin = false;
	private boolean isFinishedRegister = false;
	private boolean expNew;
	
	private ArrayList<CategoryDataInfo> listCategoryData = new ArrayList<CategoryDataInfo>();
	private ExpSubData expSubData;
	private InteractionInfo interactionInfo;
	public TopicInfo topicInfo;

	/**
	 * Starts at -1, so isVisitor() returns false until setUserLevel is called with 4.
	 */
	private int userLevel = -1;
	private ArrayList<Bitmap> listBitmap = new ArrayList<Bitmap>();
	private HashMap<String, TagDataInfo> mapTagData = new HashMap<String, TagDataInfo>();
	private Bitmap intentBitmap;
	
	/**
	 * Article ids checked by dealWithPushToTTDetail: a logged-out user or visitor who taps a push
	 * for one of these ids is sent home instead of to the detail screen.
	 */
	private ArrayList<Integer> prosecuteListId = new ArrayList<Integer>();
	
	public ArrayList<Integer> getProsecuteListId() {
		return prosecuteListId;
	}

	public void setProsecuteListId(ArrayList<Integer> prosecuteListId) {
		this.prosecuteListId = prosecuteListId;
	}
	
	/**
	 * Keeps the list to at most five ids, oldest first. With 5 entries the size check fails, so
	 * index 0 is dropped before the new id is appended and the size stays 5. With 4 entries the id
	 * is just appended. Duplicates are not filtered, and a null list is replaced with a new list
	 * that holds only this id.
	 */
	public void addProsecuteListId(int article_id) {
		if (prosecuteListId == null) {
			prosecuteListId = new ArrayList<Integer>();
			prosecuteListId.add(article_id);
		} else {
			if (prosecuteListId.size() <= 4) {
				prosecuteListId.add(article_id);
			} else {
				prosecuteListId.remove(0);
				prosecuteListId.add(article_id);
			}
			
		}
	}

	public static Context getContext() {
		return sContext;
	}
	
	public Activity getCurActivity() {
		return curActivity;
	}

	public void setCurActivity(Activity curActivity) {
		this.curActivity = curActivity;
	}
	
	/**
	 * Universal Image Loader setup: a 2 MB LRU memory cache, a 20 MB disk cache with MD5-hashed
	 * file names, threads below normal priority, and LIFO ordering so the most recently requested
	 * images load first. Only one cached size of each image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.discCacheSize(20 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The context argument is not read; the call only raises the thread limit that ImageViewNext
	 * uses, to 100.
	 */
	public static void initImageViewNext(Context context) {
		ImageViewNext.setMaximumNumberOfThreads(100);
	}
	
  /**
   * Push handlers are registered before anything else is set up. Fresco, the image loader, the
   * static context and the SDKs follow. MultiDex is already installed by attachBaseContext, which
   * runs before this method.
   */
  @Override
  public void onCreate() {
      super.onCreate();
      mPushAgent = PushAgent.getInstance(MyApplication.this);
      UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
    	  @Override
    	  public void dealWithCustomAction(Context context, UMessage msg) {
    		  int actionType = -1;
    		  // msg.custom must be a JSON object string. If it is not, JSONException is caught
    		  // below and no screen is opened.
    		  String msgCustom = msg.custom;
        	try {
        		JSONObject jsonObject = new JSONObject(msgCustom);
    			// A missing or null action_type becomes -1, which falls to the default branch and
    			// opens the app.
    			if(jsonObject.isNull("action_type")){
    				actionType = -1;
    			}else{
    				actionType = jsonObject.getInt("action_type");
    			}
    			
    			switch (actionType) {
				case GO_TO_APP:
					dealWithPushToApp(context);
					break;
					
				case GO_TO_ARTICLE_SHOW:
					dealWithPushToArticleShow(jsonObject ,context);
					break;
					
				case GO_TO_COLLECTION_SHOW:
					dealWithPushToCollectionShow(jsonObject ,context);
					break;
					
				case GO_TO_TOPIC_SHOW:
					dealWithPushToTopicShow(jsonObject, context);
					break;
					
				// Likes and new fans both lead to the message center and not to separate screens.
				case GO_TO_LIKE_SHOW:
				case GO_TO_FANS_SHOW:
					dealWithPushToMsgShow(context);
					break;
					
				// Comment, TT-detail and recommend pushes all go to the TT detail handler, which
				// receives the matching constant.
				case GO_TO_COMMENT_SHOW:
					dealWithPushToTTDetail(jsonObject, context,GO_TO_COMMENT_SHOW);
					break;
				
				case GO_TO_TT_DETAIL:
					dealWithPushToTTDetail(jsonObject, context,GO_TO_TT_DETAIL);
					break;
					
				case GO_TO_RECOMMEND_DETAIL:
					dealWithPushToTTDetail(jsonObject, context,GO_TO_RECOMMEND_DETAIL);
					break;
				default:
					dealWithPushToApp(context);
					break;
				}
    			
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
          }
      };
      mPushAgent.setNotificationClickHandler(notificationClickHandler);
      
      UmengMessageHandler messageHandler = new UmengMessageHandler() {
      	  // Decides whether a received message is shown: a notification appears only where
      	  // super.dealWithNotificationMessage is called. Start-page pushes (push_type 2) never
      	  // show one and only update stored start-page data.
      	  @Override
          public void dealWithNotificationMessage(final Context context, UMessage uMessage) {
      		String custom = uMessage.custom;

      	try {
				//从自定义参数中取出push_type判断是哪个类型的通知
				JSONObject jsonObject = new JSONObject(custom);
				int actionType = -1;
				int pushType = -1;
				// Empty strings stand for absent start_image and start_text. An empty image URL
				// skips the download but is still written to preferences below.
				String imageUrl = "";
				String text = "";
				//通知跳转类型
				if(jsonObject.isNull("action_type")){
					actionType = -1;
				}else{
					actionType = jsonObject.getInt("action_type");
				}
				//通知类型
				if(jsonObject.isNull("push_type")){
					pushType = -1;
				}else{
					pushType = jsonObject.getInt("push_type");
				}
				//push类型为2时的启动页图片地址
				if(jsonObject.isNull("start_image")){
					imageUrl = "";
				}else{
					imageUrl = jsonObject.getString("start_image");
				}
				//push类型为2时的启动页文案
				if(jsonObject.isNull("start_text")){
					text = "";
				}else{
					text = jsonObject.getString("start_text");
				}
      			
      			// Every push switch defaults to true, so notifications show until the user turns a
      			// switch off in app_settings.
      			SharedPreferences localAppSettingsSharedPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
				Boolean isAppPushOpen = localAppSettingsSharedPreferences.getBoolean("app_push_open", true);
				Boolean isNewCommentPushOpen = localAppSettingsSharedPreferences.getBoolean("new_comment_push_open", true);
				Boolean isDiyLikePushOpen = localAppSettingsSharedPreferences.getBoolean("new_liker_push_open", true);
				Boolean isNewFansPushOpen = localAppSettingsSharedPreferences.getBoolean("new_fans_push_open", true);
				//根据类型调用相应的处理
				switch (pushType) {
					//核心数据消息推送类型
					case 0:
						// push_type 0: each action type is gated by its own switch. Comment and
						// TT-detail share the new-comment switch, and any other action uses the
						// general app_push_open switch.
						switch (actionType) {
							case GO_TO_LIKE_SHOW:
								if(isDiyLikePushOpen){
									super.dealWithNotificationMessage(context, uMessage);
								}
								break;
							case GO_TO_COMMENT_SHOW:
							case GO_TO_TT_DETAIL:
								if(isNewCommentPushOpen){
									super.dealWithNotificationMessage(context, uMessage);
								}
								break;
							case GO_TO_FANS_SHOW:
								if(isNewFansPushOpen){
									super.dealWithNotificationMessage(context, uMessage);
								}
								break;
								
							default:
								if(isAppPushOpen){
									super.dealWithNotificationMessage(context, uMessage);
								}else{
									// The log message is kept as escaped Unicode text; it records
									// that a notification was dropped because the general push
									// switch is off.
									Log.d("umeng push", "app push\u5173\u95ed\uff0c\u901a\u77e5\u88ab\u62e6\u622a");
								}
								break;
						}
						break;
						
					//启动页图片推送类型
					case START_PIC_CHANGE_PUSH:
						FileOutputStream out;
						//下载启动页图片文件
						if(!imageUrl.equals("")){
							// Runs on whatever thread the push SDK uses to call this handler. The
							// outer IOException catch means a failed download skips both the file
							// write and the preference update.
							byte[] startPicByteArr = RemoteHelper.download(imageUrl);
							try{
								// MODE_PRIVATE replaces any earlier start_pic file. A write
								// failure is only logged, and the text and URL are still saved
								// below.
								out = MyApplication.this.openFileOutput(START_PIC_FILE_NAME, Context.MODE_PRIVATE);
								out.write(startPicByteArr);
								out.close();
     				         } catch (Exception e) {
     				        	 Log.d("umeng push", "Error writing to file!");
     				         }
						}
						//启动页文案和图片地址存放在dynamic_start_page中
						SharedPreferences sharedPreferences = MyApplication.this.getApplicationContext().getSharedPreferences("dynamic_start_page", Context.MODE_PRIVATE);
						// apply() writes asynchronously, so a reader that runs right after this
						// may still see the old text and URL.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("text",text);
						editor.putString("image_url",imageUrl);
						editor.apply();

						break;
						
					// Any other push_type, including a missing one (-1), produces no notification
					// at all.
					default:
						break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

          }
      };
      mPushAgent.setMessageHandler(messageHandler);
    
      // Fresco needs to be initialized before any Drawee view is inflated, so it runs here during
      // application start-up.
      Fresco.initialize(MyApplication.this, ImagePipelineConfigFactory.getImagePipelineConfig(this));
      sContext = getApplicationContext();

      // 设置缓存图片
      initImageLoader(getApplicationContext());

      // 设置图片加载的最大线程数
      initImageViewNext(getApplicationContext());
		/**
		 * 开启调试日志
		 */
		TuSdk.enableDebugLog(true);
		// TuSdk is initialized with debug logging already enabled by the previous call.
		TuSdk.init(getApplicationContext(), "YOUR_TUSDK_APP_KEY" );
		//注册app调用MM
		BQMM.getInstance().initConfig(this, "YOUR_BQMM_APP_ID", "YOUR_BQMM_APP_SECRET");
  }
  
	/**
	 * Decodes the watermark drawable on first use and caches it. Later calls return the same
	 * Bitmap, so callers should not recycle it.
	 */
	public Bitmap getMark() {
		if(mark == null) {
			mark = BitmapFactory.decodeResource(this.getResources(), R.drawable.water_mark);
		}
		return mark;

	}

	public ArrayList<Bitmap> getListBitmap() {
		return listBitmap;
	}
	
	/**
	 * Removes by index, not by object. A position outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void removeBitmap(int position) {
		listBitmap.remove(position);
	}

	public Bitmap getShareBitmapLarge() {
		return shareBitmapLarge;
	}

	/**
	 * Stores an immutable RGB_565 copy (2 bytes per pixel, no alpha) rather than the caller's
	 * bitmap, so the caller may recycle its own bitmap afterwards. Passing null clears the stored
	 * copy.
	 */
	public void setShareBitmapLarge(Bitmap bitmap) {
		if(bitmap != null) {
			shareBitmapLarge = bitmap.copy(Bitmap.Config.RGB_565, false);
		} else {
			shareBitmapLarge = null;
		}
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * Despite the method name, this returns the map of tag data keyed by string, and the live map
	 * itself, so changes the caller makes are seen by every other user.
	 */
	public HashMap<String, TagDataInfo> getListTagData() {
		return mapTagData;
	}

	public void setListTagData(HashMap<String, TagDataInfo> mapData) {
		this.mapTagData = mapData;
	}

	public ArrayList<CategoryDataInfo> getListCategoryData() {
		return listCategoryData;
	}

	public void setListCategoryData(ArrayList<CategoryDataInfo> listCategoryData) {
		this.listCategoryData = listCategoryData;
	}
	
	public boolean isFinishedRegister() {
		return isFinishedRegister;
	}

	public void setFinishedRegister(boolean isFinishedRegister) {
		this.isFinishedRegister = isFinishedRegister;
	}

	/**
	 * 功能：获取手机是否已登录的状态变量
	 */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * 功能：设置手机登录的状态变量
	 * @param isLogin
	 */
	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * 推送合集显示页
	 */
	private void dealWithPushToCollectionShow(JSONObject jsonObject, Context context) {
		// A missing collection_id becomes 0. If the app is not running, the welcome screen gets
		// the id plus the startedByPush and collectionShow flags; otherwise the collection screen
		// opens directly.
		try {
			int collection_id;
			if(jsonObject.isNull("collection_id")){
				collection_id = 0;
			}else{
				collection_id = jsonObject.getInt("collection_id");
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt ("data_from", 2);
			bundle.putInt("collection_id", collection_id);
			Intent intent = new Intent();
			
			int appState = checkAppRunning(context);
			switch (appState) {
				case APP_PUSH:
				case APP_BASE:
					intent.setClass(MyApplication.this, FansPieCollectionShowActivity.class);
					break;
					
				case APP_NOT_STARTED:
					bundle.putBoolean("startedByPush", true);
					bundle.putBoolean("collectionShow", true);
					intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
					break;
	
				default:
					break;
			}
			// NEW_TASK is needed because the activity is started from the application context and
			// not from an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到应用主页
	 */
	private void dealWithPushToApp(Context context) {
		// checkAppRunning returns only one of three states, so an intent with no target class, as
		// in the default branch, is not started here.
		Intent intent = new Intent();
		int appState = checkAppRunning(context);
		switch (appState) {
			case APP_NOT_STARTED:
				intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case APP_BASE:
			case APP_PUSH:
				intent.setClass(MyApplication.this, FansPieHomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
	
			default:
				break;
		}
		startActivity(intent);
	}
	
	/**
	 * 跳转到文章显示页
	 */
	private void dealWithPushToArticleShow(JSONObject jsonObject, Context context) {
		// -1 is kept for a missing id or type. An unreadable field is logged, and the lists are
		// still built with whatever values were read.
		int articleID = -1, type = -1;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ArrayList<Integer> idList = new ArrayList<Integer>();//文章id数组
		ArrayList<Integer> typeList = new ArrayList<Integer>();//文章type数组
		ArrayList<String> titleList = new ArrayList<String>();//文章title数组
		
		try {
			if(jsonObject.isNull("article_id")){
				articleID = -1;
			}else{
				articleID = jsonObject.getInt("article_id");
			}
			if(jsonObject.isNull("article_type")){
				type = -1;
			}else{
				type = jsonObject.getInt("article_type");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The show screens take parallel lists and a start position; here each list has one entry
		// at position 0, and the title list stays empty.
		bundle.putInt("position", 0);
		idList.add(articleID);
		typeList.add(type);
		bundle.putIntegerArrayList("id_list", idList);
		bundle.putIntegerArrayList("type_list", typeList);
		bundle.putStringArrayList("title_list", titleList);
		
		int appState = checkAppRunning(context);
		switch (appState) {
			case APP_PUSH:
			case APP_BASE:
				// Only column, talk, text-and-photo and serial types pick a screen. Any other type
				// leaves the intent without a component, so nothing starts.
				if (type == ArticleTypeInfo.columnArticle 
						|| type == ArticleTypeInfo.ncTalk
						|| type == ArticleTypeInfo.textAndPhoto) {
					intent.setClass(MyApplication.this, FansPieTabbedShowActivity.class);
				} else if (type == ArticleTypeInfo.serial) {//连载文章
					Log.d("umeng push", "\u8fde\u8f7d\u6587\u7ae0\u663e\u793a");
					bundle.putInt("article_id", articleID);
					intent.setClass(MyApplication.this, FansPieSerialShowActivity.class);
				} 
				break;
			// When the app is not running, the welcome screen receives the same lists plus
			// startedByPush, but article_id is set only for serial articles.
			case APP_NOT_STARTED:
				bundle.putBoolean("startedByPush", true);
				intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
				break;

			default:
				break;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		// Needed because some article types leave no target class on the intent.
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * 跳转到主题显示页
	 */
	private void dealWithPushToTopicShow(JSONObject jsonObject, Context context) {
		try {
			int topic_id;
			// The topic id is read from the article_id key of the push JSON; 0 is used if it is
			// absent.
			if(jsonObject.isNull("article_id")){
				topic_id = 0;
			}else{
				topic_id = jsonObject.getInt("article_id");
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt ("topic_id", topic_id);
			Intent intent = new Intent();
			
			int appState = checkAppRunning(context);
			switch (appState) {
				case APP_PUSH:
				case APP_BASE:
					intent.setClass(MyApplication.this, FansPieNewTopicActivity.class);
					break;
					
				case APP_NOT_STARTED:
					bundle.putBoolean("startedByPush", true);
					bundle.putBoolean("topicShow", true);
					// topic_id was already put into the bundle; the welcome screen also gets
					// startedByPush and topicShow so it can go on to the topic after start-up.
					bundle.putInt("topic_id", topic_id);
					intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
					break;
	
				default:
					break;
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 推送喜欢显示页
	 */
	private void dealWithPushToLikeShow(JSONObject jsonObject, Context context) {
		try {
			int article_id;
			ArrayList<Integer> mListArticleId = new ArrayList<Integer>();
			ArrayList<Integer> mListCategories = new ArrayList<Integer>();
			
			if(jsonObject.isNull("article_id")){
				article_id = 0;
			}else{
				article_id = jsonObject.getInt("article_id");
			}
			
			// Only ids greater than 0 open anything; a missing or non-positive id leaves the
			// method without any navigation.
			if (article_id > 0) {
				mListArticleId.add(article_id);
				mListCategories.add(12);
				Bundle bundle = new Bundle();
				
				Intent intent = new Intent();
				
				int appState = checkAppRunning(context);
				switch (appState) {
					case APP_PUSH:
					case APP_BASE:
						// If the TieTie show screen is alive, it is refreshed in place instead of
						// opening the detail screen.
						if (FansPieShowTieTieActivity.instance == null) {
							intent.setClass(MyApplication.this, FansPieTTDetailActivity.class);
						} else {
							FansPieShowTieTieActivity.instance.refreshFragment(bundle);
						}
						break;
						
					case APP_NOT_STARTED:
						bundle.putBoolean("startedByPush", true);
						bundle.putBoolean("diyDetailShow", true);
						bundle.putInt("article_id", article_id);
						intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
						break;
		
					default:
						break;
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 推送新的粉丝显示页
	 */
	private void dealWithPushToNewFansShow(Context context) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		int appState = checkAppRunning(context);
		switch (appState) {
			case APP_PUSH:
			case APP_BASE:
				// If the fans screen is alive, its list is refreshed in place instead of starting
				// a new copy.
				if (FansPiePersonMsgFansActivity.instance == null) {
					intent.setClass(MyApplication.this, FansPiePersonMsgFansActivity.class);
				} else {
					FansPiePersonMsgFansActivity.instance.refreshListView();
				}
				break;
				
			case APP_NOT_STARTED:
				bundle.putBoolean("startedByPush", true);
				bundle.putBoolean("msgCenterShow", true);
				intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
				break;

			default:
				break;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 推送TT详情页
	 */
	private void dealWithPushToTTDetail(JSONObject jsonObject, Context context,int goToType) {
		// goToType is not read in this body, so comment, TT-detail and recommend pushes all take
		// the same path.
		try {
			int article_id;
			boolean isProsecute = false;
			
			if(jsonObject.isNull("article_id")){
				article_id = 0;
			}else{
				article_id = jsonObject.getInt("article_id");
			}
			
			// Only logged-out users and visitors are checked against the reported-id list. For
			// example, if the list is [11, 12, 13], a visitor taps a push for article 12, and the
			// app is running, the result is the home screen.
			if (!isLogin() || isVisitor()) {
				if (getProsecuteListId() != null ) {
					for (int i = 0; i < getProsecuteListId().size(); i++) {
						if (getProsecuteListId().get(i) == article_id) {
							isProsecute = true;
							break;
						}
					}
				}
			}
			int appState = checkAppRunning(context);
			// A cold start ignores the reported-id check and always goes through the welcome
			// screen with the article id.
			if(appState==APP_NOT_STARTED)
			{
				isProsecute=false;
			}
			if (isProsecute) {
				dealWithPushToApp(context);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("article_id", article_id);
				Intent intent = new Intent();
				
				switch (appState) {
					case APP_PUSH:
					case APP_BASE:
						if (FansPieTTDetailActivity.instance == null) {
							intent.setClass(MyApplication.this, FansPieTTDetailActivity.class);
						} else if (getCurActivity() != null && getCurActivity().getClass().isInstance(FansPieTTDetailActivity.instance)) {
							FansPieTTDetailActivity.instance.refreshListView(bundle);
						} else {
							intent.setClass(MyApplication.this, FansPieTTDetailActivity.class);
						}
						break;
						
					case APP_NOT_STARTED:
						bundle.putBoolean("startedByPush", true);
						bundle.putBoolean("ttDetailShow", true);
						bundle.putInt("article_id", article_id);
						intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
						break;
		
					default:
						break;
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				if (intent.getComponent() != null) {
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 推送消息中心显示页
	 */
	private void dealWithPushToMsgShow(Context context) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		int appState = checkAppRunning(context);
		switch (appState) {
			case APP_PUSH:
			case APP_BASE:
				// Message-center access needs a real login; logged-out users and visitors get the
				// login screen, unless the message screen is already alive, in which case it is
				// refreshed.
				if(isLogin()&& !isVisitor()){
					if (FansPiePersonMsgActivity.instance == null) {
						intent.setClass(MyApplication.this, FansPiePersonMsgActivity.class);
					} else {
						FansPiePersonMsgActivity.instance.refreshListView();
					}
				}
				else{
					if (FansPiePersonMsgActivity.instance == null) {
						intent.setClass(MyApplication.this, FansPieLoginActivity.class);
					} else {
						FansPiePersonMsgActivity.instance.refreshListView();
					}
				}
				break;
				
			case APP_NOT_STARTED:
				bundle.putBoolean("startedByPush", true);
				bundle.putBoolean("msgCenterShow", true);
				intent.setClass(MyApplication.this, FansPieWelcomeActivity.class);
				break;

			default:
				break;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		if (intent.getComponent() != null) {
			startActivity(intent);
		}
	}
	
  /**
   * Scans up to 100 running tasks in the order ActivityManager returns them, and the first task
   * that involves this package decides the result: APP_BASE if the app's activity is the task's
   * root, APP_PUSH if it is only on top. APP_NOT_STARTED is returned when no task matches.
   */
  private int checkAppRunning(Context context) {
	  ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	  List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(100);
	  for (ActivityManager.RunningTaskInfo info : list) {
		  // The base check comes first, so a task whose root and top both belong to this app is
		  // reported as APP_BASE.
		  if (info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
			  return APP_BASE;
		  }
		  if (info.topActivity.getPackageName().equals(MY_PKG_NAME)) {
			  return APP_PUSH;
		  }
	  }
	  return APP_NOT_STARTED;
  }

	public boolean isNormal() {
		return isNormal;
	}

	public void setNormal(boolean isNormal) {
		this.isNormal = isNormal;
	}

	public boolean isVisitor() {
  	// Exact comparison: only a level of exactly 4 counts as a visitor, and the default of -1 does
  	// not.
  	return (userLevel == USER_LEVEL_VISITOR_MASK);
  }

  public void setHomeActivityStopTime(){

  	// Records when the home screen stopped; isHomeActivityStoppedMoreTime later measures the gap
  	// from this value.
  	startStopTime = System.currentTimeMillis();
  }
  public void isHomeActivityStoppedMoreTime(Context context){
  	if(startStopTime!=null){
		  Long endStopTime = System.currentTimeMillis();
		  // The limit is 60*60*1000 = 3,600,000 ms, one hour. For example, a stop at t and a check
		  // at t plus 3,600,001 ms restarts the app through CheckApplication with false.
		  if(endStopTime-startStopTime>60*60*1000){
			  CheckApplication checkApplication = new CheckApplication(context);
			  checkApplication.restartApp(false);
		  }
	  }
  }
  public Bitmap getIntentBitmap() {
		return intentBitmap;
  	}

	public void setIntentBitmap(Bitmap intentBitmap) {
		this.intentBitmap = intentBitmap;
  	}
	
	public void recycleIntentBitmap() {
		// recycle() frees the pixel memory but the field keeps the reference, so getIntentBitmap
		// returns the recycled bitmap until a new one is set.
		if (intentBitmap != null) {
			this.intentBitmap.recycle();
		}
	}

	/**
	 * 功能：设置是否是实验室新建文章
	 * @param expNew
	 */
	public void setExpNew(boolean expNew) {
		this.expNew = expNew;
	}

	/**
	 * 	功能：返回是否是实验室新建文章的值
	 */
	public boolean isExpNew() {
		return expNew;
	}

	/**
	 * 	功能：设置保存的实验室文章片段数据
	 */
	public void setExpSubData(ExpSubData subData) {
		expSubData = subData;
	}

	/**
	 * 	功能：获取保存的实验室文章片段数据
	 */
	public ExpSubData getExpSubData() {
		return expSubData;
	}

	/**
	 * 	功能：设置保存的InteractionInfo数据
	 */
	public void setInteractionInfo(InteractionInfo info) {
		this.interactionInfo = info;
	}

	/**
	 * 	功能：获取保存的InteractionInfo数据
	 */
	public InteractionInfo getInteractionInfo() {
		return interactionInfo;
	}

	/**
	 * 功能：保存TopicInfo对象
	 * @param topic
	 */
	public void setTopicInfo(TopicInfo topic) {
		// The field ends up holding the argument in every case, including null; the object created
		// first is replaced at once.
		if (topicInfo == null)
			topicInfo = new TopicInfo();
		topicInfo = topic;
	}

	/**
	 * 功能：获取TopicInfo对象
	 * @return TopicInfo
	 */
	public TopicInfo getTopicInfo() {
		return topicInfo;
	}

	/**
	 * 功能：清空可复用TopicInfo缓存数据对象
	 */
	public void clearTopicInfo() {
		if (topicInfo != null)
			topicInfo = null;
	}

	/**
	 * 功能：保存ImageBean对象，单张图片
	 */
	public void setImageBean(ImageBean bean) {
		// Appends to the list instead of replacing it, so each call adds one more image until
		// clearImageBean resets the list to null.
		if (imageBeans == null)
			imageBeans = new ArrayList<>();
		imageBeans.add(bean);
	}

	/**
	 * 功能：获取ImageBean对象集合
	 * @return List<ImageBean>
	 */
	public ArrayList<ImageBean> getImageBean() {
		return imageBeans;
	}

	/**
	 * 功能：清空可复用缓存图片数据对象集合
	 */
	public void clearImageBean() {
		if (imageBeans != null)
			imageBeans = null;
	}

	public String getUmengToken() {
		// Returns the push registration id that the Umeng SDK keeps for this device.
		return UmengRegistrar.getRegistrationId(MyApplication.this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can load when onCreate and the SDK set-up run.
		MultiDex.install(this);
	}
}
