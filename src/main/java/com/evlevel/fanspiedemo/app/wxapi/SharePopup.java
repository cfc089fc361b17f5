/*
 * Builds a share sheet that slides up from the bottom with WeChat chat, WeChat Moments, Weibo and
 * cancel entries, and dims the host window while it or a loading dialog is up. Call the
 * constructor, then init once, then popupWindowShow as often as needed; init creates the
 * PopupWindow and reads the window attributes that every later dim or restore writes back. Dimming
 * sets alpha to 0.4 and restoring sets it back to 1.0. popupDismiss and progressDialogDismiss each
 * restore it. Each share button hides the sheet, shows the progress dialog and starts the Intent
 * it was given. The static instance points at the most recently constructed object, so code
 * elsewhere can reach progressDialogDismiss.
 */
package com.evlevel.fanspiedemo.app.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SharePopup {
	public static SharePopup instance;
	private Context context = null;
	private Window window;
	private View parentView;
	private WindowManager.LayoutParams lp;

	private LinearLayout weixin_btn;// 微信分享按钮
	private LinearLayout pengyouquan_btn;// 朋友圈分享按钮
	private LinearLayout weibo_btn;// 微博分享按钮
	private RelativeLayout cancel;// 取消按钮
	private PopupWindow popupWindow;
	// 定义popupWindow view
	private View popupWindow_view;

	private IWXAPI iwxapi;
	private ProgressDialog progressDialog;

	public SharePopup(Context mContext, Window mWindow, View parent) {
		instance = this;
		this.context = mContext;
		this.window = mWindow;
		this.parentView = parent;

		// The WeChat API handle is only used to check whether WeChat is installed before either
		// WeChat share.
		iwxapi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", false);
	}

	public void init() {
		int screen_width = Base.getScreenWidthPx(context);
		// Each icon's height is the screen width less 110dp, split six ways. If dip2px turns 110
		// into 330, a 1080px screen gives (1080-330)/6 = 125px.
		int params_height = (screen_width - Helper.dip2px(context, 110)) / 6;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindow_view = inflater.inflate(R.layout.popupwindow_share, null);
		// Lets the content view take focus so the key listener below receives the Back key.
		popupWindow_view.setFocusableInTouchMode(true);

		ImageView iv1 = (ImageView) popupWindow_view
				.findViewById(R.id.imageView1);
		LinearLayout.LayoutParams params_iv1 = (LinearLayout.LayoutParams) iv1.getLayoutParams();
		params_iv1.height = params_height;
		params_iv1.topMargin = Helper.dip2px(context, 20);
		iv1.setLayoutParams(params_iv1);

		ImageView iv2 = (ImageView) popupWindow_view
				.findViewById(R.id.imageView2);
		LinearLayout.LayoutParams params_iv2 = (LinearLayout.LayoutParams) iv2.getLayoutParams();
		params_iv2.height = params_height;
		params_iv2.topMargin = Helper.dip2px(context, 20);
		iv2.setLayoutParams(params_iv2);

		ImageView iv3 = (ImageView) popupWindow_view
				.findViewById(R.id.imageView3);
		LinearLayout.LayoutParams params_iv3 = (LinearLayout.LayoutParams) iv3.getLayoutParams();
		params_iv3.height = params_height;
		params_iv3.topMargin = Helper.dip2px(context, 20);
		iv3.setLayoutParams(params_iv3);

		// The final true makes the popup focusable, which is what delivers key events to its
		// content view.
		popupWindow = new PopupWindow(popupWindow_view,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		lp = window.getAttributes();
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				int screen_height = Base.getScreenHeightPx(context);
				int popup_height = popupWindow_view.getLayoutParams().height;
				// Touches are measured against the screen height less the popup view's layout
				// height.
				int height = screen_height - popup_height;

				int y = (int) motionEvent.getY();
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// Only a finger release closes the sheet, and only when it is above that line.
					// Returning true consumes every touch, so none reach views underneath.
					if (y < height) {
						popupDismiss();
					}
				}
				return true;
			}
		});

		// 给popupWindow view 设置 KeyListener,需要注意的是，这个按键事件我们是在view上监听，而不是popupWindow
		popupWindow_view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the sheet. Returning true consumes every key, including ones other
				// than Back.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupDismiss();
				}
				return true;
			}
		});
	}

	/** 显示并处理分享的popupwindow */
	public void popupWindowShow(final Intent intentWeixinShare,
			final Intent intentWeiboShare) {
		// A new dialog is built on each show, so progressDialogShow and progressDialogDismiss act
		// on the one from the latest call.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("分享加载中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);// 不能点击外部取消

		// 背景变暗
		lp.alpha = 0.4f;
		window.setAttributes(lp);
		// The sheet is anchored to the bottom of the parent view with a 10px offset in x and y.
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 10, 10);

		weixin_btn = (LinearLayout) popupWindow_view
				.findViewById(R.id.weixin_btn);
		weixin_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without WeChat only a toast is shown and the sheet stays open. The Moments
				// button below does the same check.
				if (!iwxapi.isWXAppInstalled()) {
					Toast.makeText(context,
							context.getResources().getString(R.string.wxnotinstall), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// This order matters: popupDismiss restores alpha to 1.0, and progressDialogShow
				// then dims the window again behind the dialog.
				popupDismiss();
				progressDialogShow();
				// 分享到微信
				intentWeixinShare.putExtra("weixin_type", true);
				context.startActivity(intentWeixinShare);
			}
		});

		pengyouquan_btn = (LinearLayout) popupWindow_view
				.findViewById(R.id.pengyouquan_btn);
		pengyouquan_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!iwxapi.isWXAppInstalled()) {
					Toast.makeText(context, context.getResources().getString(R.string.wxnotinstall),
							Toast.LENGTH_SHORT).show();
					return;
				}
				popupDismiss();
				progressDialogShow();
				// 分享到朋友圈
				intentWeixinShare.putExtra("weixin_type", false);
				context.startActivity(intentWeixinShare);
			}
		});

		weibo_btn = (LinearLayout) popupWindow_view
				.findViewById(R.id.weibo_btn);
		weibo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the WeChat buttons, Weibo has no install check, so the Intent is started
				// whenever this button is tapped.
				popupDismiss();
				progressDialogShow();
				// 分享到微博
				context.startActivity(intentWeiboShare);
			}
		});

		cancel = (RelativeLayout) popupWindow_view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDismiss();
			}

		});
	}

	/** 隐藏分享 */
	public void popupDismiss() {
		// Guards against a call before init. lp is still used below, so init must have run first.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		lp.alpha = 1.0f;
		window.setAttributes(lp);
	}

	/** 显示加载进程 */
	private void progressDialogShow() {
		// Skips when no dialog exists yet or one is already up, so repeated taps don't re-dim or
		// show it twice.
		if (progressDialog == null || progressDialog.isShowing()) {
			return;
		}
		lp.alpha = 0.4f;
		window.setAttributes(lp);
		progressDialog.show();
	}

	/** 隐藏加载进程 */
	public void progressDialogDismiss() {
		// Alpha is restored only when a dialog was actually showing.
		if (progressDialog == null || !progressDialog.isShowing()) {
			return;
		}
		progressDialog.dismiss();
		lp.alpha = 1.0f;
		window.setAttributes(lp);
	}
}
