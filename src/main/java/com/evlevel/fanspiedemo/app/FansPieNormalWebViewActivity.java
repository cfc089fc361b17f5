/*
 * Shows a web page in a WebView under a custom action bar. The URL, title and share texts arrive
 * as intent extras, and the title replaces the layout text only when it is non-empty. The share
 * button opens a RetweetDialog for the URL, and a loading overlay stays visible until a page
 * finishes. Downloads started in the page are handed to another app through a view intent.
 */
package com.evlevel.fanspiedemo.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.widget.RetweetDialog;

/**
 * FansPie 通用的WebView Activity
 */
public class FansPieNormalWebViewActivity extends Activity {

    private RelativeLayout common_h5_actionbar; // actionbar
    private RelativeLayout common_h5_actionbar_back_btn; // 返回
    private RelativeLayout common_h5_actionbar_share_btn; // 分享
    private TextView common_h5_actionbar_title; // title
    private WebView webView; // WebView
    private RelativeLayout common_h5_loading_layout; // 第一加载界面

    /**
     * Each of these stays null when the intent carries no extras; every use below checks for null
     * or empty first.
     */
    private String mTitle; // 传递的标题
    private String mUrl; // 传递的链接
    private String mShareTitle; // 分享的标题
    private String mShareContent; // 分享的内容

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_pie_manager_web_view_main);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUrl = bundle.getString("url");
            mTitle = bundle.getString("title");
            mShareTitle = bundle.getString("shareTitle");
            mShareContent = bundle.getString("shareContent");
        }

        initView();

    }

    private void initView() {

        common_h5_actionbar = (RelativeLayout) findViewById(R.id.action_bar);
        common_h5_actionbar_back_btn = (RelativeLayout) findViewById(R.id.common_h5_actionbar_back_btn);
        common_h5_actionbar_title = (TextView) findViewById(R.id.common_h5_actionbar_title);
        webView = (WebView) findViewById(R.id.common_h5_webView);
        common_h5_loading_layout = (RelativeLayout) findViewById(R.id.common_h5_loading_layout);
        common_h5_actionbar_share_btn = (RelativeLayout) findViewById(R.id.common_h5_actionbar_share_btn);

        common_h5_actionbar_back_btn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        if (mTitle != null && !mTitle.isEmpty()) {
            common_h5_actionbar_title.setText(mTitle);
        }

        common_h5_actionbar_share_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing does nothing when no URL was passed.
                if (mUrl != null && !mUrl.isEmpty()) {
                    deal_with_umeng_share(mContext, mUrl, mShareTitle, mShareContent);
                }
            }
        });
        setWebViewLoad();

    }

    private void setWebViewLoad() {
        // Cache and history are cleared before loading, so the page is fetched fresh and back
        // history starts empty.
        webView.clearCache(true);
        webView.clearHistory();
        // 支持JS
        webView.getSettings().setJavaScriptEnabled(true);

        if (mUrl != null && !mUrl.isEmpty()) {
            webView.loadUrl(mUrl);
        }

        // Setting a WebViewClient keeps link clicks inside this WebView instead of opening a
        // browser. onPageFinished hides the loading overlay, and nothing shows it again for later
        // pages.
        webView.setWebViewClient(new WebViewClient() {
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

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // The download is not fetched here; the URL is opened with ACTION_VIEW, and
                // whichever app handles that intent does the download.
                Uri uri = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * 分享的方法
     */
    private void deal_with_umeng_share(Context mContext, String url, String shareTitle, String shareContent) {
        // RetweetDialog receives the page URL together with the share title and content, either of
        // which may be null if the intent lacked it.
        RetweetDialog shareDialog = new RetweetDialog(mContext);
        shareDialog.setWebUrlShareContent(url, shareTitle, shareContent);
        shareDialog.showDialog();
    }

}
