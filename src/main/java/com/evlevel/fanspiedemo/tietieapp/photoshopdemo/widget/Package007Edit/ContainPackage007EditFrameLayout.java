/*
 * Hosts a draggable text label over a decorative frame: a TouchEditView is stacked above a
 * Package007EditBackImageView, and each change in the label's position or size is passed to the
 * frame through setFourPoint so the frame redraws around it. onTouchEvent decides on each press
 * whether it hit the frame's delete icon, its resize rectangle or the label, then moves the label
 * or the corner point while dragging and opens the keyboard on a tap. checkFlag and the frame's
 * checked state record whether this instance is selected, and the ContainEditListener is called on
 * selection and deletion, so setContainEditListener must be called before the label is touched.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package007Edit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.TouchEditView;
import com.evlevel.fanspiedemo.util.Base;

public class ContainPackage007EditFrameLayout extends SuperEditFrameLayout {

    private Context mContext;
    private InputMethodManager imm;
    private Package007EditBackImageView mImageView;
    private TouchEditView mEditText;
    private FrameLayout.LayoutParams mEditParams;
    /**
     * Which drag a gesture performs is chosen once on ACTION_DOWN and then read on every
     * ACTION_MOVE of that gesture.
     */
    private static final int EDIT_DRAG = 0;
    private static final int CORNER_DRAG = 1;
    private int mode = EDIT_DRAG;
    private ContainEditListener containEditListener;
    /**
     * True while this instance is selected; it is cleared by a press outside the label or by
     * setBitmapUnselected, and a press on the delete icon only deletes while it is true.
     */
    private boolean checkFlag = true;

    /**
     * Finger and view positions captured on ACTION_DOWN; each move adds the total finger
     * displacement to these origins instead of summing small per-event deltas, so rounding does
     * not pile up.
     */
    private float x_down;
    private float y_down;
    private float oriEditTextX;
    private float oriEditTextY;
    private float oriCornerX;
    private float oriCornerY;

    public ContainPackage007EditFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ContainPackage007EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContainPackage007EditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds both children in code: the frame fills the layout and the label is added after it, so
     * the label is drawn on top and gets the touches.
     */
    private void init(Context context) {
        mContext = context;
        final int screenWidth = Base.getScreenWidthPx(mContext);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(mImageParams);
        mImageView = new Package007EditBackImageView(mContext);
        mImageView.setLayoutParams(mImageParams);
        addView(mImageView);
        mEditText = new TouchEditView(mContext);
        mEditParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(mEditParams);
        mEditText.setHint("单击编辑");
        mEditText.setBackgroundColor(0x00000000);
        mEditText.setTextColor(0xFF3A1D00);
        if (Base.isHdScreen(mContext)) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        } else {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // The label wraps at a third of the screen width and starts at (width/2, width/2); on a
        // 1080 px wide screen that is 360 px and (540, 540).
        mEditText.setMaxWidth((int) (screenWidth / 3f));
        mEditText.setVisibility(INVISIBLE);
        // Touch on the label stays off until a tap in onTouchEvent turns it on, so presses reach
        // this layout's drag logic first.
        mEditText.setTouchEnable(false);
        mEditText.setX(screenWidth / 2f);
        mEditText.setY(screenWidth / 2f);
        mEditText.setPadding(8, 8, 8, 8);
        addView(mEditText);

        // Show the edit text once it has been laid out, then size the frame around it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setVisibility(VISIBLE);
                float editText_X = mEditText.getX();
                float editText_Y = mEditText.getY();
                // The corner point and its offset are derived from the label's measured size,
                // which is only known after layout, so they are set inside the delayed runnable
                // and not in init.
                mImageView.setPointCorner(editText_X + mEditText.getWidth() - 30, editText_Y + mEditText.getHeight() + 100);
                mImageView.setCornerCenterOffset(mEditText.getHeight() / 2f - 5);
                mImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y + mEditText.getHeight());
            }
        }, 100);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posted with a delay so the label's width and height are read after the text
                // change has been laid out, rather than the size from before the edit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float x = mEditText.getX();
                        float y = mEditText.getY();
                        mImageView.setFourPoint(x, y, x + mEditText.getWidth(), y + mEditText.getHeight());
                    }
                }, 20);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action drops the pointer index bits, so a second finger's down and up events
        // fall through and are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                x_down = event.getX();
                y_down = event.getY();
                oriEditTextX = mEditText.getX();
                oriEditTextY = mEditText.getY();
                Rect dst_resize = mImageView.getResizeBitmapRect();
                // The corner drag starts from the centre of the resize rectangle read from the
                // frame; integer division rounds it down.
                oriCornerX = (dst_resize.left + dst_resize.right) / 2;
                oriCornerY = (dst_resize.top + dst_resize.bottom) / 2;

                // The label's rectangle grown by 5 px on each side, listed clockwise from
                // top-left, as the polygon for pointInRect.
                float[] pointX = new float[4];
                float[] pointY = new float[4];
                pointX[0] = mEditText.getX() - 5;
                pointY[0] = mEditText.getY() - 5;
                pointX[1] = mEditText.getX() + mEditText.getWidth() + 5;
                pointY[1] = mEditText.getY() - 5;
                pointX[2] = mEditText.getX() + mEditText.getWidth() + 5;
                pointY[2] = mEditText.getY() + mEditText.getHeight() + 5;
                pointX[3] = mEditText.getX() - 5;
                pointY[3] = mEditText.getY() + mEditText.getHeight() + 5;

                // The delete icon is tested before anything else; returning false on ACTION_DOWN
                // means the rest of this gesture is not delivered to this view.
                if (isInDelete(event.getX(),event.getY())){
                    if (!checkFlag){
                        return false;
                    }
                    containEditListener.deleteEdit(this);
                    hideEditTextKeyboard();
                    return false;
                }
                // Any press not inside the enlarged resize rectangle is treated as a label drag.
                if (isInResize(event.getX(), event.getY())) {
                    mode = CORNER_DRAG;
                } else {
                    mode = EDIT_DRAG;
                }
                if (mode == EDIT_DRAG) {
                    // A press outside the padded label deselects this instance and declines the
                    // gesture, so the layout underneath can handle it.
                    if (!pointInRect(4, pointX, pointY, x_down, y_down)) {
                        hideEditTextKeyboard();
                        mEditText.setTouchEnable(false);
                        mImageView.isEditTextChecked(false);
                        checkFlag = false;
                        return false;
                    }
                }
                // The listener is told first, then this instance marks itself selected and makes
                // the frame draw its delete icon.
                containEditListener.checkTouch(this);
                checkFlag = true;
                mImageView.isEditTextChecked(true);
                break;
            case MotionEvent.ACTION_UP:
                float x_up = event.getX();
                float y_up = event.getY();
                float delta_x = x_up - x_down;
                float delta_y = y_up - y_down;

                // A finger that moved less than 20 px counts as a tap and starts text editing; a
                // move of (12, 16) is exactly 20 px, so it counts as a drag.
                if (FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y) < 20) {
                    mEditText.setTouchEnable(true);
                    showEditTextKeyboard();
                    break;
                }

                // After a real drag the label stays touch-disabled, so the next press goes through
                // this layout again.
                mEditText.setTouchEnable(false);

                break;
            case MotionEvent.ACTION_MOVE:
                float x_move = event.getX();
                float y_move = event.getY();
                if (mode == EDIT_DRAG) {
                    setEditTextPosition(x_move - x_down, y_move - y_down);
                } else {
                    setCornerPosition(x_move - x_down, y_move - y_down);

                }
                break;
        }

        return true;
    }

    /**
     * Moves the label to its ACTION_DOWN position plus the finger offset and refits the frame;
     * label x 100 with finger down at 300 and now at 340 gives x = 140.
     */
    private void setEditTextPosition(float delta_x, float delta_y) {
        hideEditTextKeyboard();
        float x = oriEditTextX + delta_x;
        float y = oriEditTextY + delta_y;
        mEditText.setX(x);
        mEditText.setY(y);
        mImageView.setFourPoint(x, y, x + mEditText.getWidth(), y + mEditText.getHeight());
    }

    /**
     * Only the frame's corner point moves; setPointCorner does not redraw, so invalidate is called
     * here.
     */
    private void setCornerPosition(float delta_x, float delta_y) {
        float x = oriCornerX + delta_x;
        float y = oriCornerY + delta_y;
        mImageView.setPointCorner(x, y);
        mImageView.invalidate();
    }


    /**
     * The keyboard is hidden through this layout's window token, and the label loses focus and
     * cursor so no caret is left showing.
     */
    private void hideEditTextKeyboard() {
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * SHOW_FORCED asks the input method to show the keyboard even though the request comes from
     * code and not from a direct touch on the field.
     */
    private void showEditTextKeyboard() {
        mEditText.requestFocus();
        mEditText.setCursorVisible(true);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    // 射线法判断点touchX, touchY 是否在多边形（顶点存入pointX[]和pointY[]）内
    private boolean pointInRect(int sides, float pointX[], float pointY[], float touchX, float touchY) {
        // 点 i 的X,Y坐标用pointX[i],pointY[i]表示，点j的X,Y坐标用pointX[j],pointY[j]表示
        boolean inFlag = false;
        // j trails i, so each pass tests edge (j, i), starting with the closing edge from the last
        // vertex to the first; for corners (95,195),(155,195),(155,235),(95,235) and touch
        // (120,210), only the right edge at x = 155 lies to the right of the touch, giving one
        // crossing and true.
        int j = sides - 1;
        for (int i = 0; i < sides; i++) {
            // Only edges that straddle the touch's y count, which also keeps horizontal edges out
            // of the division below.
            if ((pointY[i] > touchY) != (pointY[j] > touchY)) {

                // The edge's x at height touchY is compared with touchX; each crossing to the
                // right of the touch flips the result.
                if (touchX < (pointX[j] - pointX[i]) * (touchY - pointY[i]) / (pointY[j] - pointY[i]) + pointX[i]) {
                    if (!inFlag) {
                        inFlag = true;
                    } else {
                        inFlag = false;
                    }

                }

            }
            j = i;
        }
        return inFlag;
    }

    /**
     * Plain inclusive bounds test against the rectangle the frame last drew its delete icon into.
     */
    private boolean isInDelete(float touchX, float touchY) {
        Rect dst_delete = mImageView.getDeleteBitmapRect();
        int delete_left = dst_delete.left;
        int delete_top = dst_delete.top;
        int delete_right = dst_delete.right;
        int delete_bottom = dst_delete.bottom;
        if (touchX >= delete_left && touchX <= delete_right &&
                touchY >= delete_top && touchY <= delete_bottom) {
            return true;
        }

        return false;
    }

    /**
     * The resize rectangle is enlarged by 20 px on every side, so a rectangle of
     * (100,100)-(140,140) accepts touches from (80,80) to (160,160).
     */
    private boolean isInResize(float touchX, float touchY) {
        Rect dst_resize = mImageView.getResizeBitmapRect();
        int resize_left = dst_resize.left - 20;
        int resize_top = dst_resize.top - 20;
        int resize_right = dst_resize.right + 20;
        int resize_bottom = dst_resize.bottom + 20;
        if (touchX >= resize_left && touchX <= resize_right &&
                touchY >= resize_top && touchY <= resize_bottom) {
            return true;
        }

        return false;
    }


    public void setContainEditListener(ContainEditListener listener) {
        containEditListener = listener;
    }

    /**
     * Deselects without calling the listener: the delete icon disappears, the keyboard closes and
     * later presses on the delete area are ignored.
     */
    @Override
    public void setBitmapUnselected() {
        mImageView.isEditTextChecked(false);
        hideEditTextKeyboard();
        checkFlag=false;
    }

}
