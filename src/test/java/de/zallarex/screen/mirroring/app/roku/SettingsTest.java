/*
 * Checks how MainActivity shows, changes, locks and saves its mirroring settings, and how its
 * upgrade panel and purchase button behave. Each test writes any starting values into the default
 * shared preferences, starts the activity through Robolectric, then drives its views and reads
 * back view state, activity fields and the stored values. Settings are only kept when the pro flag
 * is stored; otherwise they return to fixed values and a Snackbar offers the upgrade panel.
 */
package de.zallarex.screen.mirroring.app.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.roku.util.LicenseState;

import billing.BillingSession;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        // A static field outlives each test, so it is reset here to keep one test's dialog state
        // from reaching the next.
        LicenseState.dialogShowing = false;
        // This is the store the activity reads when it starts, so values committed before start()
        // are the ones it loads.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity start() {
        // setup() runs create, start and resume, so the views and their saved values are in place
        // when the activity is returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void unlockedSettingsAreShownChangedAndSaved() {
        // commit() writes synchronously, so the values are stored before the activity reads them.
        prefs.edit().putBoolean("proUnlocked", true).putInt("compressionRate", 60).putInt("resolutionRate", 40).putBoolean("portraitEnabled", true).commit();
        MainActivity activity = start();
        // the compression bar is inverted
        assertEquals(40, activity.compressionSeekBar.getProgress());
        // The resolution bar is not inverted: a stored 40 shows as 40.
        assertEquals(40, activity.resolutionSeekBar.getProgress());
        assertTrue(activity.portraitSwitch.isChecked());

        // The stored values are read right after these calls without idling the looper, so the
        // change listeners must save at once.
        activity.compressionSeekBar.setProgress(10);
        activity.resolutionSeekBar.setProgress(80);
        activity.portraitSwitch.setChecked(false);
        // The bar at 10 gives a rate of 100 - 10 = 90, which is both kept in the field and stored;
        // resolution is stored as shown (80).
        assertEquals(90, activity.compressionRate);
        assertEquals(90, prefs.getInt("compressionRate", 0));
        assertEquals(80, prefs.getInt("resolutionRate", 0));
        assertFalse(prefs.getBoolean("portraitEnabled", true));
    }

    @Test
    public void lockedSettingsSnapBackAndOfferTheUpgrade() {
        // Nothing is stored here, so the pro flag is absent and the settings are locked.
        MainActivity activity = start();
        activity.compressionSeekBar.setProgress(0);
        activity.resolutionSeekBar.setProgress(100);
        activity.portraitSwitch.setChecked(true);
        // The bars return to 30 and 50 instead of keeping 0 and 100, and the switch goes back off.
        assertEquals(30, activity.compressionSeekBar.getProgress());
        assertEquals(50, activity.resolutionSeekBar.getProgress());
        assertFalse(activity.portraitSwitch.isChecked());
        // A locked change writes nothing, so the keys stay absent.
        assertFalse(prefs.contains("compressionRate"));
        assertFalse(prefs.contains("resolutionRate"));
        assertFalse(prefs.getBoolean("portraitEnabled", false));

        // the Snackbar says why, and its action opens the upgrade panel
        shadowOf(Looper.getMainLooper()).idle();
        // The Snackbar's text and action views are looked up by the Material library's own ids.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.settings_pro_only), text.getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Clicking the action must show the upgrade panel, the same panel the banner opens.
        assertEquals(View.VISIBLE, activity.upgradeLayout.getVisibility());
    }

    @Test
    public void upgradePanelOpensClosesAndShowsTheProListing() {
        MainActivity activity = start();
        // The banner swaps the panels: the upgrade panel shows and the main layout is hidden.
        activity.upgradeBannerLayout.performClick();
        assertEquals(View.VISIBLE, activity.upgradeLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());

        activity.findViewById(R.id.proListingButton).performClick();
        // With no activity checks, the market: link is recorded as started, carrying its referrer.
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.video.tv.cast.browser.roku.pro&referrer=utm_source%3Dapp-mir-r-vtc-r-p", listing.getDataString());
        // no store app: the web listing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only the http listing gets a handler, so the market: start fails and the web listing
        // must be opened instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.example.video.tv.cast.browser.roku.pro&referrer=utm_source%3Dapp-mir-r-vtc-r-p")),
                new android.content.pm.ResolveInfo());
        activity.findViewById(R.id.proListingButton).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://play.google.com/store/apps/details?id="));

        // while mirroring, Back leaves the main panel hidden
        activity.mirroringActive = true;
        // With mirroring on, Back closes the upgrade panel but leaves the main panel hidden.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.upgradeLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
        activity.mirroringActive = false;
        // With mirroring off, reopening the panel and pressing Back brings the main panel back.
        activity.upgradeBannerLayout.performClick();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
    }

    @Test
    public void onlyAPaidPurchaseUnlocks() {
        MainActivity activity = start();
        activity.upgradeBannerLayout.performClick();
        // the billing stand-in answers unpaid
        activity.findViewById(R.id.buyButton).performClick();
        // The billing class here reports every purchase as unpaid, so nothing unlocks and the
        // panel stays open.
        assertFalse(activity.proUnlocked);
        assertEquals(View.VISIBLE, activity.upgradeLayout.getVisibility());

        // The activity is passed as the purchase listener, so this replacement reports a paid
        // result straight back to it.
        activity.billingSession = new BillingSession(activity) {
            @Override
            public void startPurchase() {
                listener.onPurchaseResult(true);
            }
        };
        // The second buy button also starts a purchase; a paid result unlocks, closes the panel
        // and shows the main layout.
        activity.findViewById(R.id.buyNowButton).performClick();
        assertTrue(activity.proUnlocked);
        assertEquals(View.GONE, activity.upgradeLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        // A freshly started activity reads the unlock back from storage, so the purchase must have
        // been saved.
        assertTrue(start().proUnlocked);
    }
}
