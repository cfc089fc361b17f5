// Plain stand-in for the Umeng social SDK's share service (not rebuilt): no platform is there, so every share fails.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    /** Status code of a share that no platform answered (success would be 200). */
    public static final int ST_CODE_NO_PLATFORM = -1;

    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
    private final Config config = new Config();

    public class Config {
        public void cleanListeners() { listeners.clear(); }

        /**
         * Ignored here, unlike the SDK, which drops these platforms from its share panel.
         */
        public void removePlatform(SHARE_MEDIA... platforms) {}

        /** No authorization is ever started, so no handler waits for a result. */
        public UMSsoHandler getSsoHandler(int requestCode) { return null; }
    }

    public Config getConfig() { return config; }

    public void setShareContent(String text) {}

    public void setShareMedia(UMediaObject media) {}

    public void setAppWebSite(SHARE_MEDIA platform, String url) {}

    public void registerListener(SnsPostListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(SnsPostListener listener) { listeners.remove(listener); }

    /** Like the SDK, every listener hears onStart when the share begins, then onComplete. */
    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        // Every listener hears both callbacks before this returns, unlike the SDK, whose share
        // ends later in the platform's app.
        if (listener != null) listener.onStart();
        for (SnsPostListener l : new ArrayList<SnsPostListener>(listeners)) {
            if (l != listener) l.onStart();
        }
        if (listener != null) listener.onComplete(platform, ST_CODE_NO_PLATFORM, null);
        for (SnsPostListener l : new ArrayList<SnsPostListener>(listeners)) {
            if (l != listener) l.onComplete(platform, ST_CODE_NO_PLATFORM, null);
        }
    }

    /** The share panel would list the installed platforms; there are none, so nothing opens. */
    public void openShare(Activity activity, boolean forceToShowPanel) {}
}
