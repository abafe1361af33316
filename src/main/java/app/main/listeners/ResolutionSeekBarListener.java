/*
 * Ties the resolution seek bar to MainActivity.resolutionRate and the "resolutionRate" preference,
 * and accepts changes only when proUnlocked is true.
 */
package app.main.listeners;

import android.widget.SeekBar;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class ResolutionSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public ResolutionSeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Each progress step is stored and committed. Without pro the bar snaps back, e.g. a drag
        // to 70 while resolutionRate is 50 resets it to 50.
        if (activity.proUnlocked) {
            activity.resolutionRate = progress;
            activity.prefsEditor.putInt("resolutionRate", progress);
            activity.prefsEditor.commit();
        } else {
            activity.resolutionSeekBar
                    .setProgress(activity.resolutionRate);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Non-pro users see the settings snackbar as soon as they touch the bar.
        if (!activity.proUnlocked) {
            activity.showSettingsSnackbar();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
