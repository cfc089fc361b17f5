/*
 * Shows an app-update prompt at the top of the screen, with a swipeable banner of images and
 * captions and a row of dots. The constructor builds the dialog and a back-key hook that records
 * in shared preferences that the update check was answered, together with the given interval and
 * the current day. showDialog shows the dialog and sets its layout; initDialog then wires the
 * buttons, the dots and the banner, in that order. Close and update taps are reported to an
 * OnResponseListener as 0 and 1, and the dialog stays open until dialogDismiss is called.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UpdateAppDialog {

	private Context mContext;
	private AlertDialog mDialog;
	private Window mWindow;

	private TextView update_txt;
	private ImageView close_explain_img;
	private LinearLayout creation_explain_dialog_ll;
	private UpdateAppBannerView bannerView;
	private LinearLayout point_ll;
	private UpdateBannerAdapter mBannerAdapter;
	private Button update_btn;
	private OnResponseListener mResponseListener;
	private List<String> imageList = new ArrayList<String>();
	private List<String> contextList = new ArrayList<String>();

	public UpdateAppDialog(Context context, List<String> imageList,
			List<String> contextList, final int interval) {
		mContext = context;
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setCancelable(false);
		mDialog = dialog.create();
		mWindow = mDialog.getWindow();
		// Anchors the dialog window to the top of the screen instead of the centre.
		mWindow.setGravity(Gravity.TOP);
		// Allows a tap outside the dialog to close it.
		mDialog.setCanceledOnTouchOutside(true);
		this.imageList = imageList;
		this.contextList = contextList;
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The listener receives both key-down and key-up, so for the back key the same
				// values are written each time. Returning false leaves the key to the dialog's
				// normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMdd");
					Date curDate = new Date(System.currentTimeMillis());
					String saveTime = null;
					try {
						saveTime = dateFormat.format(curDate);
					} catch (Exception e) {
						e.printStackTrace();
					}

					SharedPreferences setting = mContext.getSharedPreferences(
							"is_first_time_6100", Context.MODE_PRIVATE); // 获取SharedPreferences对象
					SharedPreferences.Editor editor = setting.edit();// 获取编辑器对象
					editor.putBoolean("is_checked_app_update", true); // 将是否已经检测更新的标志设置为true
					editor.putInt("is_cancel_interval", interval); // 保存间隔
					// The day of dismissal is stored as an eight-digit yyyyMMdd string beside the
					// interval.
					editor.putString("is_cancel_time", saveTime);
					// commit writes synchronously and returns only after the preferences are
					// saved.
					editor.commit();

				}
				return false;
			}

		});
	}

	public void showDialog() {
		if (mDialog != null) {
			mDialog.show();
			// Content is set after show(), replacing the alert's default views; initDialog must
			// follow, because the views can be found only from this point.
			mWindow.setContentView(R.layout.update_app_dialog);
			initDialog();
		}
	}

	private void initDialog() {
		creation_explain_dialog_ll = (LinearLayout) mWindow
				.findViewById(R.id.creation_explain_dialog_ll);
		close_explain_img = (ImageView) mWindow.findViewById(R.id.close_explain_img);
		bannerView = (UpdateAppBannerView) mWindow.findViewById(R.id.collection_banner);
		point_ll = (LinearLayout) mWindow.findViewById(R.id.point_ll);

		update_txt = (TextView) mWindow.findViewById(R.id.update_txt);

		update_btn = (Button) mWindow.findViewById(R.id.update_btn);

		setButtonClickListener();

		// The dots are built before the banner, so the page listener installed by setAdapterData
		// finds a child for each image.
		initPointGroup(imageList);
		mBannerAdapter = new UpdateBannerAdapter(mContext);
		// The adapter is attached before setAdapterData, which uses it unchecked. Data is set
		// before the default position is chosen, because that step divides by the image count.
		bannerView.setAdapter(mBannerAdapter);

		bannerView.setAdapterData(imageList, contextList, point_ll, update_txt);

		bannerView.updateAdapter();
		bannerView.setViewPagerDefaultPosition(true);

	}
	
	private void initPointGroup(

			List<String> listBannerInfo) {

		// Adds one disabled 10x10 px dot per image, each with a 15 px left margin. The first dot
		// is then enabled to match the starting page, which maps to image 0, so at least one image
		// is needed for getChildAt(0).
		for (int i = 0; i < listBannerInfo.size(); i++) {
			View circleIndicatorView = new View(mContext);
			circleIndicatorView.setBackgroundResource(R.drawable.create_explain_point_bg);
			LinearLayout.LayoutParams layoutParams_indicator = new LinearLayout.LayoutParams(10, 10);
			layoutParams_indicator.leftMargin = 15;
			layoutParams_indicator.gravity = Gravity.CENTER_VERTICAL;
			circleIndicatorView.setEnabled(false);
			circleIndicatorView.setLayoutParams(layoutParams_indicator);

			point_ll.addView(circleIndicatorView);
		}

		point_ll.getChildAt(0).setEnabled(true);
	}

	private void setButtonClickListener() {
		close_explain_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets 0 for the close icon and 1 for the update button below;
				// neither tap dismisses the dialog.
				mResponseListener.OnBtnClick(0);
			}
		});

		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mResponseListener.OnBtnClick(1);
			}
		});
	}

	public interface OnResponseListener {
		void OnBtnClick(int type);
	}

	public void setOnResponseListener(OnResponseListener l) {
		mResponseListener = l;
	}

	public void dialogDismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

}
