/*
 * Builds and sends a Weibo share for an article, then reports the Weibo client's answer. onCreate
 * reads the intent extras into the text fields and composes the post text. It then creates and
 * registers the share API and calls sendMessage, which sends through sendMultiMessage only when
 * the client supports the API. sendMultiMessage takes the picture to attach from the view that
 * FansPieTabbedShowActivity.instance returns for the given type. The client's answer reaches
 * onResponse through handleWeiboResponse, called from onNewIntent or from onCreate after a
 * restore; onResponse shows a toast and finishes the activity.
 */
package com.evlevel.fanspiedemo.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.FansPieTabbedShowActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.gif.show.imageviewex.ImageViewNext;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * Share entry for Weibo: builds one multi-message (text plus an optional picture from the current
 * screen), sends it, then closes once the Weibo client returns its result.
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response{
	private String web_url;//网页Url
	private String title;//网页标题
	private String description;//网页描述
	private String content;//文本内容
	
	/**
	 * Chooses in sendMultiMessage which on-screen view supplies the picture: 79, 80 and 81 each
	 * select one FansPieTabbedShowActivity getter, and any other value attaches no picture. getInt
	 * yields 0 when the extra is absent.
	 */
	private int type;
	/**
	 * View the picture is read from; it stays null when type matches no case, so the post is sent
	 * with text only.
	 */
	private ImageView iv;
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_share);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The article link is the root URL plus the gen_html2 path, with the article_id extra
			// as the query value; root R and id 42 give R/app/gen_html2?article_id=42.
			web_url=Base.getRootUrl() + "/app/gen_html2?article_id=" + bundle.getString("article_id");
			title = bundle.getString("title");
			description = bundle.getString("description");
			type = bundle.getInt("type");
			
			// A missing title falls back to a fixed default so the bracketed prefix built below
			// has text.
			if(title==null)
				title ="元气弹发布";
			content = bundle.getString("content");
		}
		if(content==null)
			content = "";
		
		// Post text is the title in 【】, then the link, a space and the caller's content; title T,
		// link U and content C give 【T】U C.
		content ="【"+title+"】"+web_url+" "+content;
		// Keeps at most the first 180 chars: a 250-char text is cut to 180, and a 120-char text
		// passes unchanged.
		content = content.substring(0,content.length()<180?content.length():180);
		//微博微博分享接口实例
	    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
	    //如果未安装微博客户端，设置下载微博对应的回调
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
	        // When no Weibo client is installed, a download listener is registered that only shows
	        // a toast on cancel, and the activity is asked to finish.
	        mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
	            @Override
	            public void onCancel() {
	                Toast.makeText(WBShareActivity.this, 
	                        R.string.weibosdk_demo_cancel_download_weibo, 
	                        Toast.LENGTH_SHORT).show();
	            }
	        });
        	finish();
        }
	    mWeiboShareAPI.registerApp();        // 将应用注册到微博客户端
	    
	    // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
	    // 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
	    // 执行成功，返回 true，并调用 {@link IWeiboHandler.Response#onResponse}；
	    // 失败返回 false，不调用上述回调
	    if (savedInstanceState != null) {
	        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	    }
	    
	    // The request goes out from onCreate itself, so the share screen opens as soon as this
	    // activity starts.
	    sendMessage();
	    SharePopup.instance.progressDialogDismiss();
	    // No request was sent in this case, so no reply can reach onResponse, the other place this
	    // activity finishes; finishing here keeps it from staying open.
	    if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
	        finish();
	    }
	}
	
	/**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see {@link #sendMultiMessage}
     */
    private void sendMessage() {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            sendMultiMessage();
        } else {
            Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Assembles the multi-message: an optional picture from the selected view, then the post text,
     * then a request stamped with the current time as its transaction.
     */
    private void sendMultiMessage() {
    	WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
    	switch (type) {
			case     79: // 内容详情页图片
		        			iv = FansPieTabbedShowActivity.instance.getCurrentNcShowContentImg();
		        			break;
			case     80: // 首页当前图片
	        				iv = FansPieTabbedShowActivity.instance.getCurrentIv();
	        				break;
			case     81: // 当前分享视图
	        				iv = FansPieTabbedShowActivity.instance.getCurrentShareView();
	        				break;
			default:
									break;
    			}
    		if(iv!=null){
    			try {
    					// ImageViewNext is tested first because it supplies its image as raw
    					// bytes, which go straight into imageData without passing through a
    					// Bitmap.
    					if(iv instanceof ImageViewNext){
    												ImageViewNext gifImageView = (ImageViewNext)iv;
    												byte[] b = gifImageView.getImageByte();

    												ImageObject imageObject = new ImageObject();
    												imageObject.imageData = b;
    												weiboMessage.imageObject = imageObject;
    					} else 	if(iv.getDrawable() instanceof TransitionDrawable) {
						    												TransitionDrawable td = (TransitionDrawable) iv
						    														.getDrawable();
						    												if (td.getDrawable(1) != null) {
						    													weiboMessage.imageObject = getImageObj(td
						    															.getDrawable(1));
						    												}
    								} else if(iv.getDrawable() instanceof BitmapDrawable) {
    												// A plain BitmapDrawable hands over its Bitmap
    												// directly.
    												BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();
    												Bitmap thumbBmp = bd.getBitmap();										        		
    												ImageObject io = new ImageObject();
    												io.setImageObject(thumbBmp);
    												weiboMessage.imageObject = io;
    								} else {
    											    // Any other drawable type is replaced by the app's
    											    // share_icon resource, so a selected view still
    											    // yields a picture.
    											    Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
    											    ImageObject io = new ImageObject();
    												io.setImageObject(thumbBmp);
    												weiboMessage.imageObject = io;
    								}
    				} catch(Exception e){
    									e.printStackTrace();
    				}
    		}
        
    	if(content!=null || content=="") {
    			// The text part comes from getTextObj, which reads the content field composed in
    			// onCreate.
    			weiboMessage.textObject = getTextObj();
    		}
        
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }
    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Text longer than 200 chars keeps its first 199 and gets "..." appended, so 250 chars
        // become 202; 200 or fewer pass unchanged.
        if(content.length()>200){
        	textObject.text = content.substring(0, 199)+"...";
        }else{
        	textObject.text = content;
        }
        
        return textObject;
    }
    
    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Drawable drawable) {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap  = ((BitmapDrawable)drawable).getBitmap() ;
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
    

    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        
        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bitmap);
        if(content==null) content = "";
        mediaObject.actionUrl = web_url;
        mediaObject.defaultText = "《" + title + "》" + content;
        return mediaObject;
    }
    
    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果。
     * 
     * @param baseResp 微博响应数据对象
     */
	@Override
	public void onResponse(BaseResponse baseResp) {
		 // errCode 0, 1 and 2 each show their own toast; any other code shows nothing.
		 switch (baseResp.errCode) {
         case 0: // 成功
        	 								// The TCAgent share event is recorded only for a
        	 								// successful share.
        	 								TCAgent.onEvent(this, "EVENT_USER_SHARE", "weibo");
        	 								Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
        	 								break;
         case 1: // 取消
     								Toast.makeText(this, 
     								                   R.string.weibosdk_demo_toast_share_canceled, 
     								                   Toast.LENGTH_LONG).show();
     								break;
         case 2: // 失败
     								Toast.makeText(this, 
     								                   getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, 
     								                   Toast.LENGTH_LONG).show();
     								break;
         default:
     								break;
		 }
		 // Finishing after every code, unknown ones included, closes this activity once the client
		 // has answered.
		 finish();
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so every resume call is matched by a pause
		// call.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
