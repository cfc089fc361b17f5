/*
 * A ViewFlipper whose slideNext and slidePrevious set the slide direction before flipping: the
 * next page enters from the right, the previous page from the left.
 */
package com.evlevel.fanspiedemo.tucaoapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.evlevel.fanspiedemo.app.R;

/**
 * EditActivity 的三页切换（内容编辑、预览、标题输入），左右滑动切页
 */
public class ViewFlipperDemoActivity extends ViewFlipper {

    public ViewFlipperDemoActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void slideNext() {
        // Animations are reset on every call because one flipper moves both ways; keeping the last
        // pair would play the wrong direction.
        setInAnimation(getContext(), R.anim.slide_in_right);
        setOutAnimation(getContext(), R.anim.slide_out_left);
        showNext();
    }

    public void slidePrevious() {
        setInAnimation(getContext(), R.anim.slide_in_left);
        setOutAnimation(getContext(), R.anim.slide_out_right);
        showPrevious();
    }
}
