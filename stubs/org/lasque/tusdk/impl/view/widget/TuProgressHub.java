// Plain stand-in for the TuSDK progress hub (not rebuilt): a progress dialog, and a toast on success.
package org.lasque.tusdk.impl.view.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class TuProgressHub {
    private static ProgressDialog dialog;

    public static void setStatus(Context context, String text) {
        dismiss();
        dialog = ProgressDialog.show(context, null, text);
    }

    public static void showSuccess(Context context, String text) {
        dismiss();
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
