package app.main.listeners;

import android.util.Log;
import android.view.View;

import de.zallarex.screen.mirroring.app.roku.AboutActivity;

/**
 * Action of the development channel Snackbar: the Snackbar closes itself after the click.
 */
public class AboutClickListener implements View.OnClickListener {

    private final AboutActivity activity;

    public AboutClickListener(final AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        Log.i("AboutActivity", "Development channel notice confirmed");
    }
}
