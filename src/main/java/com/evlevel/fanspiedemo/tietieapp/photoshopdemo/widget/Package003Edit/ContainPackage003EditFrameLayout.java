/*
 * Builds a movable text box over a decorative frame: a Package003EditBackImageView draws the frame
 * with its delete and resize handles, and a TouchEditView sits on top for the text. init adds both
 * children, then feeds the text view's bounds to the frame view, once after a first delay and
 * again after every text change, so the frame follows the text. At ACTION_DOWN, onTouchEvent
 * decides whether the touch hits the delete handle, the resize handle, the padded text box or
 * nothing. It also stores the down point and starting positions, which later MOVE events offset to
 * drag either the text or the corner handle. A short tap on release turns on editing and shows the
 * keyboard, while delete and selection are reported to the ContainEditListener.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package003Edit;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.TouchEditView;
import com.evlevel.fanspiedemo.util.Base;

public class ContainPackage003EditFrameLayout extends SuperEditFrameLayout {

    private Context mContext;
    private InputMethodManager imm;
    private FrameLayout.LayoutParams mEditParams;
    private Package003EditBackImageView mEditBackImageView;
    /**
     * Called without a null check on delete and on selecting touches, so it must be set through
     * setContainEditListener before touches reach those branches.
     */
    private ContainEditListener containEditListener;

    private static final int EDIT_DRAG = 0;
    private static final int CORNER_DRAG = 1;
    private int mode = EDIT_DRAG;
    private TouchEditView mEditText;
    /**
     * Captured at ACTION_DOWN and read by later MOVE and UP events of the same gesture, so each
     * drag is measured from where it started.
     */
    private float x_down, y_down, oriEditTextX, oriEditTextY, oriCornerX, oriCornerY;

    /**
     * Starts true; cleared when a touch lands outside the box or setBitmapUnselected runs, and
     * while false, taps on the delete handle are ignored.
     */
    private boolean checkFlag = true;

    public ContainPackage003EditFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public ContainPackage003EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContainPackage003EditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        int screenWidth = Base.getScreenWidthPx(mContext);

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The same params object is given to both this layout and the frame view.
        FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(mImageParams);

        mEditBackImageView = new Package003EditBackImageView(mContext);
        mEditBackImageView.setLayoutParams(mImageParams);
        // Added before the text view so the text draws above the frame.
        addView(mEditBackImageView);

        mEditText = new TouchEditView(mContext);
        mEditParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(mEditParams);
        mEditText.setHint("单击编辑");//默认显示"单击编辑"
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setTextColor(0xFF3A1D00);
        if (Base.isHdScreen(mContext)) mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        else mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        mEditText.setMaxWidth((int) (screenWidth / 3.0f));
        mEditText.setVisibility(INVISIBLE);
        mEditText.setTouchEnable(false);
        // Both X and Y use half the screen width, placing the box's top-left corner on a square
        // point.
        mEditText.setX(screenWidth / 2.0f);
        mEditText.setY(screenWidth / 2.0f);
        mEditText.setPadding(8, 8, 8, 8);
        addView(mEditText);

        // getWidth and getHeight return 0 until the view has been laid out, so the text view is
        // shown and the frame geometry is read after a delay rather than in the constructor.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setVisibility(VISIBLE);
                float editText_X = mEditText.getX();
                float editText_Y = mEditText.getX();
                mEditBackImageView.setPointCorner(mEditText.getWidth() + editText_X - 30f, mEditText.getHeight() + editText_Y + 100f);
                mEditBackImageView.setCornerCenterOffset(mEditText.getHeight() / 2.0f - 5f);
                mEditBackImageView.setFourPoint(editText_X, editText_Y,
                        mEditText.getWidth() + editText_X, mEditText.getHeight() + editText_Y);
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
                // A text change resizes the text view only after its next layout, so the new
                // bounds are read 20 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float x = mEditText.getX();
                        float y = mEditText.getY();
                        mEditBackImageView.setFourPoint(x, y,
                                mEditText.getWidth() + x,
                                mEditText.getHeight() + y);
                    }
                }, 20);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        float x_move, y_move;
        float x_up, y_up;

        // Masking the action keeps the pointer-index bits out of the comparison, so multi-touch
        // variants still match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                x_down = event.getX();
                y_down = event.getY();
                oriEditTextX = mEditText.getX();
                oriEditTextY = mEditText.getY();
                Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
                // The Rect fields are ints, so the sum is halved with integer division before
                // widening to float; for left 100 and right 131 this gives 115, not 115.5.
                oriCornerX = (dst_resize.left + dst_resize.right) / 2;
                oriCornerY = (dst_resize.top + dst_resize.bottom) / 2;

                float[] pointX = new float[4];
                float[] pointY = new float[4];

                // The hit box is the text view grown by 5 px on each side.
                float x1 = mEditText.getX() - 5;
                float y1 = mEditText.getY() - 5;
                float x2 = mEditText.getX() + mEditText.getWidth() + 5;
                float y2 = y1;
                float x3 = x1;
                float y3 = mEditText.getY() + mEditText.getHeight() + 5;
                float x4 = x2;
                float y4 = y3;

                // The corners go top-left, top-right, bottom-right, bottom-left, so consecutive
                // entries form the four edges that pointInRect walks.
                pointX[0] = x1;
                pointX[1] = x2;
                pointX[2] = x4;
                pointX[3] = x3;

                pointY[0] = y1;
                pointY[1] = y2;
                pointY[2] = y4;
                pointY[3] = y3;

                //ic_delete button
                if (isInDelete(event.getX(), event.getY())) {
                    if (!checkFlag) {
                        return false;
                    }
                    containEditListener.deleteEdit(this);
                    hideEditTextKeyboard();
                    // Returning false from ACTION_DOWN means this view receives no MOVE or UP for
                    // the rest of the gesture.
                    return false;
                }


                // Resize is checked before the text box, so a touch on the enlarged handle area
                // always drags the corner.
                if (isInResize(event.getX(), event.getY())) mode = CORNER_DRAG;
                else mode = EDIT_DRAG;

                //判断点击是否编辑框内
                if (mode == EDIT_DRAG && !pointInRect(4, pointX, pointY, x_down, y_down)) {
                    hideEditTextKeyboard();
                    mEditText.setTouchEnable(false);
                    mEditBackImageView.isEditTextChecked(false);
                    checkFlag = false;
                    // Again, refusing DOWN drops the gesture, so a touch outside only deselects
                    // and never drags or opens the keyboard.
                    return false;
                } else {
                    containEditListener.checkTouch(this);
                    checkFlag = true;
                    mEditBackImageView.isEditTextChecked(true);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                x_move = event.getX();
                y_move = event.getY();
                if (mode == EDIT_DRAG) {
                    setEditTextPosition(x_move - x_down, y_move - y_down);
                } else {
                    setCornerPosition(x_move - x_down, y_move - y_down);
                }
                break;
            case MotionEvent.ACTION_UP:
                x_up = event.getX();
                y_up = event.getY();

                float delta_x = x_up - x_down;
                float delta_y = y_up - y_down;

                // Release distance is measured from the down point, not summed along the path.
                float distance = FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y);
                //单击编辑
                if (distance < 20) {
                    mEditText.setTouchEnable(true);
                    showEditTextKeyboard();
                } else {
                    mEditText.setTouchEnable(false);
                }
                break;
        }

        // Returning true keeps MOVE and UP coming for a gesture that was accepted at DOWN.
        return true;
    }

    /**
     * Offsets are applied to the position saved at DOWN, so repeated MOVE events don't accumulate;
     * a start at x 200 with the finger 30 px right always yields 230. The keyboard is hidden on
     * every drag step.
     */
    private void setEditTextPosition(float delta_x, float delta_y) {
        hideEditTextKeyboard();
        float x = oriEditTextX + delta_x;
        float y = oriEditTextY + delta_y;
        mEditText.setX(x);
        mEditText.setY(y);
        mEditBackImageView.setFourPoint(x, y, mEditText.getWidth() + x, mEditText.getHeight() + y);
    }

    private void setCornerPosition(float delta_x, float delta_y) {
        // Moves the centre of the resize handle as it stood at DOWN by the finger's offset.
        float x = oriCornerX + delta_x;
        float y = oriCornerY + delta_y;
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
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }

    // Ray-casting test: whether the touch point lies inside the polygon
    private boolean pointInRect(int pointCount, float[] pointX, float[] pointY, float touchX, float touchY) {
        int i, j;
        boolean c = false;
        // j trails i by one, starting at the last corner, so each pass tests the edge from corner
        // j to corner i. Every edge crossed by the rightward ray from the touch point flips c, and
        // an odd count means inside. The first condition skips horizontal edges, which also keeps
        // the division's denominator non-zero.
        for (i = 0, j = pointCount - 1; i < pointCount; j = i++) {
            if (((pointY[i] > touchY) != (pointY[j] > touchY)) &&
                    (touchX < (pointX[j] - pointX[i])
                            * (touchY - pointY[i]) / (pointY[j] - pointY[i]) + pointX[i])) {
                if (c == false) {
                    c = true;
                } else {
                    c = false;
                }
            }
        }
        return c;
    }


    //判断是否在删除按钮区域
    private boolean isInDelete(float touchX, float touchY) {
        Rect dst_delete = mEditBackImageView.getDeleteBitmapRect();
        int delete_left = dst_delete.left;
        int delete_top = dst_delete.top;
        int delete_right = dst_delete.right;
        int delete_bottom = dst_delete.bottom;

        // Both bounds are inclusive and the delete rect is used as is, unlike the resize rect.
        if (touchX >= (delete_left) && touchX <= (delete_right)) {
            if (touchY >= (delete_top) && touchY <= (delete_bottom)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInResize(float touchX, float touchY) {
        Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
        // The resize rect is grown by 20 px on every side to make the handle easier to hit.
        int resize_left = dst_resize.left - 20;
        int resize_top = dst_resize.top - 20;
        int resize_right = dst_resize.right + 20;
        int resize_bottom = dst_resize.bottom + 20;

        if (touchX >= (resize_left) && touchX <= (resize_right)) {
            if (touchY >= (resize_top) && touchY <= (resize_bottom)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBitmapUnselected() {
        mEditBackImageView.isEditTextChecked(false);
        hideEditTextKeyboard();
        // Clearing the flag means a later tap on the delete handle is ignored until a touch inside
        // the box selects it again.
        checkFlag = false;
    }

    public void setContainEditListener(ContainEditListener containEditListener) {
        this.containEditListener = containEditListener;
    }
}
