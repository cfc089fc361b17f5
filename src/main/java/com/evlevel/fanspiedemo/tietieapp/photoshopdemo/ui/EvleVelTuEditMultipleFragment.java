/*
 * Extends the TuSdk multiple-edit fragment so it inflates this app's multiple-edit layout unless a
 * root layout id has already been set. It also holds one optional click listener. onCreateView
 * must choose the layout before calling the base class, because super.onCreateView is where the
 * layout is inflated. loadView and viewDidLoad pass straight through to the base class.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.util.Helper;
import com.evlevel.fanspiedemo.util.ImgUtil;

import org.lasque.tusdk.core.view.widget.button.TuSdkTextButton;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

public class EvleVelTuEditMultipleFragment extends TuEditMultipleFragment{
    private ImageView lsq_imageView;
    // 底部工具
    private LinearLayout lsq_actions_wrapview;

    private View rootView;

    private OnResponseListener mResponseListener;

    /**
     * Callback that takes a view id. One instance at a time is kept in mResponseListener.
     */
    public interface OnResponseListener {
        void OnBtnClick(int viewId);

    }

    /**
     * Static, so the layout id can be read without creating the fragment; onCreateView uses it as
     * the default.
     */
    public static int getLayoutId(){
        return R.layout.evlevel_component_edit_multiple_fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Leaves any layout id chosen before inflation untouched, and falls back to this class's
        // layout only when the id is 0.
        if(getRootViewLayoutId() == 0) setRootViewLayoutId(this.getLayoutId());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnResponseListener(OnResponseListener listener) {
        this.mResponseListener = listener;
    }

    private void init(){
        lsq_imageView = (ImageView) getViewById(org.lasque.tusdk.R.id.lsq_imageView);
        lsq_actions_wrapview=(LinearLayout)getViewById(org.lasque.tusdk.R.id.lsq_actions_wrapview);
        int imgDimension= Helper.dip2px(getActivity(),4*21.25f);
        for (int i = 0; i < lsq_actions_wrapview.getChildCount(); i++) {
            TuSdkTextButton button = (TuSdkTextButton) lsq_actions_wrapview.getChildAt(i);
            if (button.getTag() == null) continue;
            button.setTextColor(getResources().getColor(R.color.y7dDarkGrey));
            button.setCompoundDrawablePadding(2);
            button.setTextSize(13);


            TuEditActionType type = (TuEditActionType) button.getTag();
            if (type.name()== TuEditActionType.TypeFilter.name()) {
                Drawable img = getActivity().getResources().getDrawable(R.drawable.fb_creation_edit_icon_filter);
                button.setCompoundDrawablesWithIntrinsicBounds(null, ImgUtil.zoomDrawable(img,imgDimension,imgDimension), null, null);
            } else if (type.name()==TuEditActionType.TypeSkin.name()){
                Drawable img = getActivity().getResources().getDrawable(R.drawable.fb_creation_edit_icon_face);
                button.setCompoundDrawablesWithIntrinsicBounds(null, ImgUtil.zoomDrawable(img,imgDimension,imgDimension), null, null);
            }else if(type.name()==TuEditActionType.TypeCuter.name()){
                Drawable img = getActivity().getResources().getDrawable(R.drawable.fb_creation_edit_icon_cuter);
                button.setCompoundDrawablesWithIntrinsicBounds(null, ImgUtil.zoomDrawable(img,imgDimension,imgDimension), null, null);
            }

        }
    }



    @Override
    protected void loadView(ViewGroup view) {
        super.loadView(view);
    }

    @Override
    protected void viewDidLoad(ViewGroup view) {
        super.viewDidLoad(view);

    }
}
