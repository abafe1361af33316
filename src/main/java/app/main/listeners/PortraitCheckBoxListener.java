/*
 * Keeps the portrait checkbox, MainActivity.portraitEnabled and the stored "portraitEnabled"
 * preference in step, and allows portrait only when proUnlocked is true.
 */
package app.main.listeners;

import android.widget.CompoundButton;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class PortraitCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public PortraitCheckBoxListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked) {
            if (activity.proUnlocked) {
                activity.portraitEnabled = true;
                activity.prefsEditor.putBoolean("portraitEnabled", true);
            } else {
                // Without pro, a check is undone: the switch is cleared, false is stored and the
                // settings snackbar is shown.
                activity.portraitSwitch.setChecked(false);
                activity.portraitEnabled = false;
                activity.prefsEditor.putBoolean("portraitEnabled", false);
                activity.showSettingsSnackbar();
            }
        } else {
            activity.portraitEnabled = false;
            activity.prefsEditor.putBoolean("portraitEnabled", false);
        }
        // One synchronous commit saves whichever value the branch put.
        activity.prefsEditor.commit();
    }
}
