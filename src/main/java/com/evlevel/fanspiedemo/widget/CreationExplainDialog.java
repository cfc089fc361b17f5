/*
 * Shows a bottom-anchored dialog that walks through four explanation images in a
 * CreationExplainBannerView, with two action rows and close controls. The constructor builds the
 * dialog and a back-key hook that records in shared preferences that the explanation was seen.
 * showDialog then sets the layout, and initDialog finds the views, starts the entry animation,
 * attaches click handlers and feeds the banner. Every tappable view reports index 0 to the
 * listener, which decides what follows, and dialogDismiss plays exit animations before closing.
 * setOnResponseListener must be called before the user can tap, and the other public methods work
 * only after showDialog.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlevel.fanspiedemo.app.R;

/**
 * 新建图像说明所用Dialog
 */
public class CreationExplainDialog {

    private RotateAnimation closeAnimStart;
    private RotateAnimation closeAnimEnd;
    private Animation shareAnimStart;
    private Animation shareAnimEnd;
    private Animation creationAnimStart;
    private Animation creationAnimEnd;
    private LinearLayout creation_type_nine_btn;
    private LinearLayout creation_type_diy_btn;
    private LinearLayout creation_type_close_btn;

    private LinearLayout creation_explain_dialog_ll;
    private ImageView close_explain_img;
    private Context mContext;
    private AlertDialog mDialog;
    private Window mWindow;
    private int showType;

    private OnResponseListener mResponseListener;
    private CreationExplainAdapter mBannerAdapter;
    private CreationExplainBannerView bannerView;
    /**
     * Four drawable ids for the banner, one per page, matching the banner listener's positions 0
     * to 3.
     */
    private int[] images = {R.drawable.create_explain_1,R.drawable.create_explain_2
            ,R.drawable.create_explain_3,R.drawable.create_explain_4};

    public CreationExplainDialog(Context context, int showType) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        mDialog = builder.create();
        mWindow = mDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        // A touch outside closes the dialog directly, so the exit animations in dialogDismiss and
        // the back-key preference write are both skipped on that path.
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // The listener sees both key-down and key-up, so the flag may be written twice.
                // Returning false leaves the key to the dialog's normal handling.
                if (i == KeyEvent.KEYCODE_BACK) {
                    SharedPreferences setting = mContext.getSharedPreferences("is_first_time_6100", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putBoolean("is_explained_tip", true);
                    // commit writes synchronously on the calling thread.
                    editor.commit();
                }
                return false;
            }
        });

        this.showType = showType;
    }

    public void showDialog() {
        if (mDialog != null) {
            // The content view is set after show(). initDialog must come after it, because the
            // views it looks up exist only once this layout is in the window.
            mDialog.show();
            mWindow.setContentView(R.layout.creation_explain_dialog);
            initDialog();
        }
    }

    /**
     * 初始化控件和说明图片
     */
    private void initDialog() {
        creation_explain_dialog_ll = (LinearLayout) mWindow.findViewById(R.id.creation_explain_dialog_ll);
        creation_type_nine_btn = (LinearLayout) mWindow.findViewById(R.id.creation_type_nine_btn);
        creation_type_diy_btn = (LinearLayout) mWindow.findViewById(R.id.creation_type_diy_btn);
        creation_type_close_btn = (LinearLayout) mWindow.findViewById(R.id.creation_type_close_btn);
        close_explain_img = (ImageView) mWindow.findViewById(R.id.close_explain_img);
        bannerView = (CreationExplainBannerView) mWindow.findViewById(R.id.collection_banner);
        initAnimations();
        setButtonClickListener();
        mBannerAdapter = new CreationExplainAdapter(mContext);
        // The adapter is attached before setAdapterData, because setAdapterData writes its data
        // into that adapter.
        bannerView.setAdapter(mBannerAdapter);
        // The nine row is passed as the row for pages 0 and 1, and the diy row as the row for
        // pages 2 and 3.
        bannerView.setAdapterData(images, creation_type_nine_btn, creation_type_diy_btn);
        bannerView.updateAdapter();
        bannerView.setViewPagerDefaultPosition(true);
        // Sets the starting state explicitly after positioning, because the pager's default page
        // may fall outside 0 to 3, where the listener changes nothing.
        creation_type_nine_btn.setVisibility(View.VISIBLE);
        creation_type_diy_btn.setVisibility(View.INVISIBLE);
        // showType 0 shows the close row. Any other value removes it, which also makes
        // dialogDismiss close at once without animation.
        if (showType == 0) {
            creation_type_close_btn.setVisibility(View.VISIBLE);
        } else {
            creation_type_close_btn.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        shareAnimStart = AnimationUtils.loadAnimation(mContext, R.anim.creation_dialog_left_anim_start);
        shareAnimEnd = AnimationUtils.loadAnimation(mContext, R.anim.creation_dialog_left_anim_end);
        creationAnimStart = AnimationUtils.loadAnimation(mContext, R.anim.creation_dialog_right_anim_start);
        creationAnimEnd = AnimationUtils.loadAnimation(mContext, R.anim.creation_dialog_right_anim_end);
        // Each rotation turns a full 360 degrees about the view's center in 300 ms. closeAnimEnd
        // is the reverse turn that times the close in dialogDismiss.
        closeAnimStart = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        closeAnimStart.setDuration(300);
        closeAnimEnd = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        closeAnimEnd.setDuration(300);
        // Only the nine row plays an entry animation here.
        creation_type_nine_btn.startAnimation(shareAnimStart);
        // Attaching the listener right after startAnimation still catches the end, because the
        // animation only runs when the view next draws.
        shareAnimStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                creation_type_nine_btn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 按钮的点击事件响应监听器
     */
    private void setButtonClickListener() {
        creation_type_nine_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler in this method sends 0, so the listener cannot tell which view was
                // tapped. mResponseListener must be set beforehand, or a tap throws
                // NullPointerException.
                mResponseListener.OnBtnClick(0);
            }
        });

        creation_type_diy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResponseListener.OnBtnClick(0);
            }
        });

        creation_type_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResponseListener.OnBtnClick(0);
            }
        });

        close_explain_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResponseListener.OnBtnClick(0);
            }
        });

        // Taps on the outer container outside its children are reported the same way as the
        // buttons.
        creation_explain_dialog_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResponseListener.OnBtnClick(0);
            }
        });
    }

    public void setOnResponseListener(OnResponseListener listener) {
        mResponseListener = listener;
    }

    /**
     * Dialog的Dismiss操作
     */
    public void dialogDismiss() {
        if (mDialog != null) {
            // Only valid after showDialog, which finds these views. The dialog closes when the
            // close button's reverse rotation ends, 300 ms later, or at once if that button is gone.
            if (creation_type_close_btn.getVisibility() == View.GONE) {
                mDialog.dismiss();
                return;
            }
            // All three exit animations start together, and only the close rotation's end closes
            // the dialog.
            creation_type_nine_btn.startAnimation(shareAnimEnd);
            creation_type_diy_btn.startAnimation(creationAnimEnd);
            creation_type_close_btn.startAnimation(closeAnimEnd);
            // A later call sets a new listener on the same animation, replacing the earlier one,
            // so only one dismiss handler is active.
            closeAnimEnd.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both rows are hidden before closing, so they stay out of sight once the exit
                    // animations stop applying.
                    creation_type_nine_btn.setVisibility(View.INVISIBLE);
                    creation_type_diy_btn.setVisibility(View.INVISIBLE);
                    mDialog.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Toggles the nine row, which the banner also toggles on page changes, so a later page change
     * can override this call. Requires showDialog first.
     */
    public void shareCreateVisible(boolean flag) {
        if (flag) {
            creation_type_nine_btn.setVisibility(View.VISIBLE);
        } else {
            creation_type_nine_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the diy row under the same conditions: it needs showDialog first, and a banner page
     * change can override it.
     */
    public void ttCreateVisible(boolean flag) {
        if (flag) {
            creation_type_diy_btn.setVisibility(View.VISIBLE);
        } else {
            creation_type_diy_btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 回调接口
     */
    public interface OnResponseListener {
        /**
         * This dialog always passes 0.
         */
        void OnBtnClick(int btnIndex);
    }
}
