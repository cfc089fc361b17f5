/*
 * Shows a dialog anchored to the bottom of the screen with one full-width, 45dp-tall text button
 * per label given to the constructor, plus a back button. Tapping a label button reports its index
 * in the label array to the ClickListener and dismisses. The back button only dismisses. The
 * constructor only sizes the window; the buttons are rebuilt each time showDialog runs.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

public class ShowMoreDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private String[] btn_labels;
    public ShowMoreDialog(Context context,String[] btn_labels) {
        mContext = context;
        this.btn_labels = btn_labels;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setCancelable(true);
        mDialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = Base.getScreenWidthPx(mContext);
        // The height wraps the content, so the dialog grows by 45dp for each label.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 0.97f;
        lp.dimAmount = 0.5f;
        mDialog.getWindow().setAttributes(lp);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.getWindow().setWindowAnimations(R.style.popupAnimation);
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void showDialog() {
        if (mDialog != null) {

            mDialog.show();
            Window window = mDialog.getWindow();
            // Window.setContentView with a layout ID inflates a fresh copy on every show, so the
            // buttons added below start from an empty container instead of piling up across shows.
            window.setContentView(R.layout.show_more_dialog_layout);
            window.setGravity(Gravity.BOTTOM);

            // Views are looked up on the window only after setContentView, because the inflated
            // layout exists only from then on.
            RelativeLayout dialog_back_btn = (RelativeLayout) window.findViewById(R.id.dialog_back_btn);
            LinearLayout show_more_dialog_btn_layout = (LinearLayout) window.findViewById(R.id.show_more_dialog_btn_layout);
            for(int i = 0 ; i < btn_labels.length; i++){
                View btnView = LayoutInflater.from(mContext).inflate(R.layout.show_more_dialog_btn_item,null);
                TextView labelView = (TextView)btnView.findViewById(R.id.btn_label);
                labelView.setText(btn_labels[i]);
                labelView.setTextColor(mContext.getResources().getColor(R.color.tt_author_color));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Helper.dip2px(mContext, 45));
                btnView.setLayoutParams(params);
                // Each handler reports its own index; with labels {"Save", "Share"}, tapping the
                // second button reports 1.
                final int finalI = i;
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismissal, and it must be set before a button
                        // is tapped.
                        clickListener.buttonEvent(finalI);
                        dialogDismiss();
                    }
                });
                show_more_dialog_btn_layout.addView(btnView);
            }
            dialog_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDismiss();
                }
            });

        }
    }


    public void dialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface ClickListener{
        void buttonEvent(int position);
    }
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
