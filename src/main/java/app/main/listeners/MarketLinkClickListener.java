/*
 * Opens the store page for the package named in AppStatus.rokuProPackageName. It tries the market:
 * scheme first and falls back to the web store page when no app handles that scheme.
 */
package app.main.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.roku.util.AppStatus;
import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class MarketLinkClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public MarketLinkClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final String packageName = AppStatus.rokuProPackageName;

        // The same referrer query goes on both links, so the two paths carry identical parameters.
        final String marketLink = "market://details?id=" + packageName + "&referrer=utm_source%3Dapp-mir-r-vtc-r-p";
        final Uri marketUrl = Uri.parse(marketLink);

        final Intent intent = new Intent(Intent.ACTION_VIEW, marketUrl);

        // Open the store as a separate task without history
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            // Throws ActivityNotFoundException when no app handles market: links; the catch then
            // opens the http store address with a plain intent.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // fall back to the web version of the store
            final String httpLink = "http://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dapp-mir-r-vtc-r-p";
            final Uri httpUrl = Uri.parse(httpLink);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, httpUrl));
        }
    }
}
