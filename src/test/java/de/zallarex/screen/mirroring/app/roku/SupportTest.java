/*
 * Tests the support dialog, the link and tutorial buttons, the feedback mail and the rating prompt
 * of MainActivity. Helpers start the activity with a stored use count, click views and dialog
 * buttons and run the main looper after each, so posted dialogs and delayed prompts happen before
 * assertions. Started intents are read from Robolectric's record; with activity checks on, only
 * registered handlers receive them, which lets tests see the browser fallbacks and the no-browser
 * notice. The prompt comes on every third use, one second after mirroring stops.
 */
package de.zallarex.screen.mirroring.app.roku;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.roku.util.LicenseState;
import de.zallarex.screen.mirroring.app.roku.pro.R;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * The app's own package, used in the store links the rating prompt opens.
     */
    private static final String PKG = "de.zallarex.screen.mirroring.app.roku.pro";
    private MainActivity activity;

    @Before
    public void setUp() {
        LicenseState.dialogShowing = false;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity with a saved use count; drops the intro's start. */
    private void start(int uses) {
        // The prompt comes on every third use, so start(2) makes the next stop the third: 2 + 1 =
        // 3 and 3 % 3 == 0.
        prefs().edit().putInt("usesCount", uses).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the IntroActivity start made at launch, so next() returns the intent under test.
        shadowOf(activity).clearNextStartedActivities();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stops mirroring n times through the stop button, each time waiting the prompt's second. */
    private void uses(int n) {
        for (int i = 0; i < n; i++) {
            click(R.id.stopRatingButton);
            // The prompt is posted one second after the stop, so the clock is moved on by that
            // second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private AlertDialog dialog() {
        // Gives the last dialog created, even after it was dismissed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String title() {
        // valueOf turns a missing title into the text "null" rather than failing.
        return String.valueOf(shadowOf(dialog()).getTitle());
    }

    private void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String nextUrl() {
        return next().getDataString();
    }

    private void assertNotice() {
        assertTrue(dialog().isShowing());
        assertEquals("No browser installed", title());
        // Dismissing leaves no notice showing for the next check.
        dialog().dismiss();
    }

    @Test
    public void supportDialogOpensFaqTutorialAndContactChat() {
        start(0);
        click(R.id.supportButton);
        assertEquals(activity.getString(R.string.support_title), title());
        press(BUTTON_POSITIVE);
        String faq = nextUrl();
        assertTrue(faq, faq.startsWith("http://vendor.example/faq/faq.html?e=roku-android&s=google&v="));
        click(R.id.supportButton);
        press(BUTTON_NEGATIVE);
        assertEquals("vnd.youtube:r2xSISSiGRE", nextUrl());
        click(R.id.supportButton);
        press(BUTTON_NEUTRAL);
        assertEquals(activity.getString(R.string.support_support_title), title());
        press(BUTTON_NEGATIVE);
        // The chat link reuses the FAQ query: the part after "?" in the FAQ URL.
        assertEquals("https://vendor.example/faq/chat.html?" + faq.split("\\?")[1], nextUrl());
    }

    @Test
    public void faqQueryCarriesVersionAndCountryOrUs() {
        start(0);
        Locale saved = Locale.getDefault();
        try {
            // GERMANY has country DE, so the query carries r=DE.
            Locale.setDefault(Locale.GERMANY);
            click(R.id.supportButton);
            press(BUTTON_POSITIVE);
            assertEquals("http://vendor.example/faq/faq.html?e=roku-android&s=google&v=1.0.1&r=DE&m=1", nextUrl());
            // A language-only locale has an empty country, so r falls back to US.
            Locale.setDefault(new Locale("de"));
            click(R.id.supportButton);
            press(BUTTON_POSITIVE);
            assertEquals("http://vendor.example/faq/faq.html?e=roku-android&s=google&v=1.0.1&r=US&m=1", nextUrl());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void feedbackMailNamesTheAppAndCarriesVersionSdkModelAndText() {
        start(0);
        click(R.id.supportButton);
        press(BUTTON_NEUTRAL);
        press(BUTTON_POSITIVE);
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mirroring.example", mail.getDataString());
        assertEquals("Screen Mirroring for Roku Pro Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("App version: 1.0.1"));
        assertTrue(body, body.contains("Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")"));
        assertTrue(body, body.contains(Build.MODEL));
        // No field of the body may be missing and printed as null.
        assertFalse(body, body.contains("null"));
        // The user's text is appended after a blank line at the end of the body.
        MainActivity.sendFeedbackMail(activity, "The picture stutters.");
        assertTrue(next().getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nThe picture stutters."));
    }

    @Test
    public void tutorialButtonOpensTheVideoInTheYouTubeApp() {
        start(0);
        click(R.id.tutorialButton);
        // The vnd.youtube: scheme aims the tutorial at the YouTube app.
        assertEquals("vnd.youtube:IElPhOFU-Es", nextUrl());
    }

    @Test
    public void linkButtonsOpenTheFourPages() {
        start(0);
        click(R.id.facebookButton);
        assertEquals("https://www.facebook.com/ExampleApp", nextUrl());
        click(R.id.instagramButton);
        assertEquals("https://instagram.com/exampleapp", nextUrl());
        click(R.id.twitterButton);
        assertEquals("https://twitter.com/exampleapp", nextUrl());
        click(R.id.youtubeButton);
        Intent youtube = next();
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", youtube.getDataString());
        // The channel link names the YouTube app as its package.
        assertEquals("com.google.android.youtube", youtube.getPackage());
    }

    @Test
    public void withOnlyABrowserTheWebPagesOpen() {
        start(2);
        // With checks on, a start with no matching handler fails, so only the browser added below
        // can receive intents.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // A VIEW filter with the default category and http/https schemes lets plain web links
        // resolve to the browser.
        pm.addIntentFilterForActivity(browser, filter);

        click(R.id.tutorialButton);
        // The vnd.youtube: link has no handler, so the tutorial falls back to the http watch page.
        assertEquals("http://www.youtube.com/watch?v=IElPhOFU-Es", nextUrl());
        click(R.id.youtubeButton);
        Intent youtube = next();
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", youtube.getDataString());
        // The package is dropped so the browser can take the channel link.
        assertNull(youtube.getPackage());
        uses(1);
        press(BUTTON_POSITIVE);
        // The market: link fails here, so the rating's positive button opens the store's web page.
        assertEquals("http://play.google.com/store/apps/details?id=" + PKG, nextUrl());
    }

    @Test
    public void withNoAppForTheIntentTheNoBrowserNoticeShows() {
        start(2);
        // No handler is registered, so every start fails and each button must show the notice
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.tutorialButton);
        assertNotice();
        click(R.id.youtubeButton);
        assertNotice();
        click(R.id.supportButton);
        press(BUTTON_POSITIVE);
        assertNotice();
        click(R.id.supportButton);
        press(BUTTON_NEUTRAL);
        press(BUTTON_POSITIVE);
        assertNotice();
        uses(1);
        press(BUTTON_POSITIVE);
        assertNotice();
        // No failed start is recorded as started.
        assertNull(next());
    }

    @Test
    public void ratingPromptButtonsLeadToFeedbackOrTheStorePage() {
        start(2);
        uses(1);
        // start(2) plus one use reaches the third use, so the prompt shows with its intro message.
        assertEquals(activity.getString(R.string.rating_intro_msg), String.valueOf(shadowOf(dialog()).getMessage()));
        press(BUTTON_NEGATIVE);
        assertEquals("Your feedback", title());
        // The neutral button closes the feedback dialog and keeps reminders on.
        press(BUTTON_NEUTRAL);
        assertFalse(dialog().isShowing());
        assertTrue(activity.ratingReminderOn);
        // Three more uses bring the count from 3 to 6, so the prompt comes back.
        uses(3);
        press(BUTTON_NEGATIVE);
        // Positive in the feedback dialog opens the support mail.
        press(BUTTON_POSITIVE);
        assertEquals("mailto:support@mirroring.example", nextUrl());
        uses(3);
        // At nine uses the positive button opens the store listing and turns reminders off.
        press(BUTTON_POSITIVE);
        assertEquals("market://details?id=" + PKG, nextUrl());
        assertFalse(prefs().getBoolean("ratingRemindLater", true));
    }

    @Test
    public void ratingPromptComesOnEveryThirdUseASecondLater() {
        start(0);
        AlertDialog shown = dialog();
        for (int use = 1; use <= 6; use++) {
            click(R.id.stopRatingButton);
            // At 999 ms no new dialog exists yet; the last millisecond brings the stored count
            // and, on every third use, the prompt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
            assertSame(shown, dialog());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(use, prefs().getInt("usesCount", 0));
            if (use % 3 == 0) {
                assertTrue(dialog() != shown && dialog().isShowing());
                shown = dialog();
                shown.dismiss();
            } else {
                assertSame(shown, dialog());
            }
        }
    }

    @Test
    public void noPromptOnceRemindersAreOffAlsoAfterARestart() {
        start(2);
        uses(1);
        press(BUTTON_NEGATIVE);
        // Negative in the feedback dialog turns reminders off and stores that.
        press(BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("ratingRemindLater", true));
        AlertDialog shown = dialog();
        // Three uses reach 6, a prompt use, yet no dialog appears.
        uses(3);
        assertSame(shown, dialog());
        // A restart reads the stored off flag, so the next three uses (9 in all) still bring no
        // prompt.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shown = dialog();
        uses(3);
        assertEquals(9, prefs().getInt("usesCount", 0));
        assertSame(shown, dialog());
    }
}
