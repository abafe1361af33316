/*
 * Click handler that starts a purchase through the activity's billingSession; billingSession must
 * be assigned before the first click.
 */
package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class PrimaryActionClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public PrimaryActionClickListener(final MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final View view) {
        this.activity.billingSession.startPurchase();
    }
}
