// Plain stand-in for the TuSDK fragment base (not rebuilt): inflates its layout (or builds a plain one) and hands it to loadView/viewDidLoad.
package org.lasque.tusdk.impl.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.lasque.tusdk.R;
import org.lasque.tusdk.core.view.TuSdkImageView;
import org.lasque.tusdk.impl.view.widget.TuProgressHub;

public class TuFragment extends Fragment {
    private int rootViewLayoutId;
    private ViewGroup rootView;

    public int getRootViewLayoutId() { return rootViewLayoutId; }

    public void setRootViewLayoutId(int layoutId) { rootViewLayoutId = layoutId; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootViewLayoutId != 0) {
            rootView = (ViewGroup) inflater.inflate(rootViewLayoutId, container, false);
        } else {
            rootView = new FrameLayout(inflater.getContext());
            rootView.setBackgroundColor(Color.BLACK);
        }
        // Shown over the activity's content: touches stay here.
        rootView.setClickable(true);
        loadView(rootView);
        viewDidLoad(rootView);
        return rootView;
    }

    protected void loadView(ViewGroup view) {}

    protected void viewDidLoad(ViewGroup view) {}

    public View getViewById(int id) { return rootView == null ? null : rootView.findViewById(id); }

    /** The view with that id name in the app's resources, or null. */
    public View getViewById(String name) {
        if (rootView == null) return null;
        int id = getResources().getIdentifier(name, "id", rootView.getContext().getPackageName());
        return id == 0 ? null : rootView.findViewById(id);
    }

    /** The layout's lsq_imageView; without a layout of its own, one added here. */
    protected ImageView pictureView() {
        View view = getViewById(R.id.lsq_imageView);
        if (view == null && rootViewLayoutId == 0) {
            view = new TuSdkImageView(rootView.getContext());
            rootView.addView(view, 0, new FrameLayout.LayoutParams(-1, -1));
        }
        return view instanceof ImageView ? (ImageView) view : null;
    }

    /** The layout's view of that id name (without a layout of its own, a button with that text), its clicks sent to dispatcherViewClick. */
    protected View actionButton(String name, String text) {
        View button = getViewById(name);
        if (button == null && rootViewLayoutId == 0) {
            Button plain = new Button(rootView.getContext());
            plain.setText(text);
            rootView.addView(plain, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            button = plain;
        }
        if (button != null) button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dispatcherViewClick(v); }
        });
        return button;
    }

    protected void dispatcherViewClick(View v) {}

    protected boolean equalViewIds(View a, View b) {
        return a != null && b != null && (a == b || a.getId() != View.NO_ID && a.getId() == b.getId());
    }

    public void hubDismissRightNow() { TuProgressHub.dismiss(); }

    /** Closes the modal this fragment was presented in, or else the activity holding it. */
    public void dismissActivityWithAnim() {
        if (!isAdded()) return;
        if (getId() == android.R.id.content) getFragmentManager().popBackStack();
        else getActivity().finish();
    }
}
