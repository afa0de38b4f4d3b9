/*
 * Follows the launch path one step and saves what ends up on screen. The splash activity is built
 * and the main looper drained, then the activity it started, if any, is built from that same
 * Intent and made visible. With no started activity, the splash itself is captured. The decor view
 * is then measured, laid out and drawn into a bitmap at display size, and written as a PNG.
 */
package com.pridatia.shwelink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (not part of `mvn test`): README's start command.
 * Launches the manifest's launcher activity, follows the screen it opens, prints it and writes
 * target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppExample {

    @Test
    public void startApp() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs the work the splash has posted to the main looper that is due now, so a start it
        // posts is seen on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // Building from next hands the new screen that Intent's extras.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen shown: " + activity.getClass().getSimpleName());

        View root = activity.getWindow().getDecorView();
        // With the qualifiers above (360x640 dp at xhdpi, 2 pixels per dp) these come to 720 and
        // 1280.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode set on the class is what makes this draw real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot " + w + "x" + h + " -> " + out.getAbsolutePath());
    }
}
