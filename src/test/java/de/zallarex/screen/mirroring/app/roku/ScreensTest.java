/*
 * Robolectric tests of the screens around the connect flow: the intro on first start, the about
 * screen reached from the menu, TvActivity's web view, the Wi-Fi recheck on resume, the licence
 * dialog and the crash handler. None of them reports Wi-Fi or starts a device. Activities are
 * driven through Robolectric controllers, the main looper is idled where work is posted, and the
 * tests read views, preferences, started intents and the latest dialog. setUp resets the static
 * licence flag and analytics collection so that no test inherits them from another.
 */
package de.zallarex.screen.mirroring.app.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.main.listeners.ConsentIntroFragment;
import app.roku.util.LicenseCheckCallback;
import app.roku.util.LicenseState;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // dialogShowing is static and stays set while a licence dialog is up, so it is cleared
        // before each test.
        LicenseState.dialogShowing = false;
        // Collection starts on so that the about test can see the diagnosticsEnabled preference
        // turn it off.
        FirebaseAnalytics.getInstance(null).setAnalyticsCollectionEnabled(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static IntroActivity intro(Locale locale, Intent intent) {
        // The default locale decides which intro slides are built, so it is set only while the
        // activity is built and is restored in finally, even if building throws.
        Locale saved = Locale.getDefault();
        Locale.setDefault(locale);
        try {
            return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void introOnFirstStartWithConsentSlideOnlyInEuropeAndChromeOsText() {
        // A fresh MainActivity starts the intro for a result; that request's intent is what builds
        // the IntroActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent introIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        IntroActivity intro = intro(Locale.GERMANY, introIntent);
        assertEquals(main.getString(R.string.intro_1_title), text(intro, R.id.introTitle));
        assertEquals(main.getString(R.string.intro_1_description), text(intro, R.id.introDescription));
        // On the first of two slides, skip is invisible and done is gone. On the consent slide,
        // next is gone and done finishes the intro with RESULT_OK.
        assertEquals(View.INVISIBLE, intro.skipButton.getVisibility());
        assertEquals(View.GONE, intro.doneButton.getVisibility());
        intro.nextButton.performClick();
        assertTrue(intro.slides.get(1) instanceof ConsentIntroFragment);
        assertEquals(main.getString(R.string.intro_4_title), text(intro, R.id.introTitle));
        assertEquals(main.getString(R.string.intro_4_description_pro), text(intro, R.id.introDescription));
        assertEquals(View.GONE, intro.nextButton.getVisibility());
        intro.doneButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertTrue(intro.isFinishing());

        // Delivering the intro's OK result to the first activity marks the intro as seen, so the
        // next MainActivity starts nothing for a result.
        shadowOf(main).receiveResult(introIntent, Activity.RESULT_OK, null);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());

        // The slide count follows the locale's country: Germany, Switzerland and the UK get the
        // consent slide second, the US and Japan do not.
        assertEquals(1, intro(Locale.US, null).slides.size());
        assertEquals(1, intro(Locale.JAPAN, null).slides.size());
        assertEquals(2, intro(new Locale("fr", "CH"), null).slides.size());
        assertEquals(2, intro(Locale.UK, null).slides.size());

        // With the ARC device-management feature, even a German locale gets one slide with the
        // Chrome OS text, so done is visible at once.
        shadowOf(main.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        IntroActivity chromeOs = intro(Locale.GERMANY, null);
        assertEquals(1, chromeOs.slides.size());
        assertEquals(main.getString(R.string.intro_1_description_chrome_os), text(chromeOs, R.id.introDescription));
        assertEquals(View.VISIBLE, chromeOs.doneButton.getVisibility());
    }

    private static List<View> snackbars(Activity activity) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static String snackbarText(Activity activity) {
        // Idling first lets a posted snackbar attach to the window before the view tree is
        // searched.
        idle();
        List<View> found = snackbars(activity);
        // The last match in the depth-first walk is taken as the newest snackbar.
        return ((TextView) found.get(found.size() - 1)).getText().toString();
    }

    private static void collect(View view, List<View> found) {
        // Walks the view tree depth first and keeps every view with the Material snackbar text id,
        // whatever its depth.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    @Test
    public void aboutFromMenuTogglesDevChannelBothWaysAndDiagnostics() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With diagnosticsEnabled false, building MainActivity turns analytics collection off,
        // undoing what setUp turned on.
        prefs.edit().putBoolean("diagnosticsEnabled", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(main);
        assertFalse(analytics.collectionEnabled);

        // The About item starts AboutActivity, which is then built from that same intent.
        shadowOf(main).clickMenuItem(MainActivity.MENU_ABOUT);
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        assertEquals("Version: 1.0.1", about.versionText.getText().toString());
        // The version is shown in the dark colour while the development channel is off.
        assertEquals(main.getColor(R.color.colorDark), about.versionText.getCurrentTextColor());
        assertTrue(about.addressText.getText().toString().endsWith(main.getString(R.string.feedback_mail_address)));

        // A long click on the icon flips roku.dev and reports the event as handled; the snackbar
        // text and the version colour follow the new state.
        assertTrue(about.iconView.performLongClick());
        assertTrue(prefs.getBoolean("roku.dev", false));
        assertEquals(main.getString(R.string.dev_channel_enable), snackbarText(about));
        assertEquals(main.getColor(R.color.colorDevInfo), about.versionText.getCurrentTextColor());
        // Pressing the snackbar action and idling two seconds of clock time removes it, so the
        // next long click's snackbar is the only one left.
        about.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, snackbars(about).size());
        assertTrue(about.iconView.performLongClick());
        assertFalse(prefs.getBoolean("roku.dev", true));
        assertEquals(main.getString(R.string.dev_channel_disable), snackbarText(about));
        assertEquals(main.getColor(R.color.colorDark), about.versionText.getCurrentTextColor());

        assertFalse(about.diagnosticsSwitch.isChecked());
        // Each click on the switch sets the analytics flag and the diagnosticsEnabled preference
        // to the same new state.
        about.diagnosticsSwitch.performClick();
        assertTrue(analytics.collectionEnabled);
        assertTrue(prefs.getBoolean("diagnosticsEnabled", false));
        about.diagnosticsSwitch.performClick();
        assertFalse(analytics.collectionEnabled);
        assertFalse(prefs.getBoolean("diagnosticsEnabled", true));

        // Up from the manifest's parent
        assertTrue((about.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, taken from the manifest's parent.
        shadowOf(about).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Records whether the web view client proceeded or cancelled, so that each dialog button can
     * be tied to its effect.
     */
    static class RecordingHandler extends SslErrorHandler {
        String answer;

        @Override
        public void proceed() {
            answer = "proceed";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    /** The WebView's report that a page (mainFrame) or one of its resources failed to load. */
    private static void loadFailed(WebViewClient client, WebView view, String url, boolean mainFrame) {
        // The request proxy answers isForMainFrame with mainFrame and every other method, getUrl
        // among them, with the parsed URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(url));
        // Every reported error is a host lookup failure described as offline.
        client.onReceivedError(view, request, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "offline";
            }
        });
    }

    @Test
    public void tvLoadsStartPageReloadsOnErrorAndShowsEachSslErrorMessage() {
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        String start = "http://mirroring.example";
        // TvActivity loads its start page at once but keeps the web view gone until onPageFinished
        // reports the page.
        assertEquals(start, shadowOf(tv.webView).getLastLoadedUrl());
        assertEquals(View.GONE, tv.webView.getVisibility());
        WebViewClient client = shadowOf(tv.webView).getWebViewClient();
        client.onPageFinished(tv.webView, start);
        assertEquals(View.VISIBLE, tv.webView.getVisibility());
        // The URL loaded right after the page finished is kept to show that a later main-frame
        // failure of the start page loads nothing new.
        String scroll = shadowOf(tv.webView).getLastLoadedUrl();
        // A failed resource leaves the page visible. A failed main frame of the start page hides
        // the view, and a failed main frame of any other page loads the start page again.
        loadFailed(client, tv.webView, start + "/logo.png", false);
        assertEquals(View.VISIBLE, tv.webView.getVisibility());
        loadFailed(client, tv.webView, start + "/", true);
        assertEquals(View.GONE, tv.webView.getVisibility());
        assertEquals(scroll, shadowOf(tv.webView).getLastLoadedUrl());
        loadFailed(client, tv.webView, "https://tv.example/next", true);
        assertEquals(start, shadowOf(tv.webView).getLastLoadedUrl());

        String url = "https://tv.example/";
        Date past = new Date(1000000000000L);
        Date future = new Date(4000000000000L);
        Date now = new Date();
        SslCertificate expired = new SslCertificate("CN=other.example", "CN=ca", past, past);
        SslCertificate notYet = new SslCertificate("CN=other.example", "CN=ca", future, future);
        // Each row holds the SSL error, the certificate and the expected part of the message.
        // SSL_DATE_INVALID is worded from the certificate: expired when its validity lies in the
        // past, not valid before when it lies in the future. The SSL_INVALID certificate covers
        // the current time and names the host itself.
        Object[][] cases = {
            {SslError.SSL_NOTYETVALID, notYet, "is not valid before " + future + "."},
            {SslError.SSL_EXPIRED, expired, "expired on " + past + "."},
            {SslError.SSL_IDMISMATCH, expired, "was issued to other.example."},
            {SslError.SSL_UNTRUSTED, expired, "is not trusted."},
            {SslError.SSL_DATE_INVALID, expired, "expired on " + past + "."},
            {SslError.SSL_DATE_INVALID, notYet, "is not valid before " + future + "."},
            {SslError.SSL_INVALID, new SslCertificate("CN=tv.example", "CN=ca", past, now), "is invalid."},
        };
        for (int i = 0; i < cases.length; i++) {
            RecordingHandler handler = new RecordingHandler();
            // A new handler each round, so its answer can come only from this round's dialog.
            client.onReceivedSslError(tv.webView, handler, new SslError((Integer) cases[i][0], (SslCertificate) cases[i][1], url));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Certificate error", shadowOf(dialog).getTitle().toString());
            assertEquals("The certificate of " + url + " " + cases[i][2] + " The website may not be what it claims to be.\n\nDo you want to continue anyway?",
                    shadowOf(dialog).getMessage().toString());
            // Even rows press the positive button and odd rows the negative one, so the handlers
            // must proceed and cancel in turn.
            dialog.getButton(i % 2 == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(i % 2 == 0 ? "proceed" : "cancel", handler.answer);
        }
    }

    @Test
    public void backgroundAndForegroundRecheckWifi() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The status is cleared by hand so that only the foreground recheck can set the no-Wi-Fi
        // text again; pausing and stopping leave it empty.
        main.connectStatus.setText("");
        controller.pause().stop();
        assertEquals("", main.connectStatus.getText().toString());
        controller.restart().start().resume();
        assertEquals(main.getString(R.string.no_wifi), main.connectStatus.getText().toString());
    }

    @Test
    public void licenceDialogButtonsAndAllowedLicence() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The licence dialog appears on setup, and recreating the activity shows a new dialog
        // instead of keeping the old instance.
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // a recreated activity asks again
        MainActivity main = controller.recreate().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, dialog);
        assertEquals(main.getString(R.string.app_unlicensed), shadowOf(dialog).getTitle().toString());
        // The message ends with the version label and the version, and dialogShowing is set while
        // the dialog is up.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(main.getString(R.string.app_verson) + " 1.0.1"));
        assertTrue(LicenseState.dialogShowing);
        // The positive button opens the app's store page with ACTION_VIEW and leaves the activity
        // running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=de.zallarex.screen.mirroring.app.roku.pro", market.getDataString());
        assertFalse(main.isFinishing());

        // The neutral button on a second activity's dialog finishes that activity and clears
        // dialogShowing.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(second.isFinishing());
        assertFalse(LicenseState.dialogShowing);

        new LicenseCheckCallback(main, false).b();
        assertTrue(main.prefs.getBoolean("l", false));
    }

    @Test
    public void crashSavesLogFileAndHandsOn() {
        // The default handler is saved and restored in finally, because MainActivity installs its
        // own over whichever handler is set before it.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // This recording handler is set before MainActivity is built, so the activity's handler
        // has it as the one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            // The crash leaves a log file in the app's files directory, and the same throwable
            // reaches the earlier handler exactly once.
            assertTrue(new File(main.getFilesDir(), "com.example.screen.mirroring.app.roku.pro.log").isFile());
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
