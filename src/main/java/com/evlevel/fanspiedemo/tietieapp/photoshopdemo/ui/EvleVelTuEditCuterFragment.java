/*
 * Extends the TuSdk crop edit fragment with a turn-right button and its own layout. onCreateView
 * sets the layout id unless one is already set. loadView looks up the button, caches it and
 * attaches the click listener. Clicks go through dispatcherViewClick, which lets the base class
 * handle its own views first and then rotates the image right unless an animation is still
 * running.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlevel.fanspiedemo.app.R;

import org.lasque.tusdk.core.view.TuSdkTouchImageViewInterface;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.impl.components.edit.TuEditCuterFragment;

public class EvleVelTuEditCuterFragment extends TuEditCuterFragment {
    private TuSdkTextButton fb_ratio_1_1_Button, fb_ratio_3_4_Button, fb_ratio_2_3_Button,
            fb_ratio_9_16_Button, fb_ratio_orgin_Button;
    
    
    private LinearLayout mOptionBar;
    private TuSdkImageButton mTrunRightButton;
    
    private View rootView;

    
    
    /**
     * Looks the button up by name only while the cached field is null. The listener is attached
     * once, on the call that first finds it. If the layout has no such view this returns null, and
     * every later call retries the lookup.
     */
    public ImageView getTrunRightButton() {
        if (mTrunRightButton == null) {
            mTrunRightButton = (TuSdkImageButton) getViewById("lsq_trunRightButton");
            
            if (mTrunRightButton != null) mTrunRightButton.setOnClickListener(this.mButtonClickListener);
        }
        
        return mTrunRightButton;
    }
   
    /**
     * Every click on the turn-right button is sent into dispatcherViewClick, so all button
     * handling stays in one place.
     */
    private View.OnClickListener mButtonClickListener = new TuSdkViewHelper.OnSafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            dispatcherViewClick(v);
        }
    };
    
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        // 页面布局
        if (getRootViewLayoutId() == 0)
            setRootViewLayoutId(EvleVelTuEditCuterFragment.getLayoutId());
        // 加载页面
        return super.onCreateView(layoutInflater, viewGroup,
                bundle);
    }
    public static int getLayoutId(){
        return R.layout.evlevel_component_edit_cuter_fragment;
    }
    @Override
    protected void loadView(ViewGroup view) {
        super.loadView(view);
        // Called here so the listener is in place as soon as the view loads, rather than on the
        // first click.
        getTrunRightButton();
    }

  @Override
  protected void dispatcherViewClick(View v) {
    // The base class handles its own buttons first; the turn-right check then runs for the same
    // view.
    super.dispatcherViewClick(v);
    if (equalViewIds(v, getTrunRightButton()))
      handleTrunRightButton();

  }
  
protected void handleTrunRightButton()
{
	// A click that arrives while a rotation is still animating is dropped. For example, two quick
	// taps give one quarter turn, not two.
	if (getImageView() == null || ((TuSdkTouchImageViewInterface) getImageView()).isInAnimation()) return;
	((TuSdkTouchImageViewInterface) getImageView()).changeImageAnimation(TuSdkTouchImageViewInterface.LsqImageChangeType.TypeImageChangeTurnRight);
}
}
