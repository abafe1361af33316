package app.main.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.roku.MainActivity;
import de.zallarex.screen.mirroring.app.roku.pro.R;

/**
 * Rating dialog button: opens this app's store page to rate it and turns the reminders off.
 */
public class RatingDialogListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public RatingDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // no more reminders, as with "don't ask again"
        new RatingRemindersOffListener(activity).onClick(dialog, which);

        final String packageName = activity.getPackageName();
        try {
            MainActivity.appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (final ActivityNotFoundException exception) {
            try {
                MainActivity.appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (final ActivityNotFoundException exception2) {
                try {
                    new AlertDialog.Builder(MainActivity.appContext)
                            .setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(activity.getResources().getString(R.string.ok), null)
                            .create().show();
                } catch (final WindowManager.BadTokenException badTokenException) {
                    Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }
}
