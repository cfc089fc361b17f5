/*
 * Shows a start-up notice as a tappable image in a dialog. showDialog takes a NoticeInfo and a
 * Bitmap, scales the bitmap to the screen width less a 15 dp margin on each side, and shows it.
 * Tapping the image opens a destination chosen by the notice's action type, while the close button
 * only dismisses. The dialog view is inflated once in the constructor and reused on every showing.
 * dialogDismiss clears the notice and recycles the bitmap, so the dialog takes ownership of the
 * bitmap it is given.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlevel.fanspiedemo.app.FansPieNewTopicActivity;
import com.evlevel.fanspiedemo.app.FansPieWebViewActivity;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;
import com.evlevel.fanspiedemo.data.CategoryInfo;
import com.evlevel.fanspiedemo.data.NoticeInfo;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.app.ShowExpressionsActivity;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

public class StartNoticeDialog {
    private Context mContext;
    private AlertDialog mDialog;
    private View dialogView;

    private int screenWidth;
    private Drawable mDefaultDrawable;

    private MyApplication myApplication;

    private RelativeLayout fp_notice_close_btn;
    private ImageView fp_notice_img;

    private NoticeInfo mNoticeInfo;
    private Bitmap mBitmap;

    public StartNoticeDialog(Context context) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        mDialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 0.97f;
        lp.dimAmount = 0.7f;

        mDialog.getWindow().setWindowAnimations(R.style.alphaAnimation);
        mDialog.setCanceledOnTouchOutside(true);

        initDialogView();
    }

    private void initDialogView() {
        // Inflated without a parent; the dialog window becomes its parent in showDialog.
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.activity_fans_pie_start_notice_dialog, null);
        // The cast requires the application object to be a MyApplication.
        myApplication = (MyApplication) mContext.getApplicationContext();

        // Read once here, so a later change in screen width does not resize the image.
        screenWidth = Base.getScreenWidthPx(mContext);
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);

        fp_notice_close_btn = (RelativeLayout) dialogView.findViewById(R.id.fp_notice_close_btn);
        fp_notice_img = (ImageView) dialogView.findViewById(R.id.fp_notice_img);

        initButtonOnClickListener();
    }

    /**
     * Without a notice nothing is changed. Without a bitmap the image is cleared.
     */
    private void initNoticeInfo() {
        if(mNoticeInfo == null){
            return;
        }

        if (mBitmap != null) {
            int margin = Helper.dip2px(mContext, 15);
            // Scales the image so its width equals the screen width minus 15 dp on each side,
            // keeping its aspect ratio. For example, with a 1080 px screen, a 45 px margin and a
            // 660×440 bitmap, rate is 990/660 = 1.5, giving 990×660.
            float rate = (float) (screenWidth - margin * 2) / (float) mBitmap.getWidth();
            int width = Math.round(mBitmap.getWidth() * rate);
            int height = Math.round(mBitmap.getHeight() * rate);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            fp_notice_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            fp_notice_img.setLayoutParams(params);
            fp_notice_img.setImageBitmap(mBitmap);
        } else {
            fp_notice_img.setImageDrawable(null);
        }
    }

    private void initButtonOnClickListener() {
        fp_notice_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });
        fp_notice_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startIntent();
            }
        });
    }

    // Opens the target the notice points to, chosen by its action type
    private void startIntent() {
        // Reads the notice stored by showDialog; values other than 1 to 5 do nothing and leave the
        // dialog open.
        switch (mNoticeInfo.getAction_type()) {
            // Types 1 and 3 only close the dialog.
            case 1:
                dialogDismiss();
                break;
            case 2: {
                // Type 2 opens the topic screen with action_id; the dialog closes after the
                // activity is started.
                Intent it = new Intent(mContext, FansPieNewTopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("topic_id", mNoticeInfo.getAction_id());
                it.putExtras(bundle);
                mContext.startActivity(it);
                dialogDismiss();
            }
            break;
            case 3:
                dialogDismiss();
                break;
            case 4: {
                // Type 4 opens the expression screen with action_id and a fixed main category.
                Intent it = new Intent(mContext, ShowExpressionsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", mNoticeInfo.getAction_id());
                bundle.putInt("category", CategoryInfo.CATEGORY_EM_MAIN);
                it.putExtras(bundle);
                mContext.startActivity(it);
                dialogDismiss();
            }
            break;
            case 5: {
                // Type 5 opens a web page whose address comes from action_data rather than
                // action_id.
                Intent it = new Intent(mContext, FansPieWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("h5_url", mNoticeInfo.getAction_data());
                it.putExtras(bundle);
                mContext.startActivity(it);
                dialogDismiss();
            }
            break;
        }
    }

    public void showDialog(NoticeInfo noticeInfo, Bitmap bitmap) {
        if (mDialog != null) {
            mDialog.show();
            // Set after show(), so this view replaces the dialog's own content; the same view
            // object is reused on every showing.
            mDialog.getWindow().setContentView(dialogView);

            // Stored before initNoticeInfo runs, because it reads both fields.
            mNoticeInfo = noticeInfo;
            mBitmap = bitmap;

            initNoticeInfo();
        }
    }

    public void dialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mNoticeInfo = null;
            // The bitmap passed to showDialog is recycled here, so the caller must not draw it
            // afterwards; a bitmap that is already recycled is skipped.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
    }
}
