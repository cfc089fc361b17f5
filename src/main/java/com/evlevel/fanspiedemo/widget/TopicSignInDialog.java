/*
 * Wraps a non-cancelable AlertDialog for sign-in prompts whose texts and buttons depend on an
 * integer type fixed at construction. The constructor only builds the dialog. showDialog shows it,
 * puts the custom layout into its window, looks up the views and then calls initDialog to fill
 * them for the type. The views are found only in showDialog, so the text and button setters must
 * be called after it. Button taps go to the one- or two-button listener, which has to be set
 * before the user can tap.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;

public class TopicSignInDialog {
	private Context mContext;
	private AlertDialog mDialog;

	private LinearLayout home_sign_dialog_tip_new;
	private TextView home_sign_dialog_tip_new_tv;
	private TextView home_sign_dialog_tip_tv;
	private RelativeLayout home_sign_dialog_onebtn_layout;
	private LinearLayout home_sign_dialog_twobtn_layout;
	private Button home_sign_dialog_center_btn;
	private Button home_sign_dialog_left_btn;
	private Button home_sign_dialog_right_btn;
	private TwoBtnClickListener twoBtnclickListener;
	private OneBtnClickListener oneBtnclickListener;
	private Window mWindow;

	/**
	 * Selects the variant. Types 0 to 3 each set texts in initDialog; any other value keeps the
	 * layout's own texts and visibility and only binds the buttons.
	 */
	private int mType = 0;

	public TopicSignInDialog(Context context, int type) {
		mContext = context;
		mType = type;
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		// With cancel disabled, neither the back key nor an outside tap closes the dialog, so it
		// closes only through the left button or dialogDismiss.
		dialog.setCancelable(false);
		mDialog = dialog.create();
	}

	public void showDialog() {
		if (mDialog != null) {
			// show() comes first, and the layout is then set on the dialog's window, replacing the
			// alert's default content.
			mDialog.show();
			mWindow = mDialog.getWindow();
			mWindow.setContentView(R.layout.home_sign_dog_dialog);
			mWindow.setWindowAnimations(R.style.topicSignAnimation);
			home_sign_dialog_tip_new = (LinearLayout) mWindow
					.findViewById(R.id.home_sign_dialog_tip_new);
			home_sign_dialog_tip_new_tv = (TextView) mWindow
					.findViewById(R.id.home_sign_dialog_tip_new_tv);
			home_sign_dialog_tip_tv = (TextView) mWindow
					.findViewById(R.id.home_sign_dialog_tip_tv);
			home_sign_dialog_onebtn_layout = (RelativeLayout) mWindow
					.findViewById(R.id.home_sign_dialog_onebtn_layout);
			home_sign_dialog_twobtn_layout = (LinearLayout) mWindow
					.findViewById(R.id.home_sign_dialog_twobtn_layout);

			home_sign_dialog_center_btn = (Button) mWindow
					.findViewById(R.id.home_sign_dialog_center_btn);
			home_sign_dialog_left_btn = (Button) mWindow
					.findViewById(R.id.home_sign_dialog_left_btn);
			home_sign_dialog_right_btn = (Button) mWindow
					.findViewById(R.id.home_sign_dialog_right_btn);
			initDialog();
		}
	}

	public void initDialog() {
		if (mType == 0) {
			home_sign_dialog_tip_new.setVisibility(View.GONE);
			home_sign_dialog_right_btn.setText("立即打卡");
			home_sign_dialog_tip_tv.setText("亲，你已经完成了4次打卡，还差1次就能得到限量版贴纸啦!");
		} else if (mType == 1) {
			home_sign_dialog_tip_new.setVisibility(View.VISIBLE);
			home_sign_dialog_right_btn.setText("我要尝鲜");
			home_sign_dialog_tip_tv.setText(mContext.getResources().getString(R.string.sign_dialog_one));
		} else if (mType == 2) {
			home_sign_dialog_tip_new.setVisibility(View.GONE);
			home_sign_dialog_onebtn_layout.setVisibility(View.VISIBLE);
			home_sign_dialog_twobtn_layout.setVisibility(View.GONE);
			home_sign_dialog_center_btn.setText("知道啦");
			home_sign_dialog_tip_tv.setText("打卡成功！马上就能得到限量版贴纸啦！明天记得来打卡哦！");
		} else if (mType == 3) {
			home_sign_dialog_tip_new.setVisibility(View.GONE);
			home_sign_dialog_right_btn.setText("立即领取");
			home_sign_dialog_tip_tv.setText(mContext.getResources().getString(R.string.sign_dialog_three));
		}

		home_sign_dialog_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the left button closes the dialog itself before notifying. The right and
				// centre buttons below only notify, so their listeners must call dialogDismiss to
				// close it.
				mDialog.dismiss();
				twoBtnclickListener.left_btn_event();
			}
		});

		home_sign_dialog_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twoBtnclickListener.right_btn_event();
			}
		});

		home_sign_dialog_center_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oneBtnclickListener.center_btn_event();
			}
		});
	}

	/**
	 * This is ignored unless the type is 1, because only that variant shows the row.
	 */
	public void setTipNewTextView(String tip) {
		if (mType == 1) {
			home_sign_dialog_tip_new_tv.setText(tip);
		}
	}

	public void setTipTextView(String tip) {
		home_sign_dialog_tip_tv.setText(tip);
	}

	/**
	 * This overload takes styled text, so spans in the builder keep their formatting on the same
	 * tip view.
	 */
	public void setTipTextView(SpannableStringBuilder builder) {
		home_sign_dialog_tip_tv.setText(builder);
	}

	public void setLeftBtnName(String tip) {
		home_sign_dialog_left_btn.setText(tip);
	}

	public void setRightBtnName(String tip) {
		home_sign_dialog_right_btn.setText(tip);
	}

	public interface OneBtnClickListener {
		void center_btn_event();
	}

	public interface TwoBtnClickListener {
		void left_btn_event();

		void right_btn_event();
	}

	public void setOneClickListener(
			OneBtnClickListener oneBtnclickListener) {
		this.oneBtnclickListener = oneBtnclickListener;
	}

	public void setTwoClickListener(
			TwoBtnClickListener twoBtnclickListener) {
		this.twoBtnclickListener = twoBtnclickListener;
	}

	/**
	 * This can be called whether or not showDialog has run, because the dialog is created in the
	 * constructor.
	 */
	public void dialogDismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

}
