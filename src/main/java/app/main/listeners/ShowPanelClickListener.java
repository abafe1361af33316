/*
 * Click handler that swaps the main layout for the upgrade panel. It changes only these two views,
 * so any other layout keeps its current visibility.
 */
package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class ShowPanelClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public ShowPanelClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Show the Panel
        activity.upgradeLayout.setVisibility(View.VISIBLE);
        activity.mainLayout.setVisibility(View.GONE);
    }
}
