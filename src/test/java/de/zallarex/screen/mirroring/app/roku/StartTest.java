/*
 * Smoke test: MainActivity starts with its connect panel showing and launches IntroActivity for a
 * result, and the About, Intro and TV screens each start with their main views in place.
 */
package de.zallarex.screen.mirroring.app.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.roku.util.LicenseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // A static flag is reset so a dialog state from an earlier test cannot carry over.
        LicenseState.dialogShowing = false;
    }

    @Test
    public void mainActivityStartsAndOpensTheOthers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.connectLayout.getVisibility());
        // On start MainActivity asks for a result from IntroActivity; this reads that recorded
        // request.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(AboutActivity.class).setup().get().versionText.getText());
        assertNotNull(Robolectric.buildActivity(IntroActivity.class).setup().get());
        assertNotNull(Robolectric.buildActivity(TvActivity.class).setup().get().webView);
    }
}
