/*
 * Shows a bottom-anchored dialog offering two creation choices and an optional close control.
 * showDialog sets the layout, and initDialog finds the views, starts an entry animation on each of
 * the three controls and wires the clicks. The two choices report index 0 and 1 to the listener,
 * while the close control and the outer container run dialogDismiss. dialogDismiss plays the exit
 * animations and closes the dialog when the animation it listens to finishes.
 * setOnResponseListener must be called before a choice is tapped, and dialogDismiss relies on
 * views found by showDialog.
 */
package com.evlevel.fanspiedemo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import com.evlevel.fanspiedemo.app.R;

/**
 * 创建方式选择对话框
 */
public class CreationTypeDialog {

    private LinearLayout creation_type_nine_btn;
    private LinearLayout creation_type_diy_btn;
    private LinearLayout creation_type_close_btn;
    private LinearLayout create_ll;
    private Context mContext;
    private AlertDialog mDialog;
    private Window mWindow;
    private int showType;
    private Animation shareAnimStart;
    private Animation shareAnimEnd;
    private Animation creationAnimStart;
    private Animation creationAnimEnd;
    private RotateAnimation closeAnimStart;
    private RotateAnimation closeAnimEnd;

    private OnResponseListener mResponseListener;

    /**
     * 构造函数
     *
     * @param context 上下文信息
     */
    public CreationTypeDialog(Context context, int showType) {
        mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        mDialog = builder.create();
        mWindow = mDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        // A touch outside closes the dialog directly, without the exit animations in
        // dialogDismiss.
        mDialog.setCanceledOnTouchOutside(true);
        this.showType = showType;
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        if (mDialog != null) {
            mDialog.show();
            // The layout is set after show(). initDialog must follow it, because its lookups need
            // these views in the window.
            mWindow.setContentView(R.layout.creation_type_dialog);
            initDialog();
        }
    }

    /**
     * 初始化控件
     */
    private void initDialog() {
        creation_type_nine_btn = (LinearLayout) mWindow.findViewById(R.id.creation_type_nine_btn);
        creation_type_diy_btn = (LinearLayout) mWindow.findViewById(R.id.creation_type_diy_btn);
        creation_type_close_btn = (LinearLayout) mWindow.findViewById(R.id.creation_type_close_btn);
        create_ll = (LinearLayout) mWindow.findViewById(R.id.create_ll);
        initAnimations();
        setButtonClickListener();
        // showType 0 shows the close row. Any other value removes it, and dialogDismiss then waits
        // on the left exit animation instead of the close rotation.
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
        // Each rotation turns a full 360 degrees about the view's center in 300 ms. closeAnimEnd's
        // end is what closes the dialog when showType is 0.
        closeAnimStart = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        closeAnimStart.setDuration(300);
        closeAnimEnd = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        closeAnimEnd.setDuration(300);
        // The three entry animations start in the same pass, so they play together. Each listener
        // attached after its start still fires, because animations run on the next draw.
        creation_type_nine_btn.startAnimation(shareAnimStart);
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
        creation_type_diy_btn.startAnimation(creationAnimStart);
        creationAnimStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaves the diy row visible once its entry animation ends, just as the nine row's
                // listener does for that row.
                creation_type_diy_btn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The close rotation gets no listener, because nothing needs to happen when it ends.
        creation_type_close_btn.startAnimation(closeAnimStart);
    }

    /**
     * 设置按钮的点击事件响应监听器
     */
    private void setButtonClickListener() {
        creation_type_nine_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 0 for the nine row and 1 for the diy row. mResponseListener must be set
                // first, or the tap throws NullPointerException.
                mResponseListener.OnBtnClick(0);
            }
        });

        creation_type_diy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResponseListener.OnBtnClick(1);
            }
        });

        creation_type_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close row closes the dialog with animation instead of reporting to the
                // listener.
                dialogDismiss();
            }
        });
        // Taps on the outer container outside the two choices also close the dialog with
        // animation.
        create_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDismiss();
            }
        });
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器对象
     */
    public void setOnResponseListener(OnResponseListener listener) {
        mResponseListener = listener;
    }

    /**
     * 关闭对话框
     */
    public void dialogDismiss() {
        if (mDialog != null) {
            // Only valid after showDialog, which finds these views. All three exit animations run
            // together, and the dialog closes only when the close rotation ends, 300 ms later, or,
            // when the close button is not shown, when the left exit animation ends.
            creation_type_nine_btn.startAnimation(shareAnimEnd);
            creation_type_diy_btn.startAnimation(creationAnimEnd);
            creation_type_close_btn.startAnimation(closeAnimEnd);
            (showType == 0 ? closeAnimEnd : shareAnimEnd).setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both rows are hidden before closing, so they stay out of sight after the
                    // exit animations stop applying.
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
     * 回调函数
     */
    public interface OnResponseListener {
        /**
         * @param btnIndex 当前点击按钮的序号（九宫格按钮为0，DIY按钮为1）
         */
        void OnBtnClick(int btnIndex);
    }
}
