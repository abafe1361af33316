/*
 * Robolectric tests of screen mirroring from MainActivity to the local RokuDevice. Native graphics
 * mode lets an ImageReader surface be drawn into and its JPEG output be decoded. Each test
 * connects through Host.connected, presses start and answers the capture request itself with
 * captureAllowed, whose intent carries a proxied IMediaProjection binder. A red frame drawn into
 * the reader's surface becomes activity.latestFrame, which the activity's HTTP server hands out;
 * the tests read the frame's quality and size back from its JPEG bytes. They also check the
 * channel launch, the keep-alive key, stopping, a failed launch and the power-save and
 * missing-projection dialogs.
 */
package de.zallarex.screen.mirroring.app.roku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.view.View;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import roku.RokuDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorTest {

    RokuDevice roku;

    @Before
    public void setUp() throws Exception {
        // The device has the receiver channel; aFailedLaunchStopsAndDisconnects depends on the
        // development channel not being given to it.
        roku = new RokuDevice(0, MainActivity.RECEIVER_CHANNEL_ID);
    }

    @After
    public void tearDown() {
        roku.stop();
    }

    // the system's answer to the capture request: an intent carrying an IMediaProjection binder
    static Intent captureAllowed() throws Exception {
        Class<?> projection = Class.forName("android.media.projection.IMediaProjection");
        // A one-element array lets the lambda return a binder that is created only after the
        // proxy, because the binder must in turn hand back the proxy.
        Binder[] binder = new Binder[1];
        // The proxy answers asBinder with that binder, boolean methods with false, int methods
        // with 0 and every other method with null, so any call from the activity returns without
        // throwing.
        Object impl = Proxy.newProxyInstance(projection.getClassLoader(), new Class<?>[] {projection}, (proxy, method, args) -> {
            Class<?> type = method.getReturnType();
            return method.getName().equals("asBinder") ? binder[0] : type == boolean.class ? false : type == int.class ? 0 : null;
        });
        binder[0] = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // With queryLocalInterface returning the proxy, an AIDL Stub.asInterface lookup on
                // this binder yields the proxy itself instead of a remote wrapper.
                return (IInterface) impl;
            }
        };
        Bundle extras = new Bundle();
        // The binder is stored under the projection extra key;
        // powerSaveAndMissingProjectionAreReported sends an intent without it.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder[0]);
        return new Intent().putExtras(extras);
    }

    // the start button, then the system's answer
    static void start(MainActivity activity, int resultCode, Intent answer) {
        // Clicking start makes the activity ask for a result. The test takes that request and
        // feeds back the given code and intent, as the system would.
        activity.findViewById(R.id.startButton).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, answer);
    }

    // draws a frame into the capture surface, as the compositor would
    static void drawFrame(MainActivity activity) throws InterruptedException {
        Surface surface = activity.imageReader.getSurface();
        // The frame is drawn on a hardware canvas and posted, so the reader receives it as a new
        // image; the wait ends once the activity has stored it in latestFrame.
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        Host.await(() -> activity.latestFrame != null);
    }

    // the first value of the JPEG's first quantization table: the lower, the higher the quality
    static int firstQuantizer(byte[] jpeg) {
        // Scans for the DQT marker bytes 0xFF 0xDB. The marker is followed by two length bytes and
        // one precision and table id byte, so the first table value sits at i + 5. If no marker is
        // present, the loop runs past the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; ; i++) {
            if ((jpeg[i] & 0xff) == 0xff && (jpeg[i + 1] & 0xff) == 0xdb) {
                return jpeg[i + 5] & 0xff;
            }
        }
    }

    static HttpURLConnection fetch(MainActivity activity) throws IOException {
        // Requests the root path from the mirror server on the port it reports, which is read
        // fresh on each call.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + activity.mirrorServer.getLocalPort() + "/").openConnection();
    }

    static byte[] body(HttpURLConnection connection) throws IOException {
        // Reads the whole body, and try-with-resources closes the stream afterwards.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void mirrorsTheScreenToTheRokuAndStops() throws Exception {
        MainActivity activity = Host.connected(roku.getPort());
        start(activity, Activity.RESULT_OK, captureAllowed());
        // Once capture is granted, mirroring is active, and the mirror, settings and stop panels
        // are visible together.
        assertTrue(activity.mirroringActive);
        assertEquals(View.VISIBLE, activity.mirrorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.settingsLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.stopMirroringLayout.getVisibility());
        int port = activity.mirrorServer.getLocalPort();
        // The recorded launch names the receiver channel, with the loopback address and the
        // server's port as query parameters.
        Host.await(() -> roku.launches.contains(MainActivity.RECEIVER_CHANNEL_ID + "?ip=127.0.0.1&port=" + port));
        Host.await(() -> activity.launchSession != null);

        // before the first frame the server has none to give
        assertEquals(503, fetch(activity).getResponseCode());
        // Drawing a frame is what lets the next fetch return an image instead of 503.
        drawFrame(activity);
        HttpURLConnection connection = fetch(activity);
        assertEquals("image/jpeg", connection.getContentType());
        byte[] jpeg = body(connection);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The decoded width equals the reader's width, so the frame is not scaled again between
        // capture and serving.
        assertEquals(activity.imageReader.getWidth(), frame.getWidth());
        // The mask 0xfff8f8f8 keeps alpha and drops the low three bits of each colour channel, so
        // pure red still matches after small JPEG rounding.
        assertEquals(Color.RED & 0xfff8f8f8, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2) & 0xfff8f8f8);

        // keep-alive
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.restartDelayMs));
        Host.await(() -> roku.keys.contains("InstantReplay"));

        activity.findViewById(R.id.stopButton).performClick();
        assertFalse(activity.mirroringActive);
        // Stopping tears down the server and the reader, so both fields are null right after the
        // click.
        assertNull(activity.mirrorServer);
        assertNull(activity.imageReader);
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertEquals(View.GONE, activity.mirrorLayout.getVisibility());
        // Three more delays of clock time plus a real sleep would let a keep-alive that was still
        // running send more keys; at most two InstantReplay keys in total shows that it ended with
        // the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.restartDelayMs * 3));
        Thread.sleep(300);
        assertTrue(Collections.frequency(roku.keys, "InstantReplay") <= 2);
    }

    @Test
    public void qualityAndScaleComeFromTheSettings() throws Exception {
        MainActivity activity = Host.connected(roku.getPort());
        int[] quantizers = new int[3];
        int[] widths = new int[3];
        // Each pair is compressionRate then resolutionRate: the first two rounds differ only in
        // quality, the last two only in scale.
        int[][] settings = {{90, 50}, {20, 50}, {20, 25}};
        for (int i = 0; i < 3; i++) {
            activity.compressionRate = settings[i][0];
            activity.resolutionRate = settings[i][1];
            start(activity, Activity.RESULT_OK, captureAllowed());
            drawFrame(activity);
            // The quantizer and width are read from the bytes the activity produced, not from a
            // fetch.
            quantizers[i] = firstQuantizer(activity.latestFrame);
            widths[i] = BitmapFactory.decodeByteArray(activity.latestFrame, 0, activity.latestFrame.length).getWidth();
            // Both stop calls run, so each round starts again from a stopped state with its own
            // settings.
            MainActivity.stopMirrorServerNow(activity);
            activity.stopMirroring();
        }
        // the phone is in portrait: without portrait mode the frame is landscape
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // With resolutionRate 50 the width is half the screen height, and with 25 it is a quarter,
        // because the landscape frame takes its width from the portrait screen's height.
        assertEquals(screenHeight / 2, widths[0]);
        assertEquals(screenHeight / 4, widths[2]);
        // These values match the standard IJG quality scaling of the base luminance table, whose
        // first entry is 16: quality 90 scales by 20 percent, 16 * 20 / 100 = 3, and quality 20 by
        // 5000 / 20 = 250 percent, 16 * 250 / 100 = 40.
        assertEquals(3, quantizers[0]);
        assertEquals(40, quantizers[1]);

        activity.portraitEnabled = true;
        start(activity, Activity.RESULT_OK, captureAllowed());
        // With portraitEnabled, the reader is created taller than it is wide.
        assertTrue(activity.imageReader.getHeight() > activity.imageReader.getWidth());
    }

    @Test
    public void aFailedLaunchStopsAndDisconnects() throws Exception {
        // the development channel is not on this Roku
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("roku.dev", true).commit();
        // roku.dev is written to the default preferences before the activity is built, so start
        // launches DEV_CHANNEL_ID, as the first recorded launch confirms.
        MainActivity activity = Host.connected(roku.getPort());
        start(activity, Activity.RESULT_OK, captureAllowed());
        // The failed launch ends mirroring, drops the server and disconnects. The dialog message
        // ends with the model name and the model number in parentheses.
        Host.await(() -> activity.selectedDevice == null);
        assertTrue(roku.launches.get(0).startsWith(MainActivity.DEV_CHANNEL_ID + "?"));
        assertFalse(activity.mirroringActive);
        assertNull(activity.mirrorServer);
        assertEquals(View.VISIBLE, activity.connectLayout.getVisibility());
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertEquals(activity.getString(R.string.launch_app_error_msg_dev) + "Roku Stand-in (0000X)", message.toString());
    }

    @Test
    public void powerSaveAndMissingProjectionAreReported() throws Exception {
        MainActivity activity = Host.connected(roku.getPort());
        // With power save mode on, start shows the power-save dialog and still asks for capture,
        // since a start request is taken right after.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        activity.findViewById(R.id.startButton).performClick();
        assertEquals(activity.getString(R.string.power_safe_title), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        // a device whose answer holds no MediaProjection
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // An OK result whose intent has no projection binder shows the custom Android dialog and
        // leaves mirroring off with no server.
        assertEquals(activity.getString(R.string.custom_android_title), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertNull(activity.mirrorServer);
        assertFalse(activity.mirroringActive);
    }
}
