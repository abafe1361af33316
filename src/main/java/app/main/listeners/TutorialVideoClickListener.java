/*
 * Opens a tutorial video. It tries the vnd.youtube scheme for the YouTube app first, then the web
 * watch page, and finally a cancelable "no browser installed" alert when neither intent finds an
 * activity. Both intents are built up front from the same video id, so each fallback only has to
 * start the next one. Activities are started from MainActivity.appContext, while the alert strings
 * come from the activity's resources.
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

public class TutorialVideoClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public TutorialVideoClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final String videoId = "IElPhOFU-Es";
        final Intent videoYoutubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        final Intent videoHttpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            // Each fallback runs only when the step before threw ActivityNotFoundException; any
            // other exception passes straight out of the click.
            MainActivity.appContext.startActivity(videoYoutubeIntent);
        } catch (final ActivityNotFoundException exception) {
            try {
                MainActivity.appContext.startActivity(videoHttpIntent);
            } catch (final ActivityNotFoundException exception2) {

                try {
                    // Wrapped so that a window that cannot host a dialog only produces a log line
                    // instead of a crash.
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.appContext);

                    alertDialogBuilder
                            .setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            });

                    alertDialogBuilder.create().show();
                } catch (final WindowManager.BadTokenException badTokenException) {
                    Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }
}
