/*
 * Dialog button handler whose click does nothing, so pressing the button only lets the dialog
 * dismiss itself as usual.
 */
package app.main.listeners;

import android.content.DialogInterface;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class NoOpDialogListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public NoOpDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // do nothing
    }
}
