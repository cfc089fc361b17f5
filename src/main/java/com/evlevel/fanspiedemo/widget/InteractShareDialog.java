/*
 * Shows a bottom-anchored share sheet for an interactive comic and sends the chosen share through
 * the Umeng social SDK. The constructor sizes the dialog window, registers platform handlers and
 * inflates a grid of icon buttons. setShareContent must run before a button is tapped, since every
 * share method reads the stored title, URL and bitmap. Nine buttons each build platform-specific
 * content, post it through the one shared UMSocialService and close the dialog; seven of those
 * also log analytics and start a CountInteractComicTask. The download, delete and report buttons
 * pass codes "0", "1" and "2" to the ClickListener set through setClickListener and leave the
 * dialog open.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.task.CountInteractComicTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

public class InteractShareDialog {

    /**
     * Must be an Activity: initSocialSDK casts it for the QQ handlers, so any other Context throws
     * ClassCastException during construction.
     */
    private Context _context;

    /**
     * Set only by setShareContent and passed, with the platform tag, to the counting task; it
     * stays 0 if a share runs before setShareContent.
     */
    private int _comicId;
    private int _articleId;
    private int _userId;
    private String _title;
    private String _webUrl;
    private String _share_title;
    private Bitmap _bitmap;
    private AlertDialog _mDialog;
    private ClickListener clickListener;

    /**
     * Read once in the constructor, so a later rotation or resize does not change the button
     * cells.
     */
    private final int _screenWidth;
    /**
     * Side of each square button cell, a fifth of the screen width: for example, 1080 px gives
     * Math.round(216.0) = 216 px.
     */
    private final int _btnWidth;
    /**
     * Inflated once in initDialogView and attached only in showDialog, after the dialog is shown.
     */
    private View dialogView;

    private ImageView retweet_wx_btn;
    private ImageView retweet_pyq_btn;
    private ImageView retweet_qZone_btn;
    private ImageView retweet_qq_btn;
    private ImageView retweet_weibo_btn;
    private ImageView retweet_txwb_btn;
    private ImageView retweet_renren_btn;
    private ImageView retweet_email_btn;
    private ImageView retweet_sms_btn;
    private ImageView retweet_download_btn;
    private ImageView retweet_delete_btn;
    private ImageView retweet_prosecute_btn;


    /**
     * One service instance is shared by every share method, and each method sets its media right
     * before postShare. The service therefore posts whatever was set last for that call.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Both callbacks are empty, so a successful or failed post produces no feedback here, and
     * counting happens whether or not the post completes.
     */
    private SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        }
    };

    public InteractShareDialog(Context context) {
        this._context = context;
        // The window width and the button size both come from this pixel width.
        this._screenWidth = Base.getScreenWidthPx(_context);
        this._btnWidth = Math.round(_screenWidth / 5.0f);

        AlertDialog.Builder adb = new AlertDialog.Builder(_context, R.style.DialogTheme);

        adb.setCancelable(true);
        this._mDialog = adb.create();
        // copyFrom keeps the theme's existing window attributes, and only the fields set below are
        // overridden.
        WindowManager.LayoutParams Params = new WindowManager.LayoutParams();
        Params.copyFrom(this._mDialog.getWindow().getAttributes());
        Params.width = Base.getScreenWidthPx(_context);
        // Height is a 50 dp header plus three rows of square cells. At density 3 with 216 px
        // cells, that is 150 + 648 = 798 px.
        Params.height = Helper.dip2px(_context, 50) + (_btnWidth * 3);
        Params.alpha = 0.97f;
        Params.dimAmount = 0.7f;
        Window window = this._mDialog.getWindow();
        // Attributes are applied to the window before the dialog is shown; showDialog only swaps
        // in the content view.
        window.setAttributes(Params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//FLAG_DIM_BEHIND设置后背景变暗
        window.setWindowAnimations(R.style.popupAnimation);
        this._mDialog.setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);

        // The handlers are registered before the views are wired, so no share button can fire
        // before its platform is added to the SDK.
        initSocialSDK();
        initDialogView();
    }

    /**
     * Each handler is registered with addToSocialSDK. The WeChat handler is created twice with the
     * same app id, and the second copy is switched to the circle target so WEIXIN and
     * WEIXIN_CIRCLE both have one.
     */
    private void initSocialSDK() {
        //微信好友
        UMWXHandler wxHandler = new UMWXHandler(this._context, "WX_APP_ID_PLACEHOLDER");
        wxHandler.addToSocialSDK();

        //朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this._context, "WX_APP_ID_PLACEHOLDER");
        // Without setToCircle this second handler would just repeat the plain WeChat registration,
        // leaving SHARE_MEDIA.WEIXIN_CIRCLE without a handler.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        //QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) this._context, "QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
        qqSsoHandler.addToSocialSDK();

        //QQ Zone
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) this._context, "QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER");
        qZoneSsoHandler.addToSocialSDK();

        //腾讯微博
        TencentWBSsoHandler tencentWBSsoHandler = new TencentWBSsoHandler();
        tencentWBSsoHandler.addToSocialSDK();

        //短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();

        //邮箱
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();


    }

    private void initDialogView() {
        int iconWidth = Helper.dip2px(_context, 40);
        // Padding centres a 40 dp icon inside a square cell. With a 216 px cell and a 120 px icon
        // (density 3), each side gets (216 - 120) / 2 = 48 px.
        int padding = (_btnWidth - iconWidth) / 2;
        // When the cell is narrower than the icon, the difference is negative; clamping to 0
        // avoids negative padding.
        if (padding < 0) {
            padding = 0;
        }

        this.dialogView = LayoutInflater.from(_context).inflate(R.layout.interact_comic_dialog_layout, null);
        RelativeLayout back_btn = ((RelativeLayout) dialogView.findViewById(R.id.dialog_back_btn));

        retweet_wx_btn = (ImageView) dialogView.findViewById(R.id.retweet_wx_btn);
        retweet_pyq_btn = (ImageView) dialogView.findViewById(R.id.retweet_pyq_btn);
        retweet_qZone_btn = (ImageView) dialogView.findViewById(R.id.retweet_qzone_btn);
        retweet_qq_btn = (ImageView) dialogView.findViewById(R.id.retweet_qq_btn);
        retweet_weibo_btn = (ImageView) dialogView.findViewById(R.id.retweet_weibo_btn);
        retweet_txwb_btn = (ImageView) dialogView.findViewById(R.id.retweet_txwb_btn);
        retweet_renren_btn = (ImageView) dialogView.findViewById(R.id.retweet_renren_btn);
        retweet_email_btn = (ImageView) dialogView.findViewById(R.id.retweet_email_btn);
        retweet_sms_btn = (ImageView) dialogView.findViewById(R.id.retweet_sms_btn);
        retweet_download_btn = (ImageView) dialogView.findViewById(R.id.retweet_download_btn);
        retweet_delete_btn = (ImageView) dialogView.findViewById(R.id.retweet_delete_btn);
        retweet_prosecute_btn = (ImageView) dialogView.findViewById(R.id.retweet_prosecute_btn);

        // The list exists only so that one loop can give all twelve buttons the same size and
        // padding.
        ArrayList<ImageView> listImageBtn = new ArrayList<>();
        listImageBtn.add(retweet_wx_btn);
        listImageBtn.add(retweet_pyq_btn);
        listImageBtn.add(retweet_qZone_btn);
        listImageBtn.add(retweet_qq_btn);
        listImageBtn.add(retweet_weibo_btn);
        listImageBtn.add(retweet_txwb_btn);
        listImageBtn.add(retweet_renren_btn);
        listImageBtn.add(retweet_email_btn);
        listImageBtn.add(retweet_sms_btn);
        listImageBtn.add(retweet_download_btn);
        listImageBtn.add(retweet_delete_btn);
        listImageBtn.add(retweet_prosecute_btn);

        // A single LayoutParams instance is shared by every button, so each cell is exactly
        // _btnWidth square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(_btnWidth, _btnWidth);
        for (int i = 0; i < listImageBtn.size(); i++) {
            listImageBtn.get(i).setLayoutParams(params);
            listImageBtn.get(i).setPadding(padding, padding, padding, padding);
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });
        // Each share handler posts first and dismisses second, so the share content is built while
        // the dialog and its fields are still in place.
        retweet_wx_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxPostShare();
                dialogDismiss();
            }
        });
        retweet_pyq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pyqPostShare();
                dialogDismiss();
            }
        });
        retweet_qZone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qZonePostShare();
                dialogDismiss();
            }
        });
        retweet_qq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqPostShare();
                dialogDismiss();
            }
        });
        retweet_weibo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weiboPostShare();
                dialogDismiss();
            }
        });
        retweet_txwb_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txWeiboPostShare();
                dialogDismiss();
            }
        });
        retweet_renren_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renRenPostShare();
                dialogDismiss();
            }
        });
        retweet_email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailPostShare();
                dialogDismiss();
            }
        });
        retweet_sms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsPostShare();
                dialogDismiss();
            }
        });
        // These three actions do not dismiss the dialog; the caller's ClickListener decides what
        // happens next. They call the listener directly, so it should be set before the dialog is
        // shown.
        retweet_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.buttonEvent("0");
            }
        });
        retweet_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.buttonEvent("1");
            }
        });
        retweet_prosecute_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.buttonEvent("2");
            }
        });
    }

    /**
     * Stores the values read later by the share methods and the counting task; call it before
     * showDialog.
     */
    public void setShareContent(int comic_id, int article_id, int user_id, String title, String web_url, Bitmap bm) {
        this._comicId = comic_id;
        this._articleId = article_id;
        this._userId = user_id;
        this._title = title;
        this._webUrl = web_url;
        this._bitmap = bm;

        // The delete button is hidden when user_id is above 0 and is never made visible again
        // here. A later call with 0 on the same instance leaves it hidden.
        if (user_id > 0)
            this.retweet_delete_btn.setVisibility(View.GONE);
    }

    /**
     * Uses the WeChat text resource, the stored title and URL, and the bitmap wrapped as a
     * UMImage, then counts the share under the tag "weixin".
     */
    private void wxPostShare() {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(_context.getString(R.string.share_interact_comic_content_wx));
        weixinContent.setTitle(_title);
        weixinContent.setTargetUrl(_webUrl);
        weixinContent.setShareImage(new UMImage(_context, _bitmap));
        this.mController.setShareMedia(weixinContent);
        this.mController.postShare(_context, SHARE_MEDIA.WEIXIN, this.snsPostListener);

        postTieTieCountRetweet("weixin");
    }

    /**
     * Same content as the WeChat share but posted to the circle target and counted as "pengyou".
     */
    private void pyqPostShare() {
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(_context.getString(R.string.share_interact_comic_content_wx));
        circleMedia.setTitle(_title);
        circleMedia.setShareImage(new UMImage(_context, _bitmap));
        circleMedia.setTargetUrl(_webUrl);
        this.mController.setShareMedia(circleMedia);
        this.mController.postShare(_context, SHARE_MEDIA.WEIXIN_CIRCLE, this.snsPostListener);

        postTieTieCountRetweet("pengyou");
    }

    private void qZonePostShare() {
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        //设置分享文字
        qZoneShareContent.setShareContent(_context.getString(R.string.share_interact_comic_content_wx) + ":" + _webUrl);
        //设置分享内容的标题
        qZoneShareContent.setTitle(_title);
        //设置分享图片
        qZoneShareContent.setShareImage(new UMImage(_context, _bitmap));
        //设置点击消息的跳转URL
        qZoneShareContent.setTargetUrl(_webUrl);
        this.mController.setShareMedia(qZoneShareContent);
        this.mController.postShare(_context, SHARE_MEDIA.QZONE, this.snsPostListener);

        postTieTieCountRetweet("zone");
    }

    private void qqPostShare() {
        QQShareContent qqShareContent = new QQShareContent();
        //设置分享文字
        qqShareContent.setShareContent(_context.getString(R.string.share_interact_comic_content_wx) + ":" + _webUrl);
        //设置分享title
        qqShareContent.setTitle(_title);
        //设置分享图片
        qqShareContent.setShareImage(new UMImage(_context, _bitmap));
        //设置点击分享内容的跳转链接
        qqShareContent.setTargetUrl(_webUrl);
        this.mController.setShareMedia(qqShareContent);
        this.mController.postShare(_context, SHARE_MEDIA.QQ, this.snsPostListener);

        postTieTieCountRetweet("qq");
    }

    /**
     * Instead of a typed content object, this sets the text and image on the service itself and
     * gives the URL through setAppWebSite. The text uses the separate _wb string resource.
     */
    private void weiboPostShare() {
        String tencent_share_content = _context.getString(R.string.share_interact_comic_content_wb) + ":" + _webUrl;

        // 设置分享内容
        this.mController.setShareContent(tencent_share_content);
        // 设置分享图片
        this.mController.setShareMedia(new UMImage(_context, _bitmap));
        // 设置指定平台的网站地址
        this.mController.setAppWebSite(SHARE_MEDIA.SINA, _webUrl);
        // 调用分享操作
        this.mController.postShare(_context, SHARE_MEDIA.SINA, this.snsPostListener);

        postTieTieCountRetweet("weibo");
    }

    /**
     * Builds the same text as the weibo share, from the _wb resource plus ":" and the URL, but
     * targets SHARE_MEDIA.TENCENT and counts the share as "txwb".
     */
    private void txWeiboPostShare() {
        // 设置分享内容
        String tencent_share_content = _context.getString(R.string.share_interact_comic_content_wb) + ":" + _webUrl;

        this.mController.setShareContent(tencent_share_content);
        // 设置分享图片
        this.mController.setShareMedia(new UMImage(_context, _bitmap));
        // 设置指定平台的网站地址
        this.mController.setAppWebSite(SHARE_MEDIA.TENCENT, _webUrl);
        // 调用分享操作
        this.mController.postShare(_context, SHARE_MEDIA.TENCENT, this.snsPostListener);

        postTieTieCountRetweet("txwb");
    }

    private void renRenPostShare() {
        // Renren uses the WeChat text resource, not the _wb one, with the URL appended.
        this.mController.setShareContent(_context.getString(R.string.share_interact_comic_content_wx) + ":" + _webUrl);
        // 设置分享图片
        this.mController.setShareMedia(new UMImage(_context, _bitmap));
        // 设置指定平台的网站地址
        this.mController.setAppWebSite(SHARE_MEDIA.RENREN, _webUrl);
        // 调用分享操作
        this.mController.postShare(_context, SHARE_MEDIA.RENREN, this.snsPostListener);

        postTieTieCountRetweet("renren");
    }

    /**
     * Email reuses SmsShareContent with SHARE_MEDIA.EMAIL. Unlike the other platform shares, email
     * and SMS do not call postTieTieCountRetweet, so they are not counted.
     */
    private void emailPostShare() {
        SmsShareContent smsShareContent = new SmsShareContent();
        smsShareContent.setShareImage(new UMImage(_context, _bitmap));
        smsShareContent.setShareContent(this._context.getString(R.string.share_interact_comic_content_wx) + ":" + _webUrl);
        this.mController.setShareMedia(smsShareContent);
        this.mController.postShare(this._context, SHARE_MEDIA.EMAIL, this.snsPostListener);
    }

    /**
     * Builds the same content as emailPostShare but posts it to SHARE_MEDIA.SMS, also without
     * counting.
     */
    private void smsPostShare() {
        SmsShareContent smsShareContent = new SmsShareContent();
        smsShareContent.setShareImage(new UMImage(_context, _bitmap));
        smsShareContent.setShareContent(this._context.getString(R.string.share_interact_comic_content_wx) + ":" + _webUrl);
        this.mController.setShareMedia(smsShareContent);
        this.mController.postShare(this._context, SHARE_MEDIA.SMS, this.snsPostListener);
    }

    public void showDialog() {
        if (_mDialog != null) {
            this._mDialog.show();
            // The content view is set after show(), because AlertDialog installs its own layout on
            // first show and would replace a view set earlier.
            this._mDialog.getWindow().setContentView(dialogView);
        }

    }

    /**
     * Logs one fixed event name to both TalkingData and Umeng analytics, then starts a counting
     * task for this comic, article and platform tag. The platform argument is one of the seven
     * tags passed by the share methods.
     */
    private void postTieTieCountRetweet(String platform) {
        //事件统计
        TCAgent.onEvent(this._context, "EVENT_USER_RETWEET_TIETIE");
        MobclickAgent.onEvent(this._context, "EVENT_USER_RETWEET_TIETIE");

        CountInteractComicTask shareTask = new CountInteractComicTask(this._context, this._comicId, this._articleId, platform);
        shareTask.shareTaskExecute();
    }

    public void dialogDismiss() {
        // The null check keeps dismiss calls from the button handlers and from outside callers
        // harmless if no dialog exists.
        if (_mDialog != null)
            this._mDialog.dismiss();
    }

    //设置下载、删除、举报按钮的监听
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //暴露buttonEvent接口给上层使用
    public interface ClickListener {
        /**
         * The type is "0" for download, "1" for delete and "2" for report, matching the three
         * non-share buttons.
         */
        void buttonEvent(String type);
    }

}
