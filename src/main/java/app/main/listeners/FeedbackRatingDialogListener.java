package app.main.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

import de.zallarex.screen.mirroring.app.roku.MainActivity;
import de.zallarex.screen.mirroring.app.roku.pro.R;

/**
 * Rating dialog button for users who don't want to rate: asks for feedback by mail instead.
 */
public class FeedbackRatingDialogListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public FeedbackRatingDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            new AlertDialog.Builder(MainActivity.appContext)
                    .setTitle(activity.getResources().getString(R.string.feedback_title))
                    .setMessage(activity.getResources().getString(R.string.feedback_msg))
                    .setCancelable(true)
                    .setPositiveButton(activity.getResources().getString(R.string.feedback_btn_write), new EmailSupportListener(activity))
                    .setNegativeButton(activity.getResources().getString(R.string.feedback_btn_never), new RatingRemindersOffListener(activity))
                    .setNeutralButton(activity.getResources().getString(R.string.feedback_btn_later), new NoOpDialogListener(activity))
                    .create().show();
        } catch (final WindowManager.BadTokenException exception) {
            Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
        }
    }
}
