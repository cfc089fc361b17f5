package com.ant.liao;

/**
 * Stand-in for the resource class of the com.ant.liao GIF view library, which no registry serves.
 * In an Android build a library's resources merge into the app's; its icon is the app's icon here.
 */
public final class R {
    public static final class drawable {
        public static final int icon = com.evlevel.fanspiedemo.app.R.drawable.icon;
    }
}
