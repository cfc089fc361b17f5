/*
 * Shows a non-cancelable dialog that pages through a caller-supplied list of ImageViews in a
 * ViewPager, with a row of dots below it that marks the current page. The caller sets the images
 * with setImageList and a listener with setClickListener, then calls showDialog. showDialog
 * inflates the layout, sizes the pager, builds one dot per image and wires the confirm button. The
 * inner adapter hands out the list's own ImageView objects as pages, and tapping either the last
 * page or the confirm button calls confirmEvent; closing the dialog is left to dialogDismiss.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Base;
import com.evlevel.fanspiedemo.util.Helper;

import java.util.ArrayList;

public class ShowAttentionCreationDialog {
    /**
     * The page views themselves; the adapter adds and removes these exact instances, so each must
     * have no parent when it is paged in.
     */
    private ArrayList<ImageView> mListImage;
    private Context mContext;
    private AlertDialog mDialog;
    private TextView attention_content_label;
    private LinearLayout index_linear;
    private ViewPager attention_viewPager;
    private AttentionViewAdapter mAdapter;
    private ClickListener clickListener;

    public ShowAttentionCreationDialog(Context context){
        mContext=context;
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        mDialog=builder.create();
        mAdapter=new AttentionViewAdapter();
        mListImage=new ArrayList<>();
    }

    /**
     * Replaces the list by reference; call it before showDialog, since both the dot count and the
     * adapter's page count come from this list.
     */
    public void setImageList(ArrayList<ImageView> listImage){
        mListImage=listImage;
    }

    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
            Window window=mDialog.getWindow();
            // Set after show(), so this layout replaces the content the dialog builds when it is
            // first shown; the lookups below find views only in this layout.
            window.setContentView(R.layout.attention_dialog);
            TextView attention_confirm_btn=(TextView)window.findViewById(R.id.cre_attention_confirm_btn);
            attention_viewPager=(ViewPager) window.findViewById(R.id.cre_attention_viewPager);
            index_linear=(LinearLayout)window.findViewById(R.id.cre_attention_viewPager_index_linear);

            // The pager keeps a 398:640 ratio at three quarters of the screen width. On a 1080 px
            // screen, scaleWidth is 810 and scaleHeight is 810/398*640 ≈ 1302.5, rounded to 1303.
            int width = 398;
            int height = 640;
            int scaleWidth=Math.round(Base.getScreenWidthPx(mContext)*0.75f);
            int scaleHeight = Math.round(scaleWidth/(float) width*height);
            FrameLayout.LayoutParams paramsView = new FrameLayout.LayoutParams(scaleWidth, scaleHeight);
            attention_viewPager.setLayoutParams(paramsView);
            attention_viewPager.setAdapter(mAdapter);
            attention_confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no null check, so a listener must be set before the button is
                    // tapped; the dialog is not dismissed here.
                    clickListener.confirmEvent();
                }
            });

            // One dot per image, each starting enabled; an enabled dot is the unselected look, and
            // the disabled one marks the current page.
            for(int i=0;i<mListImage.size();i++){
                ImageView item = new ImageView(mContext);
                item.setImageResource(R.drawable.point);
                item.setEnabled(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = Helper.dip2px(mContext, 5);
                item.setLayoutParams(params);
                index_linear.addView(item);
            }
            // Page 0 is current at first; this needs at least one image, since an empty list
            // leaves no child at index 0.
            index_linear.getChildAt(0).setEnabled(false);
            attention_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Re-enables every dot, then disables only the selected one, so exactly one
                    // dot is marked.
                    setAllIndexNor();
                    index_linear.getChildAt(position).setEnabled(false);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
    public void dialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Each page is the ImageView itself and is also returned as the page key, which is why
     * isViewFromObject compares by identity.
     */
    private class AttentionViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListImage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mListImage.get(position));
            mListImage.get(position).setAdjustViewBounds(true);
            // Only the last page gets a tap handler, which gives a second way to confirm besides
            // the button.
            if(position==mListImage.size()-1){
                mListImage.get(position).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.confirmEvent();
                    }
                });
            }
            return mListImage.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance that instantiateItem added, so it can be added again when
            // the user pages back.
            container.removeView(mListImage.get(position));
        }
    }
    /**
     * Resets all dots to the enabled, unselected look before one is marked again.
     */
    private void setAllIndexNor() {
        for (int i = 0; i < index_linear.getChildCount(); i++) {
            index_linear.getChildAt(i).setEnabled(true);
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
