/*
 * Shows a dialog anchored to the bottom of the screen with a row of frame thumbnails, and reports
 * the ID of the tapped frame to a ClickListener as three digits. The constructor sizes the window
 * and builds the built-in thumbnails, with the original bitmap first. It then starts
 * GetTieTieFrameTask, whose response appends one thumbnail per fetched frame after the built-in
 * ones. All thumbnails share one LayoutParams object and one container. showDialog installs the
 * prebuilt view, and dialogDismiss recycles the bitmap passed in before dismissing.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bitmapfun.util.newUtil.ImageCacheManager;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.data.TieTieFrameDataInfo;
import com.evlevel.fanspiedemo.task.GetTieTieFrameTask;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;

public  class ShowAllFrameDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private View dialogView;
    private LinearLayout show_category_content_layout;
    private ClickListener clickListener;
    /**
     * Receives the zero-padded frame ID of a tapped thumbnail; "000" is the ID of the
     * original-bitmap entry.
     */
    public interface ClickListener{
        void buttonEvent(String label);
    }

    private Drawable mDefaultDrawable;
    private Bitmap oriBitmap;
    private int margin;
    private boolean isFirst = true;
    /**
     * One 80dp-square LayoutParams with 10dp margins on every side, shared by every thumbnail,
     * including those added later by addNewFrame.
     */
    private final LinearLayout.LayoutParams params;

    public ShowAllFrameDialog(Context context, Bitmap oriBitmap) {
        mContext = context;
        this.oriBitmap = oriBitmap;
        mDefaultDrawable = Base.getDefaultImageDrawable(mContext);
        margin = Helper.dip2px(mContext, 10);
        params = new LinearLayout.LayoutParams(Helper.dip2px(mContext, 80) , Helper.dip2px(mContext, 80));
        params.bottomMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.leftMargin = margin;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setCancelable(true);
        mDialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = Base.getScreenWidthPx(mContext);
        // The window spans the screen width and is 130dp plus 2px tall, which fits one row of 80dp
        // thumbnails with their 10dp top and bottom margins.
        lp.height = Helper.dip2px(mContext, 130) + 2;
        lp.alpha = 1.0f;
        // A dim amount of 0 together with FLAG_DIM_BEHIND leaves the window behind undimmed.
        lp.dimAmount=0.0f;
        Window window = mDialog.getWindow();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.popupAnimation);
        mDialog.setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);

        // The view tree and built-in thumbnails exist before the task starts, so the container is
        // ready when the response appends to it.
        initDialogView();

        GetTieTieFrameTask getTieTieFrameTask = new GetTieTieFrameTask(mContext);
        getTieTieFrameTask.setOnResponseListener(frameListener);
        getTieTieFrameTask.taskExecute();
    }

    private void initDialogView() {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.show_all_frame_dialog_layout, null);
        show_category_content_layout = (LinearLayout) dialogView.findViewById(R.id.show_all_frame_dialog_layout);

        TextView dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        dialog_title.setText("相框");
        initCategoryContent();
    }


    private void initCategoryContent() {

        show_category_content_layout.removeAllViews();


        // listDrawable and listID are parallel: entry i's thumbnail belongs to ID i. Adding a frame
        // means inserting into both lists at the same index.
        ArrayList<Integer> listDrawable = new ArrayList<>();

        ArrayList<String> listID = new ArrayList<>();

        // the first entry is a placeholder; its thumbnail is the original bitmap
        listDrawable.add(0);
        listDrawable.add(R.drawable.frame_icon_11);
        listDrawable.add(R.drawable.frame_icon_12);
        listDrawable.add(R.drawable.frame_icon_13);
        listDrawable.add(R.drawable.frame_icon_14);
        listDrawable.add(R.drawable.frame_icon_15);

        listDrawable.add(R.drawable.frame_icon_1);
        listDrawable.add(R.drawable.frame_icon_2);
        listDrawable.add(R.drawable.frame_icon_3);
        listDrawable.add(R.drawable.frame_icon_4);
        listDrawable.add(R.drawable.frame_icon_7);

        listID.add("000");
        listID.add("011");
        listID.add("012");
        listID.add("013");
        listID.add("014");
        listID.add("015");

        listID.add("001");
        listID.add("002");
        listID.add("003");
        listID.add("004");
        listID.add("007");

        for (int i = 0; i < listDrawable.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
            imageView.setLayoutParams(params);

            // Index 0 skips the placeholder resource 0 and shows the original bitmap instead.
            if(i == 0)
                imageView.setImageBitmap(oriBitmap);
            else
                imageView.setImageResource(listDrawable.get(i));


            // Copied into a final local so each handler reports the ID at its own position; for
            // example, the thumbnail at index 6 reports "001".
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A frame tap leaves this dialog open, and setClickListener must have been
                    // called before any tap.
                    clickListener.buttonEvent(listID.get(finalI));
                }
            });

            show_category_content_layout.addView(imageView);
        }




    }

    private final GetTieTieFrameTask.OnResponseListener frameListener = new GetTieTieFrameTask.OnResponseListener() {
        @Override
        public void OnResponse(final ArrayList<TieTieFrameDataInfo> result) {

            // Fetched frames are appended after the eleven built-in thumbnails, which are not
            // cleared.
            addNewFrame(result);

        }

        @Override
        public void OnError(String error) {

        }

    };


    private void addNewFrame(final ArrayList<TieTieFrameDataInfo> result) {
        for (TieTieFrameDataInfo info : result) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
            imageView.setLayoutParams(params);
            // The thumbnail path goes into the view's tag and into the image listener, and the
            // same default drawable is passed for both drawable arguments of that listener.
            imageView.setTag(info.getThumb_path());

            ImageCacheManager.loadImage(info.getThumb_path(),
                    ImageCacheManager.getImageListener(imageView, mDefaultDrawable, mDefaultDrawable,info.getThumb_path()));

            // Pads the numeric ID to at least three digits to match the built-in IDs: 7 becomes
            // "007", 15 becomes "015", and 1234 stays "1234".
            final String frameID = String.format("%03d", info.getFrame_id());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.buttonEvent(frameID);
                }
            });

            show_category_content_layout.addView(imageView);
        }

    }


    public void showDialog() {
        if (mDialog != null) {

            // The content view is set after show() because the AlertDialog installs its own layout
            // when first shown, which would replace a view set earlier; the same prebuilt view is
            // reused on every show.
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(dialogView);

        }
    }

    public void dialogDismiss() {
        if (mDialog != null) {
            // Recycles the bitmap passed to the constructor, so the caller must not draw that
            // bitmap after dismissing.
            if (oriBitmap != null)
                oriBitmap.recycle();
            mDialog.dismiss();
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
