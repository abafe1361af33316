/*
 * Starts the app's two main screens in Robolectric's native graphics mode, prints what they show
 * and saves pictures of them. MainActivity is only created first so Host can switch Wi-Fi on
 * before it starts and resumes; then the latest alert dialog's title and message are printed.
 * TvActivity follows, with the URL its web view loaded last. show() waits, runs queued main-thread
 * work, then prints every visible non-empty text and draws the window into a PNG.
 */
package de.zallarex.screen.mirroring.app.roku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.roku.util.LicenseState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in its host: `mvn test -Dtest=StartApp [-Droku.hosts=127.0.0.1:8060]` prints the
 * texts on screen and saves target/MainActivity.png and target/TvActivity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LicenseState.dialogShowing = false;
        // Only create() runs here, so Wi-Fi is on before the start and resume steps.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        Host.wifiOn(main.get());
        show(main.start().resume().visible().get());
        // The latest dialog is whichever alert the start-up raised.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().visible().get();
        show(tv);
        System.out.println("web page: " + shadowOf(tv.webView).getLastLoadedUrl());
    }

    static void show(Activity activity) throws Exception {
        // the Rokus named by roku.hosts answer
        Thread.sleep(1000);
        // Runs work posted to the main thread, such as callbacks from the replies that arrived
        // during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // The bitmap takes the laid-out window size, so the activity must already be visible and
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under Maven.
        try (FileOutputStream out = new FileOutputStream("target/" + activity.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the view tree depth first; a view that is not VISIBLE (invisible or gone) is skipped
     * with all its children.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
