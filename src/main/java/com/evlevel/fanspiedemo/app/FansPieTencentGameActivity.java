/*
 * Shows a web game page from a URL passed in the launching intent and turns downloads started by
 * that page into system download jobs. onCreate calls init, which reads game_name, game_desc and
 * game_url from the extras. init then shows a no-network notice, or closes with a toast when the
 * URL is empty, or calls setWebViewLoad. setWebViewLoad enables JavaScript, loads the page, hides
 * the loading overlay once the page finishes and installs a download listener. firstClickTime is
 * shared by init and that listener and limits downloads to one per ten seconds.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.DateUtil;
import com.evlevel.fanspiedemo.util.Helper;

public class FansPieTencentGameActivity extends Activity {

    private WebView webView;
    private RelativeLayout tencent_game_loading_layout;
    private TextView tencent_game_no_network_tips;

    private String gameName;
    private String gameDesc;
    private String gameUrl;
    /**
     * Time in milliseconds of the last accepted download; the download listener compares it with
     * the current time.
     */
    private Long firstClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_tencent_game);
        init();
    }

    private void init(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            gameName = bundle.getString("game_name","");
            gameDesc = bundle.getString("game_desc","");
            gameUrl = bundle.getString("game_url","");
        }
        // Set ten seconds in the past so that the first download request passes the ten-second
        // check in onDownloadStart without waiting.
        firstClickTime = System.currentTimeMillis() - 10 * 1000;
        webView = (WebView)findViewById(R.id.tencent_game_webView);
        tencent_game_no_network_tips = (TextView)findViewById(R.id.tencent_game_no_network_tips);
        tencent_game_loading_layout = (RelativeLayout)findViewById(R.id.tencent_game_loading_layout);
        if(Helper.checkConnection(this)){
            // gameUrl defaults to an empty string when the extra is absent, and that case closes
            // the screen after a toast.
            if(gameUrl.length() > 0){
                setWebViewLoad();
            }else{
                Toast.makeText(FansPieTencentGameActivity.this,"载入失败！请稍后尝试",Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }else{
            // Without a connection nothing is loaded: the web view and the loading overlay are
            // hidden and only the tips text stays visible.
            webView.setVisibility(View.GONE);
            tencent_game_loading_layout.setVisibility(View.GONE);
            tencent_game_no_network_tips.setVisibility(View.VISIBLE);
        }

    }
    public void setWebViewLoad(){
        // Passing true also clears the disk cache, so together with clearHistory each opening
        // starts from a fresh page load.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings =webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(gameUrl);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading overlay stays on screen until the first page-finished callback
                // arrives.
                tencent_game_loading_layout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Toast.makeText(FansPieTencentGameActivity.this,"准备下载...",Toast.LENGTH_SHORT).show();

                Long nowTime = System.currentTimeMillis();
                // A request is accepted only when more than 10000 ms have passed since the last
                // accepted one, and the stamp is then reset, so every accepted download restarts
                // the ten-second wait.
                if(nowTime - firstClickTime > 10 * 1000){
                    Toast.makeText(FansPieTencentGameActivity.this,"开始下载...",Toast.LENGTH_SHORT).show();
                    firstClickTime = System.currentTimeMillis();
                    DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);

                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setTitle(gameName);
                    request.setDescription(gameDesc);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // The file goes into the public directory returned by Base.downloadDir, and
                    // its name is a fixed prefix plus characters 5 to 9 of DateUtil's current date
                    // string. Two downloads that give the same substring therefore get the same
                    // file name.
                    request.setDestinationInExternalPublicDir(Base.downloadDir(11),"y7d_TencentGame"+ DateUtil.getStringCurrentDate().substring(5,10)+".apk");
                    downloadManager.enqueue(request);
                }else{
                    // Remaining wait in whole seconds, worked out with long division. For example,
                    // 3500 ms elapsed gives 3500/1000 = 3, so 10 - 3 = 7 is shown.
                    int second = Math.round(10 -(nowTime - firstClickTime)/1000);
                    Toast.makeText(FansPieTencentGameActivity.this,second + "后再下载嘛!",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

}
