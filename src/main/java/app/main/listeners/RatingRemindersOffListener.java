/*
 * Dialog button handler that sets ratingReminderOn to false, which stops RatingPromptClickListener
 * from showing its prompt. It also commits false under the "ratingRemindLater" key.
 */
package app.main.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class RatingRemindersOffListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public RatingRemindersOffListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.ratingReminderOn = false;
        activity.prefsEditor.putBoolean("ratingRemindLater", false);
        activity.prefsEditor.commit();
    }
}
