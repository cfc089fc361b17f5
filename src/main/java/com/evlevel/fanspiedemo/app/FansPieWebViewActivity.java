/*
 * Shows a web page passed in through the launching Intent's extras (title, URL, description and
 * image URL) in a WebView, under an action bar with back and share buttons. init reads the extras
 * and wires the buttons. When a connection is found and the URL is non-empty, it starts the page
 * load and, if an image URL was given, a background download of the share image into mShareBitmap.
 * The share button opens a two-choice dialog whose index goes to postShare, which builds WeChat
 * friend or moments content from the same fields and posts it through the shared mController.
 * mShareBitmap is shared by the download, the share paths and teardown, where it is recycled.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.task.DownShareImageTask;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.ShowMoreDialog;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class FansPieWebViewActivity extends Activity{

    private RelativeLayout common_h5_actionbar,common_h5_actionbar_back_btn,common_h5_actionbar_share_btn;
    private RelativeLayout common_h5_loading_layout;
    private TextView common_h5_actionbar_title,common_h5_no_network_tips;

    private WebView webView;

    private String mTitle = "",mUrl = "",mDesc = "",mImageUrl = "";
    private ShowMoreDialog mMoreDialog;

    /**
     * Filled either by the background download in initBitmap or, on a share made without it, by
     * the decoded launcher icon. It is recycled in finish and onDestroy.
     */
    private Bitmap mShareBitmap;

    /**
     * One social service instance for the whole screen. postShare sets the media on it right
     * before each post, so the content set last is what gets sent.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Both callbacks are empty, so share start and result are not reported to the user.
     */
    private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_web_view);
        init();
    }

    private void init(){
        // getExtras returns null when nothing was put in the Intent; all four fields then keep
        // their empty defaults, and init takes the toast-and-finish path if connected.
        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null){
            mTitle = mBundle.getString("h5_title","");
            mUrl = mBundle.getString("h5_url","");
            mDesc = mBundle.getString("h5_desc","");
            mImageUrl = mBundle.getString("h5_imgUrl","");
        }

        common_h5_actionbar = (RelativeLayout) findViewById(R.id.action_bar);
        common_h5_actionbar_back_btn = (RelativeLayout) findViewById(R.id.common_h5_actionbar_back_btn);
        common_h5_actionbar_title = (TextView) findViewById(R.id.common_h5_actionbar_title);
        common_h5_actionbar_share_btn = (RelativeLayout) findViewById(R.id.common_h5_actionbar_share_btn);

        webView = (WebView) findViewById(R.id.common_h5_webView);
        common_h5_no_network_tips = (TextView) findViewById(R.id.common_h5_no_network_tips);
        common_h5_loading_layout = (RelativeLayout) findViewById(R.id.common_h5_loading_layout);

        findViewById(R.id.action_bar).setBackgroundDrawable(Base.getActionBarDrawable(FansPieWebViewActivity.this));

        // Registers the WeChat handlers before any share can be posted from the dialog below.
        initSocialSDK();

        mMoreDialog = new ShowMoreDialog(this, new String[]{"分享给微信好友","分享到微信朋友圈"});

        common_h5_actionbar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansPieWebViewActivity.this.finish();
            }
        });

        common_h5_actionbar_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every tap, replacing the previous one. Choices
                // other than 0 or 1 do nothing.
                mMoreDialog.setClickListener(new ShowMoreDialog.ClickListener() {
                    @Override
                    public void buttonEvent(int choice) {
                        if(choice == 0){
                            // send to wechat friends
                            postShare(choice);
                        }else if (choice == 1){
                            // send to wechat moments
                            postShare(choice);
                        }
                    }
                });
                mMoreDialog.showDialog();
            }
        });

        // Three outcomes. With no connection, the tips text replaces the WebView and the loading
        // layer. When connected with an empty URL, a toast shows and the screen closes. Otherwise
        // the page loads, and the share image is fetched only when an image URL exists.
        if(Helper.checkConnection(this)){
            if(mUrl.length() > 0){
                setWebViewLoad();
                if(mImageUrl.length() > 0){
                    initBitmap();
                }
            }else {
                Toast.makeText(this,"载入失败！请稍后尝试",Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }else {
            webView.setVisibility(View.GONE);
            common_h5_loading_layout.setVisibility(View.GONE);
            common_h5_no_network_tips.setVisibility(View.VISIBLE);
        }
    }

    private void initSocialSDK(){
        //设置微信AppId，参数2为微信后台申请得到的AppID
        UMWXHandler wxHandler = new UMWXHandler(FansPieWebViewActivity.this,"YOUR_WEIXIN_APP_ID");
        wxHandler.addToSocialSDK();

        //朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(FansPieWebViewActivity.this,"YOUR_WEIXIN_APP_ID");
        // The second handler differs from the first only by setToCircle, which routes it to
        // moments rather than friend chats.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    private void setWebViewLoad(){
        // Cache and history are cleared so each load starts fresh and the canGoBack checks only
        // see pages from this load.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if(!mUrl.startsWith("http")){
            mUrl = "http://" + mUrl;
        }
        webView.loadUrl(mUrl);
        // With a WebViewClient set, links open inside this WebView instead of an outside app.
        // onPageFinished hides the loading overlay, which otherwise stays visible.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                common_h5_loading_layout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a Back key-down with page history is consumed here. Returning false lets
                // the event continue to the activity's onKeyDown.
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if(webView.canGoBack()){
                        webView.goBack();
                        result = true;
                    }
                }
                return result;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed as a VIEW intent for the URL to whatever app the system
                // resolves for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Failures are ignored, leaving mShareBitmap null so postShare falls back to the launcher
     * icon.
     */
    private void initBitmap(){
        DownShareImageTask downShareImageTask = new DownShareImageTask(mImageUrl);
        downShareImageTask.setOnResponseListener(new DownShareImageTask.OnResponseListener() {
            @Override
            public void OnResponse(boolean response, Bitmap image) {
                if(response){
                    mShareBitmap = image;
                }
            }

            @Override
            public void OnError(boolean errorMsg) {
            }
        });
        downShareImageTask.execute();
    }

    /**
     * mShareType is the dialog index: 0 posts to WeChat friends, 1 posts to moments.
     */
    private void postShare(int mShareType){
        switch (mShareType){
            case 0:
                WeiXinShareContent weixinContent = new WeiXinShareContent();
                //设置分享文字
                weixinContent.setShareContent(mDesc);
                //设置title
                weixinContent.setTitle(mTitle);
                //设置分享内容跳转URL
                if(mUrl != null && !mUrl.isEmpty()){
                    weixinContent.setTargetUrl(mUrl);
                }

                // Without a downloaded image, the launcher icon is decoded and kept in
                // mShareBitmap, and the share text becomes the URL instead of the description.
                // Because the icon stays stored, later shares take the first branch and send mDesc
                // again.
                if(mShareBitmap != null){
                    weixinContent.setShareImage(new UMImage(FansPieWebViewActivity.this, mShareBitmap));
                }else{
                    mShareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    weixinContent.setShareImage(new UMImage(FansPieWebViewActivity.this, mShareBitmap));
                    weixinContent.setShareContent(mUrl);
                }
                mController.setShareMedia(weixinContent);
                mController.postShare(FansPieWebViewActivity.this, SHARE_MEDIA.WEIXIN, snsPostListener);
                break;
            case 1:
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(mDesc);
                circleMedia.setTitle(mTitle);

                if(mShareBitmap != null){
                    circleMedia.setShareImage(new UMImage(FansPieWebViewActivity.this, mShareBitmap));
                }else{
                    mShareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    circleMedia.setShareImage(new UMImage(FansPieWebViewActivity.this, mShareBitmap));
                    circleMedia.setShareContent(mUrl);
                }

                // Unlike the friends case, the target URL is set without an emptiness check.
                circleMedia.setTargetUrl(mUrl);
                mController.setShareMedia(circleMedia);
                mController.postShare(FansPieWebViewActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, snsPostListener);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, and either steps through the page history or closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack())
                webView.goBack();
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Recycling after super.finish frees the bitmap pixels as the screen closes. The
        // isRecycled check lets onDestroy repeat the same step without recycling twice.
        super.finish();
        if(mShareBitmap != null){
            if(!mShareBitmap.isRecycled()){
                mShareBitmap.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mShareBitmap != null){
            if(!mShareBitmap.isRecycled()){
                mShareBitmap.recycle();
            }
        }
    }

    @Deprecated
    private void reloadWebView(){
        // Shows the loading overlay again, then repeats the full load, including clearing cache
        // and history and re-adding the http prefix check.
        common_h5_loading_layout.setVisibility(View.VISIBLE);
        setWebViewLoad();
    }

    @Deprecated
    private void setRefreshBtnAnim(boolean mIsRot){
        // true restarts the rotation animation on the share button with a linear interpolator for
        // constant speed; false just clears any running animation.
        if(mIsRot){
            common_h5_actionbar_share_btn.clearAnimation();
            Animation circleAnim = AnimationUtils.loadAnimation(this, R.anim.cicle_anim);
            LinearInterpolator lin = new LinearInterpolator();
            circleAnim.setInterpolator(lin);
            common_h5_actionbar_share_btn.startAnimation(circleAnim);
        }else{
            common_h5_actionbar_share_btn.clearAnimation();
        }
    }
}
