/*
 * Maps a settings seek bar onto the stored compression rate. Only users with proUnlocked may
 * change it; for others the bar snaps back and a settings snackbar appears when they touch it.
 */
package app.main.listeners;

import android.widget.SeekBar;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class CompressionSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final MainActivity activity;

    public CompressionSeekListener(final MainActivity activity) {
        this.activity = activity;
    }

    // When the value changes
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (activity.proUnlocked) {
            // The bar is inverted: progress 30 stores compressionRate 70, and the reset branch
            // uses the same 100 - x mapping, so the two stay in step.
            activity.compressionRate = 100 - progress;
            activity.prefsEditor.putInt("compressionRate", activity.compressionRate);
            // commit() writes synchronously on every progress step.
            activity.prefsEditor.commit();
        } else {
            // Reset the seek bar to the stored value
            activity.compressionSeekBar.setProgress(100 - activity.compressionRate);
        }
    }

    // On first touch
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!activity.proUnlocked) {
            activity.showSettingsSnackbar();
        }
    }

    // On release
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
