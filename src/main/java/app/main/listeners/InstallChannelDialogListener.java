/*
 * Runs a two-step dialog flow. A click first sends a SELECT key to the selected device, then opens
 * a second dialog that cannot be cancelled; its OK button stays locked for ten seconds while a
 * countdown shows on it. Pressing OK then sends a HOME key and swaps the connect layout for the
 * main panel. Key presses go through the device's RokuService capability and are skipped when no
 * device is selected.
 */
package app.main.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.connectsdk.service.RokuService;

import de.zallarex.screen.mirroring.app.roku.MainActivity;
import de.zallarex.screen.mirroring.app.roku.pro.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class InstallChannelDialogListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public InstallChannelDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Send a SELECT key press to the Roku
        if (null != activity.selectedDevice) {
            activity.selectedDevice.getCapability(RokuService.class).sendSelect();
        }

        try {
            // Built on MainActivity.appContext; a BadTokenException from show() is caught below
            // and logged instead of crashing the click.
            final AlertDialog.Builder chooseDialog = new AlertDialog.Builder(MainActivity.appContext);
            chooseDialog
                    .setTitle(activity.getResources().getString(R.string.install_channel_add_title))
                    .setMessage(activity.getResources().getString(R.string.install_channel_add_msg))
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(R.string.ok), new AlertDialog.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {

                            // simply send home key
                            if (null != activity.selectedDevice) {
                                activity.selectedDevice.getCapability(RokuService.class).sendHome();
                            }

                            // show menu panel
                            activity.connectLayout.setVisibility(View.GONE);
                            // Hiding connectLayout and showing mainLayout returns the user to the
                            // main panel after the HOME key.
                            activity.mainLayout.setVisibility(View.VISIBLE);
                        }
                    });
            final AlertDialog alert = chooseDialog.create();
            // The positive button can only be fetched once the dialog is shown, so disabling it
            // happens in an OnShowListener rather than right after create().
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    final AlertDialog infoDialog = (AlertDialog) dialog;
                    final Button button = infoDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    // The plain label is kept so the countdown suffix can be removed when the
                    // timer finishes.
                    final CharSequence originalText = button.getText();

                    button.setEnabled(false);

                    // Keep the button disabled for ten seconds and show the countdown on it
                    new CountDownTimer(1000 * 10, 100) {
                        public void onTick(final long millisUntilFinished) {
                            // Ticks arrive every 100 ms. toSeconds truncates, so the +1 rounds up:
                            // 9,950 ms left shows "(10)" and 50 ms left shows "(1)", so the label
                            // never reads "(0)".
                            button.setText(String.format(Locale.getDefault(), "%s (%d)", originalText, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
                        }

                        public void onFinish() {
                            // If the dialog was dismissed before the ten seconds ran out, the
                            // button is left alone.
                            if (infoDialog.isShowing()) {
                                button.setEnabled(true);
                                button.setText(originalText);
                            }
                        }
                    }.start();
                }
            });
            alert.show();

        } catch (final WindowManager.BadTokenException exception) {
            Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
        }
    }
}
