/*
 * Shows a two-button dialog whose layout is installed, and whose views are found, only inside
 * showDialog, after show(). Each showDialog call resets the title and labels to their defaults, so
 * the text and visibility setters must be called after it; before it, their fields are still null.
 * Taps on the two buttons go to the ClickListener set through setClickListener, which must be set
 * before the user can tap.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;

public class PublishSuccessedDialog {
	private Context mContext;
	private AlertDialog mDialog;
	public RelativeLayout continue_create;
	public RelativeLayout back_to_square;
	private TextView dialog_title;
	private TextView continue_create_label;
	private TextView back_to_square_label;
	private ClickListener clickListener;
	
	public PublishSuccessedDialog(Context context) {
		mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		mDialog = builder.create();
		
	}
	
	public void showDialog() {
		if(mDialog != null) {
			mDialog.show();
			Window window = mDialog.getWindow();
			// Set after show(), because AlertDialog builds its own content when first shown and
			// would replace a layout set earlier.
			window.setContentView(R.layout.publish_successed_dialog);
			
			continue_create = (RelativeLayout) window.findViewById(R.id.continue_create);
			back_to_square = (RelativeLayout) window.findViewById(R.id.back_to_square);
			dialog_title = (TextView) window.findViewById(R.id.dialog_title);
			continue_create_label = (TextView) window.findViewById(R.id.continue_create_label);
			back_to_square_label = (TextView) window.findViewById(R.id.back_to_square_label);
			
			// Runs on every show, undoing earlier text changes and making the first button visible
			// again.
			defaultSetting();
			
			continue_create.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first button reports first_btn_event and the other reports
					// second_btn_event.
					clickListener.first_btn_event();
				}
			});
			
			back_to_square.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.second_btn_event();
				}
			});
		}
	}
	
	private void defaultSetting() {
		continue_create.setVisibility(View.VISIBLE);
		dialog_title.setText("发布成功");
		continue_create_label.setText("继续创作");
		back_to_square_label.setText("返回首页");
	}
	
	public void setDialogTitle(String title) {
		dialog_title.setText(title);
	}
	public void setFirstBtnName(String name) {
		continue_create_label.setText(name);
	}
	public void setSecondBtnName(String name) {
		back_to_square_label.setText(name);
	}
	
	public void setFirstBtnVisiable(boolean isVisiable) {
		if(isVisiable) {
			continue_create.setVisibility(View.VISIBLE);
		} else {
			continue_create.setVisibility(View.GONE);
		}
	}
	
	
	public void dialogDismiss() {
		if(mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}
	
	public interface ClickListener {
		public void first_btn_event();
		public void second_btn_event();
	}
}
