/*
 * Shows a non-cancelable dialog with a message label and confirm and cancel buttons, and forwards
 * each button tap to a ClickListener. The label is looked up only when the dialog is shown, so the
 * caller sets the listener, calls showDialog, and only then calls setAttentionContent. Neither
 * button closes the dialog; closing is left to dialogDismiss.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;

public class ShowAttentionForNorUserDialog {
    private Context mContext;
    private AlertDialog mDialog;
    private TextView attention_content_label;
    private ClickListener clickListener;

    public ShowAttentionForNorUserDialog(Context context) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        mDialog = builder.create();
    }

    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
            Window window = mDialog.getWindow();
            // Set after show(), so this layout replaces the dialog's own content.
            window.setContentView(R.layout.attention_normal_user_dialog);

            TextView attention_confirm_btn = (TextView) window.findViewById(R.id.attention_confirm_btn);
            TextView attention_cancel_btn = (TextView) window.findViewById(R.id.attention_cancel_btn);
            attention_content_label = (TextView) window.findViewById(R.id.attention_content_label);
            attention_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check, so a listener must be set before either button is
                    // tapped.
                    clickListener.cancelEvent();
                }
            });
            attention_confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.confirmEvent();
                }
            });
        }
    }

    /**
     * Needs showDialog to have run first; until then the label field is still null.
     */
    public void setAttentionContent(String content){
        attention_content_label.setText(content);
    }

    public void dialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public interface ClickListener {
        void cancelEvent();

        void confirmEvent();
    }
}
