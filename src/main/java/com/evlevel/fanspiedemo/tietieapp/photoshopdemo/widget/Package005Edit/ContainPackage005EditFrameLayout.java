/*
 * Hosts one editable text sticker: a frame-drawing background view that fills the layout, with a
 * TouchEditView floating over it that the user can select, drag, tap to type into or delete.
 * Touches arrive in onTouchEvent. It hit-tests the delete icon and resize area reported by the
 * background view, then the padded text box. ACTION_MOVE either moves the text or moves the
 * background's corner point, and ACTION_UP tells a tap, which opens the keyboard, from a drag.
 * Each change to the text's position or size is pushed to the background through setFourPoint so
 * the frame follows the text. Selection state is shared through checkFlag, the background's
 * checked flag and the ContainEditListener, which must be set before a touch lands on the delete
 * icon or inside the text box.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.Package005Edit;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.psinterface.ContainEditListener;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.SuperEditFrameLayout;
import com.evlevel.fanspiedemo.tietieapp.photoshopdemo.widget.normalEdit.TouchEditView;
import com.evlevel.fanspiedemo.util.Base;

public class ContainPackage005EditFrameLayout extends SuperEditFrameLayout{	//FrameLayout,是mEditBackImageView的容器
	
	/**
	 * Chosen on ACTION_DOWN and read on every ACTION_MOVE: EDIT_DRAG moves the text, CORNER_DRAG
	 * moves the background's corner point.
	 */
	private static final int EDIT_DRAG = 0;
	private static final int CORNER_DRAG = 1;
	
	private Context mContext;
	private InputMethodManager imm;
	private FrameLayout.LayoutParams mEditParams;
	private Package005EditBackImageView mEditBackImageView;
	private TouchEditView mEditText;
	/**
	 * Touch position at ACTION_DOWN, in this view's coordinates. Move and up deltas are measured
	 * from it, not from the previous event.
	 */
	private float x_down;
	private float y_down;
	/**
	 * Text position captured at ACTION_DOWN. Each move sets original plus total delta, so rounding
	 * in one event does not pile up over the gesture.
	 */
	private float oriEditTextX;
	private float oriEditTextY;
	private float oriCornerX;		//position of the corner when dragging of the corner starts
	private float oriCornerY;
	private int mode = EDIT_DRAG;
	/**
	 * True while this sticker is selected. A touch on the delete icon only deletes when it is
	 * true, so the first tap on an unselected sticker cannot remove it.
	 */
	private boolean checkFlag = true;
	/**
	 * Dereferenced without a null check in onTouchEvent, so it must be assigned before the first
	 * touch that hits the delete icon or the text box.
	 */
	private ContainEditListener containEditListener;
	
    public ContainPackage005EditFrameLayout(Context context) {
        super(context);
        
        init(context);
    }

    public ContainPackage005EditFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init(context);
    }

    public ContainPackage005EditFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init(context);
    }
    
    /**
     * Adds the background first and the text second, so the text is drawn above the frame. Sizes
     * are then read later on the main thread, because the text view has not been measured yet when
     * this runs.
     */
    private void init(Context context) {
    	mContext = context;
    	int screenWidth = Base.getScreenWidthPx(mContext);
    	imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        FrameLayout.LayoutParams mImageParams = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(mImageParams);
        
        mEditBackImageView = new Package005EditBackImageView(mContext);
        mEditBackImageView.setLayoutParams(mImageParams);
        addView(mEditBackImageView);
        
        mEditText = new TouchEditView(mContext);
        mEditParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mEditText.setLayoutParams(mEditParams);
        mEditText.setHint("单击编辑");
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setTextColor(0xFF3A1D00);
        if (Base.isHdScreen(mContext) == true) {
        		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        }
        else {
        		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // Caps the text width at a third of the screen, e.g. 1080 px wide gives 360 px, so long
        // input wraps instead of widening the frame.
        mEditText.setMaxWidth((int)((float)screenWidth / 3.0f));
        mEditText.setVisibility(INVISIBLE);
        mEditText.setTouchEnable(false);
        // Both coordinates come from the screen width, e.g. 1080 px puts the text's top-left at
        // (540, 540).
        mEditText.setX((float)screenWidth / 2.0f);
        mEditText.setY((float)screenWidth / 2.0f);
        mEditText.setPadding(8, 8, 8, 8);
    	addView(mEditText);
    	
    	// Runs after 100 ms, by which time the text view has been laid out. Before layout,
    	// getWidth and getHeight return 0 and the frame would collapse onto a point.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mEditText.setVisibility(VISIBLE);
			
				final float editText_X = mEditText.getX();
				final float editText_Y = mEditText.getY();
				// Corner point sits 30 px in from the text's right edge and 100 px below its
				// bottom; the corner offset is half the text height minus 5.
				mEditBackImageView.setPointCorner(editText_X + mEditText.getWidth() - 30, editText_Y + mEditText.getHeight() + 100);
				mEditBackImageView.setCornerCenterOffset(mEditText.getHeight() / 2.0f - 5);
				
		    	mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y + mEditText.getHeight());
			}
		}, 100);
    	
    	mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Deferred by 20 ms so the text view has re-measured for the new text before its
				// width and height are copied into the frame.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						final float editText_X = mEditText.getX();
						final float editText_Y = mEditText.getY();
				    	mEditBackImageView.setFourPoint(editText_X, editText_Y, editText_X + mEditText.getWidth(), editText_Y + mEditText.getHeight());
					}
				}, 20);
			}
		});
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    			
        // Masking strips the pointer index bits, so the secondary-pointer actions match their
        // constants regardless of which finger moved.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
        		x_down = event.getX();
        		y_down = event.getY();
        		oriEditTextX = mEditText.getX();
        		oriEditTextY = mEditText.getY();
        		Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
        		// The Rect fields are ints, so the sum is halved with integer division before
        		// becoming a float, e.g. left 10 and right 15 give 12.0.
        		oriCornerX = (dst_resize.left + dst_resize.right) / 2;
        		oriCornerY = (dst_resize.top + dst_resize.bottom) / 2;
        		
    			// Text box corners in clockwise order, each pushed 5 px outward so a touch just
    			// outside the text still counts as inside.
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
    			
    			// The delete check runs before the resize check, so where the two areas overlap
    			// the delete icon wins. Returning false ends this gesture for this view.
    			if (isInDelete(event.getX(), event.getY())) {
    				if (checkFlag == true) {
    					containEditListener.deleteEdit(this);
    					hideEditTextKeyboard();
    				}
    				return false;
    			}
    			
    			if (isInResize(event.getX(), event.getY())) {
    				mode = CORNER_DRAG;
    			}
    			else {
    				mode = EDIT_DRAG;
    			}
    			
    			if (mode == EDIT_DRAG) {
    				// A touch outside the padded box deselects the sticker and returns false, so
    				// Android sends the rest of the gesture elsewhere and another sticker or the
    				// parent can take it.
    				if (pointInRect(4, pointX, pointY, x_down, y_down) == false) {
    					hideEditTextKeyboard();
    					mEditText.setTouchEnable(false);
    					mEditBackImageView.isEditTextChecked(false);
    					checkFlag = false;
    					return false;
    				}
    			}
    			// Reached for a resize hit or a touch inside the box; the listener is told this
    			// sticker took the touch, and it becomes selected.
    			containEditListener.checkTouch(this);
    			checkFlag = true;
    			mEditBackImageView.isEditTextChecked(true);
    			
            break;
        }

        case MotionEvent.ACTION_POINTER_UP:
            break;

        case MotionEvent.ACTION_UP: {
            final float x_up = event.getX();
            final float y_up = event.getY();
            
            float delta_x = x_up - x_down;
            float delta_y = y_up - y_down;
            // Total movement under 20 px counts as a tap: typing is enabled and the keyboard
            // opens. A move of (12, 16) gives exactly 20 and counts as a drag.
            if (FloatMath.sqrt(delta_x * delta_x + delta_y * delta_y) < 20) {
	        		mEditText.setTouchEnable(true);	//when users really need to use the keyboard
	        		showEditTextKeyboard();
            }
            else {
            		mEditText.setTouchEnable(false);
            }
            
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            break;
        }
        case MotionEvent.ACTION_MOVE:
            final float x_move = event.getX();
            final float y_move = event.getY();
            if (mode == EDIT_DRAG) {
            		// Deltas are from the ACTION_DOWN point, so the mode fixed at down decides the
            		// target for the whole gesture.
            		setEditTextPosition(x_move - x_down, y_move - y_down);
            }
            else {
            		setCornerPosition(x_move - x_down, y_move - y_down);
            }
            break;
        }
        return true;
    }
    
    /**
     * Closes the keyboard on every move step, then moves the text and the frame together so they
     * never part.
     */
    private void setEditTextPosition(float delta_x, float delta_y) {
    	hideEditTextKeyboard();
    	float x = oriEditTextX + delta_x;
    	float y = oriEditTextY + delta_y;
    	mEditText.setX(x);
    	mEditText.setY(y);
    	mEditBackImageView.setFourPoint(x, y, x + mEditText.getWidth(), y + mEditText.getHeight());
    }
    
    /**
     * The corner point is stored but not redrawn by the setter, so the invalidate here is what
     * makes the move visible.
     */
    private void setCornerPosition(float delta_x, float delta_y) {
    	float x = oriCornerX + delta_x;
    	float y = oriCornerY + delta_y;
    	mEditBackImageView.setPointCorner(x, y);
    	mEditBackImageView.invalidate();
    }
    
    /**
     * Uses this layout's window token; the text view's focus and cursor are cleared first so no
     * caret stays visible.
     */
    private void hideEditTextKeyboard() {
    		mEditText.clearFocus();
    		mEditText.setCursorVisible(false);
    		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }
    
    /**
     * Focus must be requested before showSoftInput, which only acts on the focused view.
     */
    private void showEditTextKeyboard() {
    		mEditText.requestFocus();
    		mEditText.setCursorVisible(true);
    		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * Crossing-number test: toggles on each polygon edge crossed by a ray going right from the
     * touch. Box (95,95),(205,95),(205,145),(95,145) with touch (150,120) crosses only the right
     * edge at x 205, so the result is true. Horizontal edges are skipped by the first condition,
     * which also stops a division by zero.
     */
    private boolean pointInRect(int pointCount, float[] pointX, float[] pointY, float touchX, float touchY) {
    	boolean isPointIn = false;
    	for (int i = 0, j = pointCount - 1; i < pointCount; j = i++) {
    		if ( ((pointY[i] > touchY) != (pointY[j] > touchY)) && (touchX < (pointX[j] - pointX[i]) * (touchY - pointY[i]) / (pointY[j] - pointY[i]) + pointX[i]) ) {
    			if (isPointIn == false) {
    				isPointIn = true;
    			}
    			else {
    				isPointIn = false;
    			}
    		}
    	}
    	return isPointIn;
    }
    
    /**
     * Bounds are inclusive on all four sides and read from the Rect the background last drew the
     * delete icon into.
     */
    private boolean isInDelete(float x, float y) {
    	Rect dst_delete = mEditBackImageView.getDeleteBitmapRect();
    	int delete_left = dst_delete.left;
    	int delete_top = dst_delete.top;
    	int delete_right = dst_delete.right;
    	int delete_bottom = dst_delete.bottom;
    	if (x >= delete_left && x <= delete_right && y >= delete_top && y <= delete_bottom) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    /**
     * The resize rect is widened by 20 px on each side, so the target is easier to hit than the
     * rect itself.
     */
    private boolean isInResize(float x, float y) {
    	Rect dst_resize = mEditBackImageView.getResizeBitmapRect();
    	int resize_left = dst_resize.left - 20;
    	int resize_top = dst_resize.top - 20;
    	int resize_right = dst_resize.right + 20;
    	int resize_bottom = dst_resize.bottom + 20;
    	if (x >= resize_left && x <= resize_right && y >= resize_top && y <= resize_bottom) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    public void setContainEditListener(ContainEditListener listener) {
    	containEditListener = listener;
    }
    
    /**
     * Deselects without touching the text view's touch flag; the next tap inside still runs the
     * usual ACTION_DOWN path.
     */
    @Override
  	public void setBitmapUnselected() {
    		mEditBackImageView.isEditTextChecked(false);
    		hideEditTextKeyboard();
    		checkFlag = false;
  	}
}
