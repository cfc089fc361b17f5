/*
 * Opens a game page in a WebView and handles APK downloads that the page starts. init reads the
 * source flag and game URL from the extras and colors the action bar according to the source. It
 * then loads the page, shows a failure toast and closes when no URL is given, or shows a
 * no-network message when offline. setWebViewLoad configures the WebView and hides the loading
 * overlay when the page finishes. It also installs a download listener that queues files with the
 * system DownloadManager. The listener allows at most one download every ten seconds, using
 * firstClickTime as shared state.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.data.FromActivityInfo;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DateUtil;
import com.evlevel.fanspiedemo.util.Helper;

public class FansPieManACGGameActivity extends Activity
{
    /**
     * Time of the last accepted download click, in milliseconds; the listener compares each new
     * click against it.
     */
    private Long firstClickTime;
    private int fromActivity;
    private String gameUrl;
    private WebView webView;
    private TextView manacg_game_title;
    private RelativeLayout manacg_game_back_btn;
    private RelativeLayout manacg_game_action_bar;
    private TextView manacg_game_no_network_tips;
    private RelativeLayout manacg_game_loading_layout;
    private ImageView manacg_game_back_btn_img_black;
    private ImageView manacg_game_back_btn_img_red;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_man_acggame);
        this.init();
    }

    private void init(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            // Without extras both fields keep their defaults: fromActivity is 0 and gameUrl is
            // null. The empty-URL check in init covers both null and "".
            fromActivity = bundle.getInt("from_activity",FromActivityInfo.NONE_FLAG);
            gameUrl = bundle.getString("game_url","");
        }
        // Starts ten seconds in the past, so the throttle window has already elapsed by the first
        // download click.
        firstClickTime = System.currentTimeMillis() - 10000;
        manacg_game_action_bar = (RelativeLayout) findViewById(R.id.manacg_game_action_bar);
        manacg_game_title = (TextView) findViewById(R.id.manacg_game_title);
        manacg_game_back_btn = (RelativeLayout) findViewById(R.id.manacg_game_back_btn);
        manacg_game_back_btn_img_black = (ImageView) findViewById(R.id.manacg_game_back_btn_img_black);
        manacg_game_back_btn_img_red = (ImageView) findViewById(R.id.manacg_game_back_btn_img_red);
        webView = (WebView) findViewById(R.id.manacg_game_webView);
        manacg_game_no_network_tips = (TextView) findViewById(R.id.manacg_game_no_network_tips);
        manacg_game_loading_layout = (RelativeLayout) findViewById(R.id.manacg_game_loading_layout);
        // The topic-detail source gets the colored bar with white title and the red back icon. The
        // message-detail source gets a white bar and the black icon. Any other source keeps the
        // layout's defaults.
        if(fromActivity == FromActivityInfo.TOPIC_DETAIL_TO_MANFENG_GAME_ACTIVITY_FLAG){
            manacg_game_action_bar.setBackgroundColor(this.getResources().getColor(R.color.y7dColor));
            manacg_game_title.setTextColor(this.getResources().getColor(R.color.white));
            manacg_game_back_btn_img_black.setVisibility(View.GONE);
            manacg_game_back_btn_img_red.setVisibility(View.VISIBLE);
        }
        else if(fromActivity == FromActivityInfo.MSG_DETAIL_TO_MANFENG_GAME_ACTIVITY_FLAG){
            manacg_game_action_bar.setBackgroundColor(this.getResources().getColor(R.color.white));
            manacg_game_title.setTextColor(this.getResources().getColor(R.color.person_name_font));
            manacg_game_back_btn_img_black.setVisibility(View.VISIBLE);
            manacg_game_back_btn_img_red.setVisibility(View.GONE);
        }

        manacg_game_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansPieManACGGameActivity.this.finish();
            }
        });
        if(Helper.checkConnection(this)){
            if(gameUrl != null && gameUrl.length() > 0){
                this.setWebViewLoad();
            }else{
                Toast.makeText(this,"载入失败！请稍后尝试",Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }else{
            // Offline, both the WebView and the loading overlay are hidden, and the page is never
            // loaded.
            webView.setVisibility(View.GONE);
            manacg_game_loading_layout.setVisibility(View.GONE);
            manacg_game_no_network_tips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载游戏页面
     */
    public void setWebViewLoad(){
        // Cache and history are cleared before each load, so the game page is fetched fresh.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(gameUrl);
            webView.setWebViewClient(new WebViewClient() {
                                         @Override
                                         public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                             super.onPageStarted(view, url, favicon);
                                         }
                                         @Override
                                         public void onPageFinished(WebView view, String url) {
                                             // The loading overlay is hidden only when a page
                                             // finishes, so it stays up until the first load
                                             // completes.
                                             manacg_game_loading_layout.setVisibility(View.GONE);
                                             super.onPageFinished(view, url);
                                         }
                                     }
            );

        webView.setDownloadListener(new DownloadListener() {
          @Override
          public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
              // This first toast appears on every download attempt, even one that the throttle
              // then rejects.
              Toast.makeText(FansPieManACGGameActivity.this,"准备下载...",Toast.LENGTH_SHORT).show();
              Long nowTime = System.currentTimeMillis();
              // A click is accepted only when more than ten seconds have passed since the last
              // accepted one. Acceptance resets firstClickTime.
              if(nowTime - firstClickTime > 10000){
                  Toast.makeText(FansPieManACGGameActivity.this,"开始下载...",Toast.LENGTH_SHORT).show();
                  firstClickTime = System.currentTimeMillis();
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle("次元学院 • 逆时空");
                    request.setDescription("元气小暖：参与软妹子来袭，获得次元学院限量大礼包哦！");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file goes to Base.downloadDir(11) in public external storage. Its name
                    // is y7d_manacg, then characters 5 to 9 of DateUtil's current date string,
                    // then .apk.
                    request.setDestinationInExternalPublicDir(Base.downloadDir(11),"y7d_manacg"+DateUtil.getStringCurrentDate().substring(5,10)+".apk");
                    // 将下载请求放入队列
                    downloadManager.enqueue(request);
              }else{
                  // Remaining wait in whole seconds, using integer division. For example, 3500 ms
                  // since the last download gives 3500/1000 = 3, and 10 - 3 = 7.
                  int count = Math.round(10 - (nowTime - firstClickTime) / 1000);
                  Toast.makeText(FansPieManACGGameActivity.this,count+"后再下载呗!",Toast.LENGTH_SHORT).show();
              }
          }
        });

    }
}
