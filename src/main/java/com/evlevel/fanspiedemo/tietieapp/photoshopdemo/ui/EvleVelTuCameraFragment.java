/*
 * Extends the TuSdk camera fragment so it inflates this app's camera layout and makes the close
 * button end the hosting activity. onCreateView picks the layout, lets the base class inflate it,
 * and only then wires the button, because the lookup needs the inflated root.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lasque.tusdk.core.view.TuSdkImageView;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;

public class EvleVelTuCameraFragment extends TuCameraFragment {
    private View rootView;
    private TuSdkImageView lsq_closeButton;

    public static int getLayoutId(){
        return com.evlevel.fanspiedemo.app.R.layout.evlevel_component_camera_fragment_all;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id already set from outside wins; this class's layout is used only when the id
        // is still 0.
        if(getRootViewLayoutId() == 0) setRootViewLayoutId(this.getLayoutId());
        rootView=super.onCreateView(inflater, container, savedInstanceState);
        init();
        return rootView;
    }

    private void init(){
        // The inflated layout must contain a view with the SDK's lsq_closeButton id, or the cast
        // result is null and setting the listener throws.
        lsq_closeButton=(TuSdkImageView)rootView.findViewById(org.lasque.tusdk.R.id.lsq_closeButton);
        lsq_closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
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
