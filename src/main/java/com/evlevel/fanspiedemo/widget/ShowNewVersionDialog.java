/*
 * Shows a non-cancelable dialog with a version description given at construction, sized to 60% of
 * the screen width and 270 dp tall. The confirm and cancel buttons each call the matching
 * ClickListener method and then close the dialog. setRightBtnName relabels the confirm button,
 * which exists only after showDialog has run, so the order is: construct, set the listener, show,
 * then rename.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

public class ShowNewVersionDialog {
    private Context mContext;
    private AlertDialog mDialog;
    private TextView confirm_btn;
    private ClickListener clickListener;
    private int versionCode;
    private String description;
    public ShowNewVersionDialog(Context context,int code,String info) {
       mContext=context;
       versionCode=code;
       description=info;
       AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        mDialog=builder.create();
    }
    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
            Window window=mDialog.getWindow();
            // Set after show(), so this layout replaces the dialog's own content.
            window.setContentView(R.layout.show_new_version_dialog);
            LinearLayout new_version_layout=(LinearLayout) window.findViewById(R.id.new_version_layout);
            confirm_btn=(TextView) window.findViewById(R.id.new_version_confirm_btn);
            TextView new_version_description=(TextView) window.findViewById(R.id.new_version_description);
            TextView cancel_btn=(TextView) window.findViewById(R.id.new_version_cancel_btn);

            // On a 1080 px wide screen this gives 648 px. The height is 270 dp converted to
            // pixels, and the box is centered in the window's frame.
            int width=Math.round(Base.getScreenWidthPx(mContext)*0.6f);
            int height=Helper.dip2px(mContext,270);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            new_version_layout.setLayoutParams(params);
            new_version_description.setText(description);
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dialog closes; with no null check, a listener
                    // must be set first.
                    clickListener.confirmEvent();
                    dialogDismiss();
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.cancelEvent();
                    dialogDismiss();
                }
            });
        }
    }
    public void dialogDismiss(){
        if(mDialog!=null){
            mDialog.dismiss();
        }
    }
    /**
     * Works only after showDialog, which assigns confirm_btn; called earlier, it throws a
     * NullPointerException.
     */
    public void setRightBtnName(String name){
        confirm_btn.setText(name);
    }
    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }
    public interface ClickListener {
        void cancelEvent();
        void confirmEvent();
    }
}
