/*
 * Lays a movable text field over a full-size frame-drawing view and turns touches into moving the
 * text, dragging a corner handle, tapping to edit, or deleting the box. On each press it tests the
 * touch in order against the delete icon, the resize handle and then the text's padded outline.
 * The gesture is kept only for a handle hit or a text hit. Moves are applied as offsets from
 * positions saved at the press. Whenever the text moves or its content changes, the text bounds
 * are pushed to the background view so the frame follows. Selection lives in checkFlag and the
 * background's checked state, and the listener hears of touches and deletions.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package006Edit;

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

/**
 * 操作包006的文字框布局容器
 */
public class ContainPackage006EditFrameLayout extends SuperEditFrameLayout {

    /**
     * Chosen once per gesture on ACTION_DOWN; ACTION_MOVE then moves either the text or the corner
     * handle for the rest of that gesture.
     */
    private static final int EDIT_DRAG = 0;     // 移动框内文字
    private static final int CORNER_DRAG = 1;   // 拖动缩放角点
    private Context mContext;
    private Package006EditBackImageView mEditBackImageView;
    private TouchEditView mEditText;
    private FrameLayout.LayoutParams mEditParams;
    private InputMethodManager imm;

    private int mode = EDIT_DRAG;   // 编辑模式（移动框内文字或者拖动缩放角点）

    // 按下时各标志位置
    private float x_down, y_down;
    /**
     * Text position captured on press; each move adds the total finger offset to it, so no
     * rounding drift builds up over many move events.
     */
    private float oriEditTextX, oriEditTextY;
    /**
     * Centre of the resize icon rect at press time, computed with integer division of the rect
     * edges.
     */
    private float oriCornerX, oriCornerY;
    private ContainEditListener containEditListener;
    private boolean checkFlag = true;//用来标记改文字框是不是在被选中状态


    public ContainPackage006EditFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ContainPackage006EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContainPackage006EditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds two children in a fixed order, background first and text field second, so the text
     * draws above the frame. It then schedules the first frame layout once the text has a size.
     */
    private void init(Context context) {
        mContext = context;
        int screenWidth = Base.getScreenWidthPx(mContext);

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(mImageParams);
        mEditBackImageView = new Package006EditBackImageView(mContext);
        mEditBackImageView.setLayoutParams(mImageParams);
        addView(mEditBackImageView);

        mEditText = new TouchEditView(mContext);
        mEditParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(mEditParams);
        mEditText.setHint("单击编辑");
        mEditText.setBackgroundColor(0x00000000);
        mEditText.setTextColor(0xff3a1d00);
        // Font size doubles on screens that Base reports as HD, in line with the thicker border
        // the background view uses on such screens.
        if (Base.isHdScreen(mContext)){
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        } else {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // Text wraps at a third of the screen width, so 1080 px gives a 360 px maximum.
        mEditText.setMaxWidth((int)(screenWidth / 3f));
        mEditText.setVisibility(INVISIBLE);
        mEditText.setTouchEnable(false);
        // Both coordinates use half the screen width, so on a 1080 px wide screen the top-left
        // starts at (540, 540).
        mEditText.setX(screenWidth / 2f);
        mEditText.setY(screenWidth / 2f);
        mEditText.setPadding(8, 8, 8, 8);
        addView(mEditText);

        // Runs after 100 ms, once layout has normally given the text field a size; before layout
        // getWidth and getHeight return 0. The handle is placed 30 px left of the right edge and
        // 100 px below the bottom, so a 200 by 60 text at (540, 540) puts it at (710, 700).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setVisibility(VISIBLE);

                // 获取文字框坐标
                float editText_X = mEditText.getX();
                float editText_Y = mEditText.getY();
                // 在文字边框外设置一个初始角点坐标
                mEditBackImageView.setPointCorner(mEditText.getWidth() + editText_X - 30,
                        mEditText.getHeight() + editText_Y + 100);
                // 设置角点偏移距离
                mEditBackImageView.setCornerCenterOffset(mEditText.getHeight() / 2f - 5);
                // 设置四个点坐标
                mEditBackImageView.setFourPoint(editText_X, editText_Y,
                        mEditText.getWidth() + editText_X,
                        mEditText.getHeight() + editText_Y);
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
                // Waits 20 ms so the text field has been measured again for the new content before
                // its width and height are read to resize the frame.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 获取文字框坐标
                        float editText_X = mEditText.getX();
                        float editText_Y = mEditText.getY();
                        // 设置四个点坐标
                        mEditBackImageView.setFourPoint(editText_X, editText_Y,
                                mEditText.getWidth() + editText_X,
                                mEditText.getHeight() + editText_Y);
                    }
                }, 20);
            }
        });

    }

    /**
     * Returning false from ACTION_DOWN makes Android stop sending the rest of that gesture here,
     * which lets touches outside this box reach other views. Returning true keeps MOVE and UP
     * coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x_down = event.getX();
                y_down = event.getY();

                oriEditTextX = mEditText.getX();
                oriEditTextY = mEditText.getY();
                // The resize icon centre is taken before any hit test, so a corner drag starts
                // from where the icon currently sits.
                Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
                oriCornerX = (dst_resize.left + dst_resize.right) / 2;
                oriCornerY = (dst_resize.top + dst_resize.bottom) / 2;

                // Corners of the text bounds, each pushed 5 px outward, listed clockwise from
                // top-left so pointInRect can walk them as a closed polygon.
                float pointX[] = new float[4];
                float pointY[] = new float[4];
                pointX[0] = mEditText.getX() - 5;
                pointY[0] = mEditText.getY() - 5;
                pointX[1] = mEditText.getX() + mEditText.getWidth() + 5;
                pointY[1] = mEditText.getY() - 5;
                pointX[2] = mEditText.getX() + mEditText.getWidth() + 5;
                pointY[2] = mEditText.getY() + mEditText.getHeight() + 5;
                pointX[3] = mEditText.getX() - 5;
                pointY[3] = mEditText.getY() + mEditText.getHeight() + 5;
                //判断是否要删除文字框
                if (isInDelete(event.getX(), event.getY())) {
                    //只有在被选中的时候才能被删除
                    if(!checkFlag){
                        // A box that is not selected ignores touches on the last drawn delete icon
                        // position; the press falls through as unhandled.
                        return false;
                    }
                    // The listener receives this container to remove it; the keyboard is then
                    // hidden and the press is not consumed.
                    containEditListener.deleteEdit(this);

                    hideEditTextKeyboard();
                    return false;
                }
                //判断是否触摸到缩放区域
                if (isInResize(event.getX(), event.getY())) {
                    // Handle hits take priority over the text outline, so a touch on both drags
                    // the corner.
                    mode = CORNER_DRAG;
                } else {
                    mode = EDIT_DRAG;
                }
                //判断是否是触摸到文字框,没有就不接受这个down事件
                if (mode == EDIT_DRAG && !pointInRect(4, pointX, pointY, x_down, y_down)) {
                    // A miss deselects this box, which means no delete icon is drawn and the text
                    // is not editable until it is touched again.
                    hideEditTextKeyboard();
                    mEditText.setTouchEnable(false);
                    mEditBackImageView.isEditTextChecked(false);
                    checkFlag = false;
                    return false;
                }

                // Told before this box marks itself selected, so the listener can deselect other
                // boxes first.
                containEditListener.checkTouch(this);
                checkFlag = true;
                mEditBackImageView.isEditTextChecked(true);

                break;
            case MotionEvent.ACTION_MOVE:
                float x_move = event.getX();
                float y_move = event.getY();

                // Both branches use the offset from the press point, not from the previous move.
                if (mode == EDIT_DRAG) {
                    setEditTextPosition(x_move - x_down, y_move - y_down);
                } else {
                    setCornerPosition(x_move - x_down, y_move - y_down);
                }
                break;
            case MotionEvent.ACTION_UP:
                float x_up = event.getX();
                float y_up = event.getY();
                float delta_x = x_up - x_down;
                float delta_y = y_up - y_down;
                // Total travel under 20 px counts as a tap and opens editing. A move of 12 by 16
                // gives exactly 20 and is treated as a drag.
                if (FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y) < 20) {
                    mEditText.setTouchEnable(true);
                    showEditTextKeyboard();
                } else {
                    mEditText.setTouchEnable(false);
                }
                break;
        }

        return true;
    }

    /**
     * Any drag hides the keyboard first. The frame corners are set from the new position and the
     * current text size.
     */
    private void setEditTextPosition(float delta_x, float delta_y) {
        hideEditTextKeyboard();
        float x = oriEditTextX + delta_x;
        float y = oriEditTextY + delta_y;
        mEditText.setX(x);
        mEditText.setY(y);
        mEditBackImageView.setFourPoint(x, y,
                mEditText.getWidth() + x,
                mEditText.getHeight() + y);
    }

    /**
     * Only stores the new handle position and redraws; the frame points themselves are not
     * recomputed here.
     */
    private void setCornerPosition(float delta_x, float delta_y) {
        float x = oriCornerX + delta_x;
        float y = oriCornerY + delta_y;
        mEditBackImageView.setPointCorner(x, y);
        mEditBackImageView.invalidate();
    }

    /**
     * Clearing focus and hiding the cursor go together with hiding the keyboard, so no caret is
     * left blinking on an inactive box.
     */
    private void hideEditTextKeyboard() {
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * SHOW_FORCED opens the keyboard even though the focus change came from code and not from the
     * user tapping the field.
     */
    private void showEditTextKeyboard() {
        mEditText.requestFocus();
        mEditText.setCursorVisible(true);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    // 射线法判断触摸点是否在多边形内
    private boolean pointInRect(int pointCount, float inX[], float inY[], float touchX, float touchY) {
        boolean isIn = false;
        // Ray casting: for each edge crossing the horizontal line through the touch, the flag
        // flips when the crossing lies to the right. Inside the box (95,95)-(205,155), touch
        // (100,120) crosses x=95 and x=205, only 205 is to its right, so the result is true.
        for (int j = pointCount - 1, i1 = 0; i1 < pointCount; j = i1++) {
            if ((inY[i1] > touchY) != (inY[j] > touchY)) {
                if (touchX >= (touchY - inY[i1]) * (inX[j] - inX[i1]) / (inY[j] - inY[i1]) + inX[i1])
                    continue;
                else isIn = !isIn;
            }
        }
        return isIn;
    }

    /**
     * Inclusive bounds test against the delete icon rect as last drawn by the background view.
     */
    private boolean isInDelete(float touchX, float touchY) {
        Rect dst_delete = mEditBackImageView.getDeleteBitmapRect();
        int delete_left = dst_delete.left;
        int delete_top = dst_delete.top;
        int delete_right = dst_delete.right;
        int delete_bottom = dst_delete.bottom;
        return touchX >= delete_left
                && touchX <= delete_right
                && touchY >= delete_top
                && touchY <= delete_bottom;
    }

    /**
     * The resize rect is widened by 20 px on every side so the small handle is easier to hit.
     */
    private boolean isInResize(float touchX, float touchY) {
        Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
        int resize_left = dst_resize.left - 20;
        int resize_top = dst_resize.top - 20;
        int resize_right = dst_resize.right + 20;
        int resize_bottom = dst_resize.bottom + 20;
        return touchX >= resize_left
                && touchX <= resize_right
                && touchY >= resize_top
                && touchY <= resize_bottom;
    }

    public void setContainEditListener(ContainEditListener containEditListener) {
        this.containEditListener = containEditListener;
    }

    /**
     * Deselects without touching the text position; a later press inside the box selects it again.
     */
    @Override
    public void setBitmapUnselected() {
        mEditBackImageView.isEditTextChecked(false);
        hideEditTextKeyboard();
        checkFlag = false;
    }
}
