/*
 * Follows the app's start from its manifest launcher through every activity it opens, until none
 * opens another within eight seconds, then reports that final screen. Each round idles the main
 * looper and polls the current activity's started-activity queue, launching whatever appears as
 * the host would.
 */
package com.evlevel.fanspiedemo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the launcher as the manifest declares it, against the server
 * stand-in, plays the host's part of starting each activity the app asks for, then prints the screen it
 * lands on with its texts and saves a screenshot (target/start-screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = launch(asActivity(launcher), launcher);
        while (true) {
            Intent next = null;
            long end = System.currentTimeMillis() + 8000;
            while (next == null && System.currentTimeMillis() < end) {
                // An always-true condition just runs the looper once, so posted results land
                // before the queue is checked.
                waitFor(() -> true);
                next = Shadows.shadowOf(shown).getNextStartedActivity();
                if (next == null) Thread.sleep(50);
            }
            // Eight quiet seconds mean the app has settled on this screen.
            if (next == null) break;
            shown = launch(asActivity(next), next);
        }
        waitFor(() -> true);
        System.out.println("== screen: " + shown.getClass().getName());
        System.out.println("== texts:\n" + texts(shown));
        View decor = shown.getWindow().getDecorView();
        // Each side is at least 1 px, because a bitmap can't have a zero dimension, as a screen
        // not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The start.screenshot system property overrides the default path.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.screenshot", "target/start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + System.getProperty("start.screenshot", "target/start-screen.png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> asActivity(Intent intent) throws ClassNotFoundException {
        // Requires an explicit component, and the class is loaded by name.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
