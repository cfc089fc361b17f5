/*
 * Answers requests that the Weibo client sends into the app with a fixed webpage message. onCreate
 * creates and registers the share API and hands a restored intent to handleWeiboRequest. That call
 * runs onRequest, which stores the request in mBaseRequest; onCreate then tries to reply and
 * finishes at once. responseSingleMessage replies only when mBaseRequest is set, echoing its
 * transaction and package name in a ProvideMessageForWeiboResponse built around getWebpageObj.
 * onNewIntent routes later intents through the same handleWeiboRequest path.
 */
package com.evlevel.fanspiedemo.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.ProvideMessageForWeiboResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.analytics.MobclickAgent;

public class WBShareResonseActivity extends Activity implements IWeiboHandler.Request{
    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mShareWeiboAPI = null;
    
    /**
     * Last request received through onRequest; it is null until then, and the reply is skipped
     * while it stays null.
     */
    private BaseRequest mBaseRequest = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_share);
		
		 // 创建微博分享接口实例
	    mShareWeiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
	    
	    // 注册第三方应用到微博客户端中
	    mShareWeiboAPI.registerApp();
	
	    // 当 Activity 被重新初始化时（该 Activity 处于后台时，可能会由于内存不足被杀掉了），
	    // 需要调用 {@link IWeiboShareAPI#handleWeiboRequest} 来接收微博客户端发来的请求，
	    // 并调用 {@link IWeiboHandler.Request#onRequest}
	    if (savedInstanceState != null) {
	        mShareWeiboAPI.handleWeiboRequest(getIntent(), this);
	    }
	    
	    // The reply is attempted first and the activity finishes straight after, so it never stays
	    // open past its answer.
	    responseMessage();
	    finish();
	}
	
	/**
     * 响应微博客户端的请求，返回分享消息。
     * @see {@link #responseSingleMessage}
     */
    private void responseMessage() {
        // 检查微博客户端是否支持 API
        if (mShareWeiboAPI.isWeiboAppSupportAPI()) {
            mShareWeiboAPI.getWeiboAppSupportAPI();
            responseSingleMessage();
        } else {
            Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 向微博客户端返回单条（网页）消息。
     */
    private void responseSingleMessage() {
        // 没有收到微博客户端的请求时无法响应
        if (mBaseRequest == null) {
            // Returns without sending when onRequest has not stored a request, as on a first
            // creation, where onCreate does not call handleWeiboRequest.
            return;
        }
        // 1. 初始化微博的分享消息
        // 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化返回给微博的响应
        ProvideMessageForWeiboResponse response = new ProvideMessageForWeiboResponse();
 
        // The transaction and package name are copied from the request so the client can pair this
        // response with the request it sent.
        response.transaction = mBaseRequest.transaction;
        response.reqPackageName = mBaseRequest.packageName;
        response.message = weiboMessage;
        
        // 3. 发送响应消息到微博
        mShareWeiboAPI.sendResponse(response);

    }
    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "ssssss";
        mediaObject.description = "ssssss";
        
        // 设置 Bitmap 类型的缩略图到网页对象里
        Bitmap bmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        mediaObject.setThumbImage(bmp);
        bmp.recycle();
        mediaObject.actionUrl = "http://demo.example";
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }
    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newest intent instead of the one that started the
        // activity.
        setIntent(intent);

        // 微博客户端唤起当前应用时，需要在此处调用该函数来接收微博客户端发来的请求，
        // 并调用 {@link IWeiboHandler.Request#onRequest}
        mShareWeiboAPI.handleWeiboRequest(intent, this);
    }

    /**
     * 接收微客户端博请求的数据。
     * 当微博客户端唤起当前应用并进行分享时，该方法被调用。
     * 
     * @param baseRequest 微博请求数据对象
     * @see {@link IWeiboShareAPI#handleWeiboRequest}
     */
    @Override
    public void onRequest(BaseRequest baseRequest) {
        // A null request is stored as well, and the toast then reports failure instead of success.
        mBaseRequest = baseRequest;
        Toast.makeText(this,
                mBaseRequest != null ? R.string.weibosdk_demo_toast_share_response_args_success : R.string.weibosdk_demo_toast_share_response_args_failed, Toast.LENGTH_LONG).show();
    }

    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
