/*
 * A frame layout that stacks a background image view under a touch-editable text field and keeps
 * the background's four corner points and corner pointer matched to the field's bounds. A
 * touch-down first checks the background's delete icon, which removes this view through the
 * listener. It then checks the resize icon, which starts corner-drag mode. Otherwise a touch
 * inside the text box starts edit-drag mode, and a touch outside deselects. Positions captured on
 * down are the base for every later move, and a short tap on up turns on typing and the keyboard.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package004Edit;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.TouchEditView;
import com.evlevel.fanspiedemo.util.Base;

/**
 * 带背景框的编辑框，类似于水印背景/
 */
public class ContainPackage004EditFrameLayout extends SuperEditFrameLayout {

    /**
     * Drag modes chosen on ACTION_DOWN; ACTION_MOVE reads mode to decide whether the finger moves
     * the text field or the background's corner pointer.
     */
    private final static int EDIT_DRAG = 0;
    private final static int CORNER_DRAG = 1;

    private Context mContext;
    private int mode = EDIT_DRAG;//记录编辑框的状态
    private ContainEditListener containEditListener;
    private FrameLayout.LayoutParams mEditParams;
    private InputMethodManager imm;
    private TouchEditView mEditText;
    private Package004EditBackImageView mEditBackImageView;

    /**
     * Finger position at ACTION_DOWN; move and up measure the total offset from here, not from the
     * previous move event.
     */
    private float x_down;
    private float y_down;
    /**
     * Positions captured at ACTION_DOWN; a new position is the captured one plus the finger's
     * total offset, e.g. a field at (100,200) dragged by (30,-10) lands at (130,190).
     */
    private float oriEditTextX;
    private float oriEditTextY;
    private float oriCornerX;
    private float oriCornerY;
    /**
     * Selection state, cleared by a touch outside the box or by setBitmapUnselected; while false,
     * a tap on the delete icon is ignored.
     */
    private boolean checkFlag = true;

    public ContainPackage004EditFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ContainPackage004EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContainPackage004EditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Adds the background first and the text field second, so the field draws on top. The field
     * starts invisible, not touch-enabled, limited to a third of the screen width and placed at
     * half the screen width on both axes.
     */
    private void init(Context context) {
        mContext = context;
        int screenWidth = Base.getScreenWidthPx(mContext);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(mImageParams);

        mEditBackImageView = new Package004EditBackImageView(mContext);
        mEditBackImageView.setLayoutParams(mImageParams);
        addView(mEditBackImageView);

        mEditText = new TouchEditView(mContext);
        mEditParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(mEditParams);
        mEditText.setHint("单击编辑");
        mEditText.setBackgroundColor(00000000);
        mEditText.setTextColor(0xff3a1d00);
        if (Base.isHdScreen(mContext)) mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        else mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mEditText.setMaxWidth((int) (screenWidth / 3f));
        mEditText.setVisibility(INVISIBLE);
        mEditText.setTouchEnable(false);
        mEditText.setX(screenWidth / 2f);
        mEditText.setY(screenWidth / 2f);
        mEditText.setPadding(8, 8, 8, 8);
        addView(mEditText);

        //edittext出来时将背景也改变
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setVisibility(VISIBLE);
                float editText_X = mEditText.getX();
                float editText_Y = mEditText.getX();
                // Corner pointer sits 30 px in from the field's right edge and 100 px below its
                // bottom; its center offset is half the field height minus 5.
                mEditBackImageView.setPointCorner(editText_X + mEditText.getWidth() - 30, editText_Y + mEditText.getHeight() + 100);
                mEditBackImageView.setCornerCenterOffset(mEditText.getHeight() / 2f - 5);
                mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y + mEditText.getHeight());
            }
        }, 100);

        //当文字发生变化
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //刷新指针和背景
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float x = mEditText.getX();
                        float y = mEditText.getY();
                        mEditBackImageView.setFourPoint(x, y, x + mEditText.getWidth(), y + mEditText.getHeight());
                    }
                }, 20);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer-index bits, so secondary-pointer down and up actions match no
        // case and fall through to return true.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x_down = event.getX();
                y_down = event.getY();
                oriEditTextX = mEditText.getX();
                oriEditTextY = mEditText.getY();
                // The corner pointer's start is the center of the resize icon's rectangle, in
                // integer math, e.g. a rect spanning 100..140 by 300..340 gives (120,320).
                Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
                oriCornerX = (dst_resize.left + dst_resize.right) / 2;
                oriCornerY = (dst_resize.top + dst_resize.bottom) / 2;

                //判断编辑框触摸范围
                float pointX[] = new float[4];
                float pointY[] = new float[4];
                float x1 = mEditText.getX() - 5;
                float y1 = mEditText.getY() - 5;
                float x2 = mEditText.getX() + mEditText.getWidth() + 5;
                float y2 = mEditText.getY() - 5;
                float x3 = mEditText.getX() - 5;
                float y3 = mEditText.getY() + mEditText.getHeight() + 5;
                float x4 = mEditText.getX() + mEditText.getWidth() + 5;
                float y4 = mEditText.getY() + mEditText.getHeight() + 5;
                pointX[0] = x1;
                pointX[1] = x2;
                pointX[2] = x4;
                pointX[3] = x3;

                pointY[0] = y1;
                pointY[1] = y2;
                pointY[2] = y4;
                pointY[3] = y3;

                //判断是否点别在删除按钮，如果是，点击删除当前编辑框本身
                if (isInDelete(event.getX(), event.getY())) {
                    // Only an already selected view can be deleted; a first tap on an unselected
                    // view's delete icon does nothing.
                    if (!checkFlag) {
                        return false;
                    }
                    containEditListener.deleteEdit(ContainPackage004EditFrameLayout.this);
                    hideEditTextKeyboard();
                    return false;
                }

                //判断是否点别在缩放按钮，如果是，则进行缩放模式
                if (isInResize(event.getX(), event.getY())) {
                    mode = CORNER_DRAG;
                } else {
                    mode = EDIT_DRAG;
                }

                //判断触点是不是在编辑框范围内，保证mode是在编辑后模式下
                if (mode == EDIT_DRAG) {
                    if (!pointInRect(4, pointX, pointY, x_down, y_down)) {
                        hideEditTextKeyboard();
                        mEditText.setTouchEnable(false);
                        mEditBackImageView.isEditTextChecked(false);
                        checkFlag = false;
                        return false;
                    }
                }

                //当编辑框在模式的时候才可以被移动
                containEditListener.checkTouch(ContainPackage004EditFrameLayout.this);
                checkFlag = true;
                mEditBackImageView.isEditTextChecked(true);
                break;

            case MotionEvent.ACTION_UP:
                float x_up = event.getX();
                float y_up = event.getY();
                float delta_x = x_up - x_down;
                float delta_y = y_up - y_down;
                // Finger travel under 20 px counts as a tap that enables typing: (6,8) gives 10, a
                // tap, while (12,16) gives exactly 20, a drag.
                if (FloatMath.sqrt((delta_x) * (delta_x) + (delta_y) * (delta_y)) < 20) {
                    mEditText.setTouchEnable(true);
                    showEditTextKeyboard();
                } else {
                    mEditText.setTouchEnable(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final float x_move = event.getX();
                final float y_move = event.getY();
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
     * 编辑框移动的时候，指示修改
     */
    private void setEditTextPosition(float delta_x, float delta_y) {
        // The keyboard is hidden on every move while the field is dragged.
        hideEditTextKeyboard();
        float x = oriEditTextX + (delta_x);
        float y = oriEditTextY + (delta_y);
        mEditText.setX(x);
        mEditText.setY(y);
        // The background rectangle follows the field at the field's current size.
        mEditBackImageView.setFourPoint(x, y, x + mEditText.getWidth(), y + mEditText.getHeight());
    }

    //corner模式下移动指针时，修改指针位置
    private void setCornerPosition(float delta_x, float delta_y) {
        float x = oriCornerX + (delta_x);
        float y = oriCornerY + (delta_y);
        mEditBackImageView.setPointCorner(x, y);
        // Requests a redraw of the background so the moved pointer shows.
        mEditBackImageView.invalidate();
    }

    /**
     * 隐藏输入法
     */
    private void hideEditTextKeyboard() {
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * 显示输入法
     */
    private void showEditTextKeyboard() {
        mEditText.requestFocus();
        mEditText.setCursorVisible(true);// 再次显示光标
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which
        // hideEditTextKeyboard does.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 判断某一点是否在只一一个区间内
     */
    private boolean pointInRect(int nCount, float pX[], float pY[], float mx, float my) {
        boolean bInside = false;
        for (int i = 0, j = nCount - 1; i < nCount; j = i++) {
            if (((pY[i] > my) != (pY[j] > my)) && (mx < (pX[j] - pX[i]) * (my - pY[i]) / (pY[j] - pY[i]) + pX[i]))
                bInside = bInside ? false : true;
        }
        return bInside;
    }

    //判断是否点击在删除图标位置
    private boolean isInDelete(float touchX, float touchY) {
        Rect dst_delete = mEditBackImageView.getDeleteBitmapRect();
        int delete_left = dst_delete.left;
        int delete_top = dst_delete.top;
        int delete_right = dst_delete.right;
        int delete_bottom = dst_delete.bottom;
        if (touchX >= delete_left && touchX <= delete_right && touchY >= delete_top && touchY <= delete_bottom)
            return true;
        return false;
    }

    //判断是否点击在缩放图标位置
    private boolean isInResize(float touchX, float touchY) {
        Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
        int resize_left = dst_resize.left - 20;
        int resize_top = dst_resize.top - 20;
        int resize_right = dst_resize.right + 20;
        int resize_bottom = dst_resize.bottom + 20;
        if (touchX >= resize_left && touchX <= resize_right && touchY >= resize_top && touchY <= resize_bottom)
            return true;
        return false;
    }

    /**
     * Must be set before any touch reaches the delete icon or the box, since ACTION_DOWN calls the
     * listener directly.
     */
    public void setContainEditListener(ContainEditListener listener) {
        this.containEditListener = listener;
    }

    @Override
    public void setBitmapUnselected() {
        mEditBackImageView.isEditTextChecked(false);
        hideEditTextKeyboard();
        checkFlag = false;
    }
}
