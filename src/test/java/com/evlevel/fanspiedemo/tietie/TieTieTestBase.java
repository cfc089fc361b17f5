/*
 * Shared setup and helpers for the TieTie tests. The class asks for a tall 360x1600 dp screen so
 * detail lists lay out their comments, and @Before stores the application and sets its normal
 * flag. The helpers poll through waitTicking for shown text, a clickable view or a dialog button.
 */
package com.evlevel.fanspiedemo.tietie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evlevel.fanspiedemo.AppTestBase;
import com.evlevel.fanspiedemo.app.R;
import com.evlevel.fanspiedemo.application.MyApplication;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.TieTieHandler;

/** Helpers for the TieTie tests: a tall screen so the detail lists show their comments. */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class TieTieTestBase extends AppTestBase {
    MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setNormal(true);
    }

    static void see(Activity a, String... wanted) throws Exception {
        // A timeout's AssertionError is replaced with one listing the wanted texts and the whole
        // screen text, to show what was there instead.
        try {
            waitTicking(() -> {
                String t = texts(a);
                for (String w : wanted) if (!t.contains(w)) return false;
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError("wanted " + Arrays.toString(wanted) + " on:\n" + texts(a));
        }
    }

    static int postOf(String description) {
        // Returns the first post whose description matches; an unknown description throws an
        // exception that names it.
        for (TieTieHandler.Post p : TieTieHandler.posts.values()) if (p.description.equals(description)) return p.id;
        throw new IllegalArgumentException(description);
    }

    /** Clicks the shown view with this text (on the screen or its latest dialog), or the nearest clickable view holding it. */
    static void click(Activity a, String text) throws Exception {
        // A one-element array lets the lambda keep the view it found; the screen is searched
        // first, then the latest showing dialog, and the loop below climbs to the nearest
        // clickable ancestor, since rows take the click rather than their text.
        View[] v = {null};
        waitTicking(() -> (v[0] = find(a.getWindow().getDecorView(), text)) != null
                || dialog() != null && (v[0] = find(dialog().getWindow().getDecorView(), text)) != null);
        while (!v[0].isClickable()) v[0] = (View) v[0].getParent();
        v[0].performClick();
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    static void confirm() throws Exception {
        // Waits until the showing dialog is an AlertDialog with a positive button, then presses
        // that button.
        waitTicking(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String likes(Activity a) {
        TextView count = (TextView) a.findViewById(R.id.home_diy_like_count);
        // A hidden count label means no likes, reported as "0".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
    }
}
