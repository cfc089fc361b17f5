/*
 * Shows a dialog anchored to the bottom of the screen with a strip of category buttons above a row
 * of text-style thumbnails. It reports the ID of the tapped thumbnail to a ClickListener, then
 * dismisses. The constructor sizes the window and builds the single category button. Tapping that
 * button resets the category highlights, marks itself and fills the content row through
 * initCategoryContent. On the first show that finds a category button, showDialog clicks it so the
 * row is filled without user input.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;

public  class ShowAllTextDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private View dialogView;
    private LinearLayout show_category_content_layout;
    private LinearLayout dialog_category_view;
    private ClickListener clickListener;
    public interface ClickListener{
        void buttonEvent(String label);
    }

    // number of items shown for each category
    private  int[] categories = {8};
    private int margin;
    private boolean isFirst = true;

    public ShowAllTextDialog(Context context) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setCancelable(true);
        mDialog = builder.create();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = Base.getScreenWidthPx(mContext);
        // 175dp plus 2px leaves room for the category strip above the 80dp thumbnails, and the
        // window behind is dimmed at 0.7.
        lp.height = Helper.dip2px(mContext, 175) + 2;
        lp.alpha = 0.97f;
        lp.dimAmount=0.7f;
        Window window = mDialog.getWindow();
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.popupAnimation);
        mDialog.setCanceledOnTouchOutside(true);
        window.setGravity(Gravity.BOTTOM);

        initDialogView();
    }

    private void initDialogView() {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.show_all_text_dialog_layout, null);

        dialog_category_view = (LinearLayout) dialogView.findViewById(R.id.dialog_category_view);
        show_category_content_layout = (LinearLayout) dialogView.findViewById(R.id.show_all_text_dialog_layout);

        // margin is set here, before any category click can run initCategoryContent, which reads
        // it for the thumbnail margins.
        margin = Helper.dip2px(mContext, 10);
        int margin_16 = Helper.dip2px(mContext, 16);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Helper.dip2px(mContext, 70)
                , Helper.dip2px(mContext, 50));

        // Builds one category button; its handler always passes category 0, the only index that
        // categories holds.
        for (int i = 0; i < 1; i++) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.add_exp_child_view, null);
            convertView.setLayoutParams(params);
            ImageView catImg = (ImageView) convertView.findViewById(R.id.exp_child_img);
            catImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            catImg.setPadding(margin_16, margin_16, margin_16, margin_16);
            catImg.setImageResource(R.drawable.dialog_cate_normal_edit);
            dialog_category_view.addView(convertView);


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing every highlight before setting this view's background leaves the
                    // tapped category as the one shown selected.
                    setAllCateBtnUnselected();
                    v.setBackgroundResource(R.drawable.shape_half_trans);
                    initCategoryContent(0);

                }
            });
        }
    }


    /**
     * Rebuilds the content row: the first categories[position] entries of the parallel lists
     * become thumbnails, and each one reports the ID at its index.
     */
    private void initCategoryContent(int position) {

        show_category_content_layout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Helper.dip2px(mContext, 80) , Helper.dip2px(mContext, 80));
        params.bottomMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.leftMargin = margin;

        ArrayList<Integer> listDrawable = new ArrayList<>();
        listDrawable.add(R.drawable.tietie_trans_edittext);
        listDrawable.add(R.drawable.tietie_005_edittext);
        listDrawable.add(R.drawable.tietie_006_edittext);
        listDrawable.add(R.drawable.tietie_007_edittext);

        listDrawable.add(R.drawable.tietie_008_edittext);
        listDrawable.add(R.drawable.tietie_normal_edittext);
        listDrawable.add(R.drawable.tietie_003_edittext);
        listDrawable.add(R.drawable.tietie_004_edittext);

        ArrayList<String> listID = new ArrayList<>();
        // IDs follow display order, not numeric order: index 4 shows tietie_008_edittext and
        // reports "008", while index 5 shows tietie_normal_edittext and reports "002".
        listID.add("001");
        listID.add("005");
        listID.add("006");
        listID.add("007");
        listID.add("008");
        listID.add("002");
        listID.add("003");
        listID.add("004");




        for (int i = 0; i < categories[position]; i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.trans_to_half_trans_selector);
            imageView.setLayoutParams(params);
            imageView.setImageResource(listDrawable.get(i));

            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The ID is reported before dismissing, so the listener runs while the dialog
                    // is still showing.
                    clickListener.buttonEvent(listID.get(finalI));
                    dialogDismiss();
                }
            });

            show_category_content_layout.addView(imageView);
        }
    }

    /**
     * Only children that are FrameLayout instances get the transparent background back, so a
     * category view whose inflated root is another type keeps its highlight.
     */
    private void setAllCateBtnUnselected() {
        for(int i = 0; i < dialog_category_view.getChildCount(); i++){
            View childView = dialog_category_view.getChildAt(i);
            if(childView instanceof FrameLayout){
                childView.setBackgroundResource(R.drawable.shape_trans);
            }
        }
    }



    public void showDialog() {
        if (mDialog != null) {

            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(dialogView);
            // select the first category on the first show
            if(isFirst){
                View view = dialog_category_view.getChildAt(0);
                if(view != null){
                    view.performClick();
                    isFirst = false;
                }
            }

        }
    }



    public void dialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
