package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

/**
 * Upgrade action of the settings Snackbar: runs whatever click handling upgradeBannerLayout has.
 */
public class UpgradeSnackbarClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public UpgradeSnackbarClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forward the click to upgradeBannerLayout
        activity.upgradeBannerLayout.callOnClick();
    }
}
