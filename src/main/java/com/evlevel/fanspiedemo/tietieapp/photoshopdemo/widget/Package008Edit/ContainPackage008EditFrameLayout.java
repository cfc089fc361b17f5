/*
 * Hosts a movable text box over a decorative frame: an editable text view sits on top of a
 * background view that draws the frame around it. Touches on this layout move the text, press the
 * delete icon, or open the keyboard. On creation the text view is placed, then after a short delay
 * its measured size is passed to the background view; each text change sends the bounds again the
 * same way. A touch-down picks the gesture mode and the selection state, moves shift the text or
 * corner from the positions captured at touch-down, and a short tap on release enables typing. A
 * listener is told when this box is touched or should be deleted.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package008Edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.TouchEditView;
import com.evlevel.fanspiedemo.util.Base;

public class ContainPackage008EditFrameLayout extends SuperEditFrameLayout {

    /**
     * Gesture modes chosen on touch-down and read by every later move: dragging the whole text
     * box, or dragging the resize corner.
     */
    private static final int EDIT_DRAG = 0;
    private static final int CORNER_DRAG = 1;
    /**
     * Receives checkTouch and deleteEdit callbacks; it must be set before a touch lands on the
     * delete icon or inside the box, since both paths call it without a null check.
     */
    private ContainEditListener containEditListener;
    private TouchEditView mEditText;
    private FrameLayout.LayoutParams mEditParams;
    private Package008EditBackImageView mEditBackImageView;
    private InputMethodManager imm;
    private Context mContext;
    private int mode = EDIT_DRAG;
    /**
     * Positions of the text view and of the resize corner's centre captured at touch-down; moves
     * add the finger's total offset to these rather than adding up per-event deltas.
     */
    private float oriEditTextX;
    private float oriEditTextY;
    private float x_down;
    private float y_down;
    private float oriCornerX;
    private float oriCornerY;
    /**
     * False once the box has been deselected; a touch on the delete icon's old position is then
     * ignored, because that rect keeps its last value after the icon stops being drawn.
     */
    private boolean checkFlag = true;

    public ContainPackage008EditFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ContainPackage008EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContainPackage008EditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        int screenWidth = Base.getScreenWidthPx(mContext);
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(mImageParams);

        mEditBackImageView = new Package008EditBackImageView(mContext);

        mEditBackImageView.setLayoutParams(mImageParams);
        addView(mEditBackImageView);

        mEditText = new TouchEditView(mContext);
        mEditParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(mEditParams);
        mEditText.setHint("单击编辑");
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setTextColor(Color.rgb(0x3A, 0x1D, 0x00));
        // HD screens get double the text size, 32sp instead of 16sp.
        if (Base.isHdScreen(mContext)) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        } else {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // Text wraps once it reaches a third of the screen width; the box starts at half the
        // screen width on both axes.
        mEditText.setMaxWidth((int) (screenWidth / 3f));
        mEditText.setVisibility(View.INVISIBLE);
        mEditText.setTouchEnable(false);
        mEditText.setX(screenWidth / 2f);
        mEditText.setY(screenWidth / 2f);

        mEditText.setPadding(8, 8, 8, 8);
        addView(mEditText);

        // Delayed by 100 ms so the text view has been laid out; before layout, getWidth and
        // getHeight report 0 and the frame would collapse to a point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setVisibility(VISIBLE);
                float editText_X = mEditText.getX();
                float editText_Y = mEditText.getY();
                // Seeds the resize corner 30 px inside the right edge and 100 px below the bottom,
                // and sets its offset to just under half the text height.
                mEditBackImageView.setPointCorner(editText_X + mEditText.getWidth() - 30, editText_Y + mEditText.getHeight() + 100);
                mEditBackImageView.setCornerCenterOffset(mEditText.getHeight() / 2f - 5);
                mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y + mEditText.getHeight());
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
                // Posted 20 ms later so the text view has re-measured for the new text before its
                // bounds are copied to the frame.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float editText_X = mEditText.getX();
                        float editText_Y = mEditText.getY();
                        mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y + mEditText.getHeight());
                    }
                }, 20);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x_down = event.getX();
                y_down = event.getY();
                oriEditTextX = mEditText.getX();
                oriEditTextY = mEditText.getY();
                // The corner's start position is the centre of the resize icon's rect, so moves
                // drag that centre by the finger offset.
                Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
                oriCornerX = (dst_resize.left + dst_resize.right) / 2;
                oriCornerY = (dst_resize.top + dst_resize.bottom) / 2;
                float[] pointX = new float[4];
                float[] pointY = new float[4];
                // The hit polygon is the text view's bounds grown 5 px on every side, listed
                // top-left, top-right, bottom-right, bottom-left so that consecutive vertices form
                // the edges pointInRect walks.
                float x1 = mEditText.getX() - 5;
                float y1 = mEditText.getY() - 5;
                float x2 = mEditText.getX() + mEditText.getWidth() + 5;
                float y2 = y1;
                float x3 = x1;
                float y3 = mEditText.getY() + mEditText.getHeight() + 5;
                float x4 = x2;
                float y4 = y3;
                pointX[0] = x1;
                pointX[1] = x2;
                pointX[2] = x4;
                pointX[3] = x3;
                pointY[0] = y1;
                pointY[1] = y2;
                pointY[2] = y4;
                pointY[3] = y3;
                // Delete takes priority over resize and drag; returning false from a down event
                // means this layout gets no further events of that gesture.
                if (isInDelete(event.getX(), event.getY())) {
                    if (!checkFlag) {
                        return false;
                    }
                    containEditListener.deleteEdit(this);
                    hideEditTextKeyboard();
                    return false;
                } else if (isInResize(event.getX(), event.getY())) {
                    mode = CORNER_DRAG;
                } else {
                    mode = EDIT_DRAG;
                }
                if (mode == EDIT_DRAG) {
                    // A touch outside the box deselects it and is declined so views underneath can
                    // handle it; resize touches skip this check.
                    if (!pointInRect(4, pointX, pointY, x_down, y_down)) {
                        hideEditTextKeyboard();
                        mEditText.setTouchEnable(false);
                        mEditBackImageView.isEditTextChecked(false);
                        checkFlag = false;
                        return false;
                    }
                }
                // Reached for a drag inside the box or a resize touch: the box becomes selected
                // and the delete icon is drawn again.
                containEditListener.checkTouch(this);
                checkFlag = true;
                mEditBackImageView.isEditTextChecked(true);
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
            case MotionEvent.ACTION_UP:
                float x_up = event.getX();
                float y_up = event.getY();
                float delta_x = x_up - x_down;
                float delta_y = y_up - y_down;
                // A release within 20 px of the down point counts as a tap; for example, 12 px
                // right and 9 px down gives 15 px, so typing is enabled and the keyboard shown.
                // Longer moves were drags and leave typing off.
                if (FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y) < 20) {
                    mEditText.setTouchEnable(true);
                    showEditTextKeyboard();
                    break;
                }
                mEditText.setTouchEnable(false);
                break;
        }
        return true;
    }

    private void setEditTextPosition(final float delta_x, final float delta_y) {
        // The keyboard is dismissed on each move step so it does not stay open while the box is
        // dragged.
        hideEditTextKeyboard();
        final float x = oriEditTextX + delta_x;
        final float y = oriEditTextY + delta_y;
        mEditText.setX(x);
        mEditText.setY(y);
        mEditBackImageView.setFourPoint(x, y, x + mEditText.getWidth(), y + mEditText.getHeight());
    }

    private void setCornerPosition(final float delta_x, final float delta_y) {
        final float x = oriCornerX + delta_x;
        final float y = oriCornerY + delta_y;
        // The corner point is stored and the background redrawn; the point is not clamped to the
        // layout.
        mEditBackImageView.setPointCorner(x, y);
        mEditBackImageView.invalidate();
    }

    private void hideEditTextKeyboard() {
        mEditText.clearFocus();
        mEditText.setCursorVisible(false);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void showEditTextKeyboard() {
        mEditText.requestFocus();
        mEditText.setCursorVisible(true);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which
        // hideEditTextKeyboard does.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    // Even-odd ray casting test of the touch point against the polygon.
    private boolean pointInRect(int pointCount, float[] pointX, float[] pointY, float touchX, float touchY) {
        boolean result = false;
        int i, j;
        // j trails i, so each pass tests the edge from vertex j to vertex i, wrapping from the
        // last vertex to the first. Edges that do not straddle touchY fail the first test before
        // the division, so horizontal edges never divide by zero. Example: square (0,0)-(10,10),
        // touch (5,5): only the vertical edges straddle y=5; x=10 toggles the result, x=0 does
        // not, giving true.
        for (i = 0, j = pointCount - 1; i < pointCount; j = i++) {
            if (((pointY[i] > touchY) != (pointY[j] > touchY)) && (touchX < (pointX[j] - pointX[i]) * (touchY - pointY[i]) / (pointY[j] - pointY[i]) + pointX[i])) {
                result = !result;
            }
        }
        return result;
    }

    private boolean isInDelete(float touchX, float touchY) {
        Rect dst_delete = mEditBackImageView.getDeleteBitmapRect();
        int delete_left = dst_delete.left;
        int delete_top = dst_delete.top;
        int delete_right = dst_delete.right;
        int delete_bottom = dst_delete.bottom;
        // Bounds are inclusive and use the delete rect from the background's most recent draw.
        return touchX >= delete_left && touchX <= delete_right && touchY >= delete_top && touchY <= delete_bottom;
    }

    private boolean isInResize(float touchX, float touchY) {
        Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
        // The resize hit area is the icon rect widened by 20 px each way.
        int resize_left = dst_resize.left - 20;
        int resize_top = dst_resize.top - 20;
        int resize_right = dst_resize.right + 20;
        int resize_bottom = dst_resize.bottom + 20;
        return touchX >= resize_left && touchX <= resize_right && touchY >= resize_top && touchY <= resize_bottom;
    }

    public void setContainEditListener(ContainEditListener containEditListener) {
        this.containEditListener = containEditListener;
    }

    /**
     * Deselects this box from outside: hides the delete icon and keyboard and sets checkFlag so
     * delete taps are ignored.
     */
    @Override
    public void setBitmapUnselected() {
        mEditBackImageView.isEditTextChecked(false);
        hideEditTextKeyboard();
        checkFlag = false;
    }
}
