/*
 * Hosts a topic voting web page in a WebView and lets the user share either the whole topic or a
 * single entry through a social share panel. onCreate reads the topic id, image and title from the
 * intent, sets up the action bar, registers a JavaScript bridge named "topicShare", and calls
 * setWebViewLoad to open the vote page for the current user. Both share paths end in
 * deal_with_game_share. The action bar share item sets topic_share to true, while the page calling
 * showShare sets it to false and supplies the entry id, vote count and image. topic_share then
 * decides, through getUrl, which page and parameters the shared link points to.
 */
package com.evlevel.fanspiedemo.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.task.CheckApplication;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.OptionsMenuFontShadow;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONException;
import org.json.JSONObject;

public class FansPieTopicVoteActivity extends Activity {
	public static FansPieTopicVoteActivity instance = null;
	private WebView webView;
	private SharedPreferences localLoginSP;
	private OptionsMenuFontShadow optionsMenuFontShadow ;
	private ActionBar actionbar;
	private MyApplication myApplication;
	private String uid;
	private String mCookieStr;
	/**
	 * article_id and shareCount are set only by the JavaScript bridge and stay 0 until the page
	 * calls showShare.
	 */
	private int topic_id,article_id,shareCount;
	private static final String web_url = "/home.html";
	private static final String TO_LOGIN = "appsignin";
	/**
	 * Page loaded into the WebView and also used as the link when the whole topic is shared.
	 */
	private static final String GET_TOPIC_VOTE_URL = "/webApp/vote/stick_theme_content.html";
	/**
	 * Page used as the link when a single entry is shared.
	 */
	private static final String GET_TOPIC_VOTE_DETAIL_URL = "/webApp/vote/stick_content.html";
	
	// 首先在您的Activity中添加如下成员变量  
    final UMSocialService mController = UMServiceFactory.getUMSocialService(
    "com.umeng.share");  
    private String vote_title,topic_title,thumb_url;
    private String shareImgPath;
    /**
     * topic_share picks a topic share or an entry share and is set just before each call to
     * deal_with_game_share.
     */
    private boolean toLogin = false,topic_share = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_topic_vote_webview);
		instance = this;
		Bundle bundle = this.getIntent().getExtras(); 
		if(bundle!=null){
			topic_id = bundle.getInt("topic_id");
			// Both fields start from the same extra; the bridge can replace shareImgPath, while
			// thumb_url keeps the topic image for topic shares.
			thumb_url = bundle.getString("topic_image_big");
			shareImgPath = bundle.getString("topic_image_big");
			topic_title = bundle.getString("topic_title");
		}
		optionsMenuFontShadow = new OptionsMenuFontShadow(this);
		actionbar = getActionBar();
		if (actionbar != null) {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setBackgroundDrawable(Base.getActionBarDrawable(this));
			actionbar.setTitle("话题投票");
			optionsMenuFontShadow.setActionBarTitleShadow();
		}
		myApplication=(MyApplication)getApplication();
		localLoginSP = getSharedPreferences("login_info", Context.MODE_PRIVATE);
		CheckApplication ca=new CheckApplication(this);
		 ca.restartApp(myApplication.isNormal());
		   
		webView = (WebView) this.findViewById(R.id.topic_vote_webView);
		// 清除缓存
		webView.clearCache(true);
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// Bridge methods are called off the UI thread, so showShare posts its work to the
		// WebView's thread before touching fields or opening the panel; @JavascriptInterface is
		// what exposes the method to page script.
		webView.addJavascriptInterface(new Object() {
			 @JavascriptInterface
			public void showShare(final int articleID, final int share_Count,
					final String shareImg_Path) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						article_id = articleID;
						shareCount = share_Count;
						shareImgPath = shareImg_Path;
						// Cleared here so that getUrl and deal_with_game_share build the entry
						// link and the vote-count text.
						topic_share = false;
						deal_with_game_share();
					}
				});
			}
		}, "topicShare");
		setWebViewLoad();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		}

		);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				CookieManager cookieManager = CookieManager.getInstance();
				// Keeps the cookie string the WebView holds for the URL of each finished page.
				mCookieStr = cookieManager.getCookie(url);
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenuFontShadow.addOptionsMenuHackerInflaterFactory();
		getMenuInflater().inflate(R.menu.fans_pie_game, menu);
		return true;
	}


    public boolean onOptionsItemSelected(MenuItem item) {
    	 boolean ret = true;
        switch (item.getItemId()) {
        // The Up button first steps back through WebView history and finishes only from the first
        // page.
        case android.R.id.home:
        	if (webView.canGoBack()) {
				webView.goBack();
				break;
			} else {
				finish();
				ret = super.onOptionsItemSelected(item);
				break;
			}
        case R.id.game_share:
        	topic_share = true;
        	deal_with_game_share();
        	break;
        
    	default:
    		ret = super.onOptionsItemSelected(item);
        }
      return ret;
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks WebView history and falls back to normal activity back handling only
		// when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * show share panel for the topic vote
	 */
	private void deal_with_game_share(){
		String url = "";
		// Topic share: the vote page plus getUrl's topic JSON, the topic title after a resource
		// prefix, and the topic image from the intent.
		if(topic_share == true){
			url = Base.getRootUrl() + GET_TOPIC_VOTE_URL+"?value="+Uri.encode(getUrl().toString());
			vote_title = getResources().getString(R.string.fanspie_topic_vote_url)+topic_title;
			shareImgPath = thumb_url;
		}else{
			// Entry share: the detail page plus getUrl's JSON with theme_id and article_id, for
			// example theme 5 and article 9.
			url = Base.getRootUrl() + GET_TOPIC_VOTE_DETAIL_URL+"?value="+Uri.encode(getUrl().toString());
			// A vote count of 0 gives the text without a count; any other count is written into
			// the message.
			if(shareCount == 0){
				vote_title = "我在@元气弹漫画APP 参加了#"+topic_title+"活动，快快帮我投票，么~";
			}else{
				vote_title = "我在@元气弹漫画APP 参加了#"+topic_title+"活动，得了"+shareCount+"票，快快帮我投票，么~";
			}
		}
	    mController.getConfig().removePlatform( SHARE_MEDIA.DOUBAN);
		mController.setShareMedia(new UMImage(FansPieTopicVoteActivity.this, url));
		//自定义平台分享  
		mController.setShareContent(vote_title + "  "+ url + " @元气弹漫画APP ");
		mController.setShareMedia(new UMImage(FansPieTopicVoteActivity.this, shareImgPath));
		
		//设置跳转站点
		mController.setAppWebSite(SHARE_MEDIA.RENREN, url);
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID");
		wxHandler.addToSocialSDK();
		// 微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(vote_title + "  "+ url);
		weixinContent.setTitle("【" + vote_title + "】");
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(new UMImage(FansPieTopicVoteActivity.this, shareImgPath));
		mController.setShareMedia(weixinContent);
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID");
		// setToCircle(true) makes this second handler of the same type serve the circle variant
		// rather than direct chats.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(vote_title + "  "+ url);
		circleMedia.setTitle("【" + vote_title + "】");
		circleMedia.setShareImage(new UMImage(FansPieTopicVoteActivity.this, shareImgPath));
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
		//QQ SSO and Qzone
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
	            "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		// This content body is only the link; the vote text goes only into the title.
		qqShareContent.setShareContent(url);
		qqShareContent.setTitle("【" + vote_title + "】");
		qqShareContent.setShareImage(new UMImage(FansPieTopicVoteActivity.this, shareImgPath));
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID",
	            "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	    QZoneShareContent qZoneShareContent = new QZoneShareContent();
	    
	    qZoneShareContent.setShareContent("【" + vote_title + "】");
	    qZoneShareContent.setTitle("【" + vote_title + "】");
	    qZoneShareContent.setShareImage(new UMImage(FansPieTopicVoteActivity.this, shareImgPath));
	    qZoneShareContent.setTargetUrl(url);
	    mController.setShareMedia(qZoneShareContent);
		// 添加腾讯微博SSO
		TencentWBSsoHandler tencentWBSsoHandler = new TencentWBSsoHandler();
		tencentWBSsoHandler.addToSocialSDK();
		TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
		tencentWbShareContent.setShareContent(vote_title + "  "+ url);
		tencentWbShareContent.setTitle("【" + vote_title + "】");
		tencentWbShareContent.setShareImage(new UMImage(FansPieTopicVoteActivity.this, shareImgPath));
		tencentWbShareContent.setTargetUrl(url);
		mController.setShareMedia(tencentWbShareContent);
		
		//添加短信分享
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		SmsShareContent smsShareContent = new SmsShareContent();
		smsShareContent.setShareImage(new UMImage(FansPieTopicVoteActivity.this, shareImgPath));
		smsShareContent.setShareContent(vote_title+" "+url);
		mController.setShareMedia(smsShareContent);
		
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		
		//根据以上配置打开分享面板
		mController.openShare(this,false);
	}
	/**
	 * Visitors, and logged-in users with no stored uid, are both sent as "unlogin". The page
	 * receives user_type "1", user_id, theme_id and is_app 1 as one URL-encoded JSON value.
	 */
	public void setWebViewLoad() {
		if (myApplication.isVisitor()) {
			uid = "unlogin";
		} else {
			uid = localLoginSP.getString("uid", "unlogin");
		}
		JSONObject strJObject = new JSONObject();
		try {
			strJObject.put("user_type", "1");
			strJObject.put("user_id", uid);
			strJObject.put("theme_id", topic_id);
			strJObject.put("is_app", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webView.clearHistory();
		webView.loadUrl(Base.getRootUrl() + GET_TOPIC_VOTE_URL+"?value="+Uri.encode(strJObject.toString()));
	}
	/**
	 * Returns a JSON string, not a URL; callers URL-encode it into the value parameter. Topic
	 * shares send user_type "2" and is_app 0, and entry shares send theme_id and article_id.
	 */
	private String getUrl(){
		JSONObject strJObject = new JSONObject();
		try {
			if(topic_share==true){
				strJObject.put("user_type", "2");
				strJObject.put("theme_id", topic_id);
				strJObject.put("is_app", 0);
			}else{
				strJObject.put("theme_id", topic_id);
				strJObject.put("article_id", article_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strJObject.toString();
	}
	
	/**
	 * Clears history and reloads the current page 50 ms after the call, on a Handler bound to the
	 * calling thread.
	 */
	public void refreshWebView() {
        new Handler().postDelayed(new Runnable() {

            
            public void run() {
                webView.clearHistory();
                webView.reload();
            }
        }, 50);
    }
	
	/**
	 * Asks before closing: "是" finishes the activity and "否" only dismisses the dialog.
	 */
	private void quit_vote(){                
	    new AlertDialog.Builder(this).setMessage("是否返回首页?").setPositiveButton("是",  new DialogInterface.OnClickListener() {                                     
	          @Override                 
	          public void onClick(DialogInterface dialog, int which) {
	        	  finish();
	          }         
	     }).         setNegativeButton("否",  new DialogInterface.OnClickListener() {                                     
	          @Override                
	          public void onClick(DialogInterface dialog, int which) {                                                 
	          }         
	     }).show();
	}
}
