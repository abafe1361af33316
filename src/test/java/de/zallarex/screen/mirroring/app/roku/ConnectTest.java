package de.zallarex.screen.mirroring.app.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.roku.util.LicenseState;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import roku.RokuDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    RokuDevice roku;

    @Before
    public void setUp() throws Exception {
        // The device is given MainActivity.RECEIVER_CHANNEL_ID, unlike the bare device in
        // aRokuWithoutTheChannelGetsItInstalled, so connecting to it needs no install step.
        roku = new RokuDevice(0, MainActivity.RECEIVER_CHANNEL_ID);
    }

    @After
    public void tearDown() {
        // Stops the shared device after every test, including
        // aRokuThatRefusesLeavesTheConnectScreen, which has already stopped it once.
        roku.stop();
    }

    @Test
    public void findsTheRokusThatAnswerByName() throws Exception {
        // port 1 refuses: that address is left out
        MainActivity activity = Host.started(1, roku.getPort());
        // Waits on the adapter count, which is filled from the device's answer on another thread;
        // the status below still reads searching after that result has arrived.
        Host.await(() -> activity.deviceNames.getCount() == 1);
        assertEquals("Roku Stand-in " + roku.getPort(), activity.deviceNames.getItem(0));
        assertEquals(activity.getString(R.string.searching), ((TextView) activity.findViewById(R.id.connectStatus)).getText().toString());
    }

    @Test
    public void withoutWifiSaysSoInsteadOfSearching() throws Exception {
        LicenseState.dialogShowing = false;
        System.setProperty("roku.hosts", "127.0.0.1:" + roku.getPort());
        // Host.wifiOn is not called, so the activity sees no Wi-Fi connection even though
        // roku.hosts points at the running device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The real sleep gives the device time to answer if a search were started, and the idle
        // runs whatever was posted to the main looper before the status and the empty device list
        // are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_wifi), ((TextView) activity.findViewById(R.id.connectStatus)).getText().toString());
        assertTrue(activity.devices.isEmpty());
    }

    @Test
    public void connectingShowsTheMainPanelWithTheRokusModel() throws Exception {
        MainActivity activity = Host.connected(roku.getPort());
        assertEquals(View.GONE, activity.connectLayout.getVisibility());
        // The model name and number come from the device's answer while connecting and are read
        // once Host.connected has seen the main panel.
        assertEquals("Roku Stand-in", activity.deviceModelName);
        assertEquals("0000X", activity.deviceModelNumber);
        // the channel is there: no install dialog
        assertEquals(activity.getString(R.string.app_unlicensed), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void aRokuWithoutTheChannelGetsItInstalled() throws Exception {
        RokuDevice bare = new RokuDevice(0);
        try {
            MainActivity activity = Host.started(bare.getPort());
            // Two taps on the first list item follow; the dialog count near the end proves that
            // the install dialog is shown only once.
            Host.await(() -> activity.devices.size() == 1);
            // a double tap connects once
            ((ListView) activity.findViewById(R.id.deviceList)).performItemClick(null, 0, 0);
            ((ListView) activity.findViewById(R.id.deviceList)).performItemClick(null, 0, 0);
            Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && activity.getString(R.string.install_channel_title).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            // The connect screen stays visible while the install dialog is up, so connecting is
            // not finished until the channel is installed.
            assertEquals(View.VISIBLE, activity.connectLayout.getVisibility());

            // the store page is open on the Roku: Install presses SELECT there
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits on the device's own record of the installed channel after the positive button
            // was pressed.
            Host.await(() -> bare.isInstalled(MainActivity.RECEIVER_CHANNEL_ID));
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.install_channel_add_title), String.valueOf(shadowOf(notice).getTitle()));
            Button ok = notice.getButton(AlertDialog.BUTTON_POSITIVE);
            // The OK button of the add notice starts disabled, with a countdown in its label.
            // Idling ten seconds of looper clock time runs the countdown out, which enables the
            // button and drops the count from its label.
            assertFalse(ok.isEnabled());
            assertTrue(ok.getText().toString().startsWith("OK ("));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertTrue(ok.isEnabled());
            assertEquals("OK", ok.getText().toString());

            ok.performClick();
            // Pressing OK sends the Home key to the device, and the main panel replaces the
            // connect screen.
            Host.await(() -> bare.keys.contains("Home"));
            assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
            assertEquals(View.GONE, activity.connectLayout.getVisibility());
            // Counts every shown dialog titled with the install title; the double tap must still
            // give exactly one.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> activity.getString(R.string.install_channel_title)
                    .equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());
        } finally {
            // tearDown does not stop the bare device, so it is stopped here, even when an
            // assertion fails.
            bare.stop();
        }
    }

    @Test
    public void aRokuThatRefusesLeavesTheConnectScreen() throws Exception {
        MainActivity activity = Host.started(roku.getPort());
        Host.await(() -> activity.devices.size() == 1);
        // Stopping the device after it was found makes the later tap fail to connect.
        roku.stop();
        ((ListView) activity.findViewById(R.id.deviceList)).performItemClick(null, 0, 0);
        Host.await(() -> activity.getString(R.string.connection_failed).equals(((TextView) activity.findViewById(R.id.connectStatus)).getText().toString()));
        // A failed connection leaves no selected device and keeps the connect screen in place.
        assertNull(activity.selectedDevice);
        assertEquals(View.VISIBLE, activity.connectLayout.getVisibility());
    }

    @Test
    public void disconnectBringsTheConnectScreenBack() throws Exception {
        MainActivity activity = Host.connected(roku.getPort());
        activity.findViewById(R.id.disconnectButton).performClick();
        assertNull(activity.selectedDevice);
        assertEquals(View.VISIBLE, activity.connectLayout.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
        // safe with no Roku
        activity.findViewById(R.id.disconnectButton).performClick();
        // After disconnecting, the search runs again and finds the still running device, even
        // after the second tap was made with nothing selected.
        Host.await(() -> activity.devices.size() == 1);
    }
}
