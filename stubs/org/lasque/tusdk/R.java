// Plain stand-in for the TuSDK camera/filter SDK's resource ids: its views and animation are the app's resources.
package org.lasque.tusdk;

public final class R {
    public static final class id {
        public static final int lsq_closeButton = com.evlevel.fanspiedemo.app.R.id.lsq_closeButton;
        public static final int lsq_imageView = com.evlevel.fanspiedemo.app.R.id.lsq_imageView;
        public static final int lsq_actions_wrapview = com.evlevel.fanspiedemo.app.R.id.lsq_actions_wrapview;
    }

    public static final class anim {
        public static final int lsq_push_bottom_in = com.evlevel.fanspiedemo.app.R.anim.lsq_push_bottom_in;
    }
}
