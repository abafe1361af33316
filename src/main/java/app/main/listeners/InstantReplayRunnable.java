/*
 * Sends an instant replay key to the selected device. While mirroringActive stays true, it posts a
 * fresh copy of itself after restartDelayMs, forming a repeating loop.
 */
package app.main.listeners;

import android.os.Handler;

import com.connectsdk.service.RokuService;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class InstantReplayRunnable implements Runnable {

    private final MainActivity activity;

    public InstantReplayRunnable(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.selectedDevice) {
            activity.selectedDevice.getCapability(RokuService.class).sendInstantReplay();
        }

        if (activity.mirroringActive) {
            // recursion
            final Handler handler = new Handler();
            // The loop ends only through this check, so clearing mirroringActive is what stops it.
            handler.postDelayed(new InstantReplayRunnable(activity), activity.restartDelayMs);
        }
    }
}
