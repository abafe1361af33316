/*
 * Dialog button handler that opens the feedback mail flow through MainActivity.sendFeedbackMail,
 * passing null, whichever button it is attached to.
 */
package app.main.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class EmailSupportListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public EmailSupportListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        MainActivity.sendFeedbackMail(activity, null);
    }
}
