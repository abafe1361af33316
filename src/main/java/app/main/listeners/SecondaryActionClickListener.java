/*
 * Click handler with the same effect as PrimaryActionClickListener: it calls startPurchase on the
 * activity's billingSession, which must already be assigned.
 */
package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class SecondaryActionClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SecondaryActionClickListener(final MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(final View view) {
        this.activity.billingSession.startPurchase();
    }
}
