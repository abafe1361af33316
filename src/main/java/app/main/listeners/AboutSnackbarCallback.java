package app.main.listeners;

import com.google.android.material.snackbar.Snackbar;

import de.zallarex.screen.mirroring.app.roku.AboutActivity;

/**
 * Refreshes the version line once the development channel Snackbar is gone.
 */
public class AboutSnackbarCallback extends Snackbar.Callback {

    private final AboutActivity activity;

    public AboutSnackbarCallback(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismissed(final Snackbar snackbar, final int event) {
        activity.updateVersionInfo();
    }
}
