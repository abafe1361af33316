package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

/**
 * Clicking this view runs whatever click handling panel3Layout has.
 */
public class TriggerClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public TriggerClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forward the click to panel3Layout
        activity.panel3Layout.callOnClick();
    }
}
