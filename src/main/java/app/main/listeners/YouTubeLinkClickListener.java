/*
 * Opens the YouTube channel page in three steps: first the official YouTube app, then any app that
 * can view the https URL, and finally a no-browser notice. Each step runs only when the previous
 * startActivity throws ActivityNotFoundException. All launches and the dialog go through the
 * static MainActivity.appContext.
 */
package app.main.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.roku.MainActivity;
import de.zallarex.screen.mirroring.app.roku.pro.R;

public class YouTubeLinkClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public YouTubeLinkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Try to open App first
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + "EXAMPLE_CHANNEL_ID"));
        // Pinning the package makes this intent resolve only to the YouTube app, so it throws
        // ActivityNotFoundException when that app is not installed.
        appIntent.setPackage("com.google.android.youtube");

        // Fallback: Open Browser
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + "EXAMPLE_CHANNEL_ID"));

        try {
            // Try to open app
            MainActivity.appContext.startActivity(appIntent);
        } catch (ActivityNotFoundException e) {
            // Fallback: open in browser
            try {
                // This intent has the same URL without a package, so any browser or other handler
                // can take it.
                MainActivity.appContext.startActivity(browserIntent);
            } catch (ActivityNotFoundException e1) {
                try {
                    // Reached only when neither intent resolves. A BadTokenException from showing
                    // the dialog on appContext is logged instead of propagating.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
                    builder.setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(activity.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        // Empty handler: OK only dismisses the dialog.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException e2) {
                    Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }
}
