package com.evlevel.fanspiedemo.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.task.CountTieTieRetweetTask;
import com.evlevel.fanspiedemo.util.Base;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.MailShareContent;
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

/**
 * 分享对话框：把文章、话题或网页分享到各个平台（友盟分享）。
 * Listeners registered on the "com.umeng.share" service by the caller get the share callbacks.
 */
public class RetweetDialog {

	private static final int[] BTN_IDS = {R.id.retweet_wx_btn, R.id.retweet_pyq_btn, R.id.retweet_qzone_btn,
			R.id.retweet_qq_btn, R.id.retweet_weibo_btn, R.id.retweet_txwb_btn, R.id.retweet_renren_btn,
			R.id.retweet_email_btn, R.id.retweet_sms_btn};
	private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE,
			SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.RENREN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS};

	private Context _context;
	private AlertDialog _mDialog;
	private View dialogView;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private int _articleId;
	private String _title;
	private String _content;
	private String _webUrl;
	private Bitmap _bitmap;
	// 只有 setArticleShare 的分享由对话框自己计数
	private boolean _countShare;

	public RetweetDialog(Context context) {
		this._context = context;
		AlertDialog.Builder adb = new AlertDialog.Builder(_context, R.style.DialogTheme);
		adb.setCancelable(true);
		this._mDialog = adb.create();
		this._mDialog.setCanceledOnTouchOutside(true);
		Window window = this._mDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = Base.getScreenWidthPx(_context);
		params.dimAmount = 0.7f;
		window.setAttributes(params);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(R.style.popupAnimation);
		window.setGravity(Gravity.BOTTOM);

		initSocialSDK();
		this.dialogView = LayoutInflater.from(_context).inflate(R.layout.retweet_dialog_layout, null);
		dialogView.findViewById(R.id.dialog_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_mDialog.dismiss();
			}
		});
		for (int i = 0; i < BTN_IDS.length; i++) {
			final int index = i;
			dialogView.findViewById(BTN_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postShare(index);
					_mDialog.dismiss();
				}
			});
		}
	}

	private void initSocialSDK() {
		new UMWXHandler(_context, "WX_APP_ID_PLACEHOLDER").addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(_context, "WX_APP_ID_PLACEHOLDER");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		new UMQQSsoHandler((Activity) _context, "QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER").addToSocialSDK();
		new QZoneSsoHandler((Activity) _context, "QQ_APP_ID_PLACEHOLDER", "QQ_APP_KEY_PLACEHOLDER").addToSocialSDK();
		new TencentWBSsoHandler().addToSocialSDK();
		new SmsHandler().addToSocialSDK();
		new EmailHandler().addToSocialSDK();
	}

	/** 文章分享，图片已在页面上 */
	public void setShareContent(int article_id, String title, String web_url, Bitmap bm) {
		setTopicShareContent(article_id, title, _context.getString(R.string.share_article_content), web_url, bm);
	}

	public void setTopicShareContent(int article_id, String title, String share_content, String web_url, Bitmap bm) {
		this._articleId = article_id;
		this._title = title;
		this._content = share_content;
		this._webUrl = web_url;
		this._bitmap = bm;
	}

	public void setWebUrlShareContent(String url, String title, String content) {
		setTopicShareContent(0, title, content, url, null);
	}

	/** 话题分享，图片按地址加载 */
	public void setTopicShare(int topic_id, String title, String desc, String imgUrl) {
		setTopicShareContent(0, title, desc, Base.getRootUrl() + "/webApp/forward.html?topic_id=" + topic_id, null);
		loadBitmap(imgUrl);
	}

	/** 列表里的文章分享：加载图片，打开对话框，分享后计数 */
	public void setArticleShare(int article_id, String title, String desc, String imgUrl, int type) {
		setTopicShareContent(article_id, title, desc == null || desc.length() == 0
				? _context.getString(R.string.share_article_content) : desc,
				Base.getRootUrl() + "/webApp/forward.html?id=" + article_id, null);
		_countShare = true;
		loadBitmap(imgUrl);
		showDialog();
	}

	private void loadBitmap(String imgUrl) {
		_bitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.share_icon);
		if (imgUrl != null && imgUrl.length() > 0) {
			ImageLoader.getInstance().loadImage(imgUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						_bitmap = loadedImage;
					}
				}
			});
		}
	}

	private void postShare(int index) {
		SHARE_MEDIA platform = PLATFORMS[index];
		String text = _content + ":" + _webUrl;
		UMImage image = _bitmap == null ? null : new UMImage(_context, _bitmap);
		BaseShareContent media = null;
		switch (platform) {
		case WEIXIN:
			media = new WeiXinShareContent();
			break;
		case WEIXIN_CIRCLE:
			media = new CircleShareContent();
			break;
		case QZONE:
			media = new QZoneShareContent();
			break;
		case QQ:
			media = new QQShareContent();
			break;
		case EMAIL:
			media = new MailShareContent();
			break;
		case SMS:
			media = new SmsShareContent();
			break;
		default:
			// 微博、腾讯微博、人人：文字 + 图片 + 网址
			mController.setShareContent(text);
			if (image != null) {
				mController.setShareMedia(image);
			}
			mController.setAppWebSite(platform, _webUrl);
			break;
		}
		if (media != null) {
			media.setShareContent(text);
			media.setTitle(_title);
			media.setTargetUrl(_webUrl);
			if (image != null) {
				media.setShareImage(image);
			}
			mController.setShareMedia(media);
		}
		mController.postShare(_context, platform, null);

		if (_countShare) {
			new CountTieTieRetweetTask(_context, _articleId, index + 1).taskExecute();
		}
	}

	public void showDialog() {
		this._mDialog.show();
		// AlertDialog 第一次显示时会生成自己的内容，所以在 show 之后再设置
		this._mDialog.getWindow().setContentView(dialogView);
	}
}
