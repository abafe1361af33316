/*
 * Handles a click that ends mirroring. It stops the mirror server and mirroring, adds one to the
 * stored use count, and one second later may ask for a rating. The prompt appears only when the
 * count is a multiple of three and ratingReminderOn is true, with a title chosen by the hour of
 * day. Its positive button goes to RatingDialogListener and its negative button to
 * FeedbackRatingDialogListener.
 */
package app.main.listeners;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.roku.MainActivity;
import de.zallarex.screen.mirroring.app.roku.pro.R;

import java.util.Calendar;

public class RatingPromptClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public RatingPromptClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        MainActivity.stopMirrorServerNow(activity);
        activity.stopMirroring();

        // The count is raised and committed before the delayed check runs, so the check sees the
        // new value.
        activity.usesCount++;
        activity.prefsEditor.putInt("usesCount", activity.usesCount);
        activity.prefsEditor.commit();

        // Ask for a rating after a one second delay
        final Handler handler = new Handler();
        // The Handler posts to the looper of the thread handling the click; runOnUiThread inside
        // makes sure the dialog is built on the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts 3, 6 and 9 pass, while 4 or 5 do not. The >= 3 part also rules
                        // out 0, which would pass the modulo test.
                        if (activity.usesCount >= 3 && activity.usesCount % 3 == 0 && activity.ratingReminderOn) {
                            final Calendar calendar = Calendar.getInstance();
                            final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

                            String title = activity.getResources().getString(R.string.rating_intro_default_title);
                            // Hour 9 picks the morning title, 14 the afternoon one, 23 the evening
                            // one and 5 the night one.
                            if (currentHour >= 6 && currentHour < 12) {
                                title = activity.getResources().getString(R.string.rating_intro_morning_title);

                            } else if (currentHour >= 12 && currentHour < 18) {
                                title = activity.getResources().getString(R.string.rating_intro_afternoon_title);

                            } else if (currentHour >= 18 && currentHour < 24) {
                                title = activity.getResources().getString(R.string.rating_intro_evening_title);

                            } else if (currentHour >= 0 && currentHour < 6) {
                                title = activity.getResources().getString(R.string.rating_intro_night_title);
                            }

                            try {
                                // Uses MainActivity.appContext, the running MainActivity. A
                                // BadTokenException from show() is logged, not rethrown.
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.appContext);

                                alertDialogBuilder
                                        .setTitle(title)
                                        .setMessage(activity.getResources().getString(R.string.rating_intro_msg))
                                        .setCancelable(true)
                                        .setPositiveButton(activity.getResources().getString(R.string.rating_intro_yes_button), new RatingDialogListener(activity))
                                        .setNegativeButton(activity.getResources().getString(R.string.rating_intro_no_button), new FeedbackRatingDialogListener(activity));

                                alertDialogBuilder.create().show();
                            } catch (final WindowManager.BadTokenException exception) {
                                Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                            }
                        }
                    }
                });
            }
        }, 1000);
    }
}
