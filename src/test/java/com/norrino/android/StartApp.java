/*
 * Runs the app once under Robolectric with native graphics, making no assertions: its output is
 * what it prints. It starts the backend on port 8765, launches whatever activity the package's
 * launch intent names, and idles the main looper until that activity finishes. It then builds the
 * activity that was started next and prints the visible texts of that screen depth-first. Finally
 * it draws the screen's decor view into a PNG file.
 */
package com.norrino.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrino.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not a test): starts the backend stand-in on the app's default port, launches the
 * launcher activity as a phone would, lets the splash timer run and prints the screen it lands on, with a
 * screenshot in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(8765);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Asks for the type of a content URI under the package's Picasso authority and discards
        // the answer, so only the side effect of resolving that authority matters here.
        app.getContentResolver().getType(Uri.parse("content://com.norrino.android.com.squareup.picasso/x"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launched " + screen.getClass().getSimpleName());
        // Idles the main looper in 50 ms steps until the launcher activity finishes; the loop has
        // no time limit.
        while (!screen.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Only the first intent the finished activity started is followed, and it is built with
        // full setup like a fresh launch.
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Landed on " + screen.getClass().getSimpleName() + ":");
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the decor view's last layout, so the screen must already be laid
        // out; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        backend.stop();
    }

    /**
     * Depth-first walk that stops at any view not shown, skipping its whole subtree, and prints
     * each non-empty TextView, including subclasses such as buttons and edit fields, indented by
     * two spaces.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
