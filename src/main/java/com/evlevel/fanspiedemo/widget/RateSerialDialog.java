/*
 * Shows a rating dialog with five tappable stars and two buttons, and reports the result through a
 * caller-supplied listener. The constructor builds a dialog that cannot be cancelled, and
 * showDialog displays it, loads the custom layout into its window and wires up every view. Each
 * star tap records a score and redraws the stars. The cancel button dismisses the dialog and calls
 * firstButtonEvent, while the confirm button dismisses it and passes the current score to
 * secondButtonEvent.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;

public class RateSerialDialog {
	
	private ImageView rate_star_1;
	private ImageView rate_star_2;
	private ImageView rate_star_3;
	private ImageView rate_star_4;
	private ImageView rate_star_5;
	/**
	 * Holds the position of the last star tapped, from 1 to 5; it stays 0 if no star was tapped,
	 * and confirm then reports 0.
	 */
	private int score = 0;
	
	private AlertDialog mDialog;
	private Context mContext;

	private ClickListener clickListener;

	public RateSerialDialog(Context context) {
		this.mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// With this, the back key and outside touches don't close the dialog, so only the two
		// buttons dismiss it.
		builder.setCancelable(false);
		mDialog = builder.create();
	}

	public void showDialog() {
		if (mDialog != null) {
			mDialog.show();
			Window window = mDialog.getWindow();

			// Done after show() so the custom layout replaces the content the dialog puts in its
			// window when it is first shown.
			window.setContentView(R.layout.rate_serial_dialog);
			LinearLayout rate_dialog_layout = (LinearLayout) window.findViewById(R.id.rate_dialog_layout);
			TextView return_btn = (TextView) window.findViewById(R.id.rate_cancel_btn);
			TextView confirm_btn = (TextView) window.findViewById(R.id.rate_confirm_btn);
			rate_star_1 = (ImageView) window.findViewById(R.id.rate_star_1);
			rate_star_2 = (ImageView) window.findViewById(R.id.rate_star_2);
			rate_star_3 = (ImageView) window.findViewById(R.id.rate_star_3);
			rate_star_4 = (ImageView) window.findViewById(R.id.rate_star_4);
			rate_star_5 = (ImageView) window.findViewById(R.id.rate_star_5);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rate_dialog_layout.setLayoutParams(params);

			// The handler calls the listener with no null check, so setClickListener must be
			// called before the user can tap.
			return_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogDismiss();
					clickListener.firstButtonEvent();
				}
			});
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogDismiss();
					clickListener.secondButtonEvent(score);
				}
			});
			
			// Each star passes its own 1-based position as the score.
			rate_star_1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRateStar(1);
				}
			});
			rate_star_2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRateStar(2);
				}
			});
			rate_star_3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRateStar(3);
				}
			});
			rate_star_4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRateStar(4);
				}
			});
			rate_star_5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRateStar(5);
				}
			});

		}
	}
	
	/**
	 * Resets all five stars to normal, then the fall-through switch highlights stars index down to
	 * 1; for example, 3 lights stars 3, 2 and 1 and leaves 4 and 5 normal.
	 */
	private void setRateStar(int index){
		this.score = index;
		rate_star_1.setImageResource(R.drawable.rate_star_nor);
		rate_star_2.setImageResource(R.drawable.rate_star_nor);
		rate_star_3.setImageResource(R.drawable.rate_star_nor);
		rate_star_4.setImageResource(R.drawable.rate_star_nor);
		rate_star_5.setImageResource(R.drawable.rate_star_nor);
		// cases fall through so every star up to the chosen one is highlighted
		switch (index) {
		case 5:
			rate_star_5.setImageResource(R.drawable.rate_star_press);
		case 4:
			rate_star_4.setImageResource(R.drawable.rate_star_press);
		case 3:
			rate_star_3.setImageResource(R.drawable.rate_star_press);
		case 2:
			rate_star_2.setImageResource(R.drawable.rate_star_press);
		case 1:
			rate_star_1.setImageResource(R.drawable.rate_star_press);
			break;
		}
	}

	public void dialogDismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
    /**
     * firstButtonEvent fires on cancel, and secondButtonEvent fires on confirm with the chosen
     * score.
     */
    public interface ClickListener {
        public void firstButtonEvent();         
        public void secondButtonEvent(int score);
    }
    
    public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

}
