// Plain stand-in for the TuSDK view helper (not rebuilt).
package org.lasque.tusdk.core.view;

import android.view.View;

public class TuSdkViewHelper {
    public abstract static class OnSafeClickListener implements View.OnClickListener {
        public abstract void onSafeClick(View v);

        @Override
        public void onClick(View v) { onSafeClick(v); }
    }
}
