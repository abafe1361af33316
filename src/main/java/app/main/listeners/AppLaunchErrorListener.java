/*
 * Reacts to the result of an app launch request on the connected device. On success it stores the
 * returned LaunchSession on the activity. On error it stops the mirror server and mirroring,
 * switches the screen back to the main panel and disconnects the selected device. It then shows an
 * alert whose text depends on deviceMode. Every effect goes through fields and views of the shared
 * MainActivity.
 */
package app.main.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import de.zallarex.screen.mirroring.app.roku.MainActivity;
import de.zallarex.screen.mirroring.app.roku.pro.R;

public class AppLaunchErrorListener implements Launcher.AppLaunchListener {

    private final MainActivity activity;
    /**
     * Chooses which of the two error strings opens the alert message.
     */
    private final boolean deviceMode;

    public AppLaunchErrorListener(final MainActivity activity, final boolean deviceMode) {
        this.activity = activity;
        this.deviceMode = deviceMode;
    }

    @Override
    public void onError(ServiceCommandError error) {
        MainActivity.stopMirrorServerNow(activity);
        activity.stopMirroring();

        activity.stopMirroringLayout.setVisibility(View.GONE);

        // Hiding the stop, mirror and settings layouts before showing mainLayout leaves the main
        // panel as the visible screen.
        activity.mirrorLayout.setVisibility(View.GONE);
        activity.settingsLayout.setVisibility(View.GONE);
        activity.mainLayout.setVisibility(View.VISIBLE);
        // disconnect
        if (null != activity.selectedDevice) activity.selectedDevice.disconnect();
        // notify error

        String errorMessage = deviceMode ? activity.getResources().getString(R.string.launch_app_error_msg_dev) : activity.getResources().getString(R.string.launch_app_error_msg);
        try {
            // Built on MainActivity.appContext. If that window can no longer host a dialog, show()
            // throws BadTokenException, which is logged so the error callback does not crash.
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.appContext);

            // The message is the chosen error text followed directly by the model name and then
            // the model number in parentheses. No separator is added after errorMessage, so any
            // spacing must come from the string resource.
            alertDialogBuilder
                    .setTitle(activity.getResources().getString(R.string.launch_app_error_title))
                    .setMessage(errorMessage + activity.deviceModelName + " (" + activity.deviceModelNumber + ")")
                    .setCancelable(false)
                    .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });

            // Because setCancelable(false) is set above, Back cannot close this dialog; only its
            // OK button closes it.
            alertDialogBuilder.create().show();
        } catch (final WindowManager.BadTokenException exception) {
            Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
        }
    }

    @Override
    public void onSuccess(Object object) {
        // The cast assumes the launcher hands over a LaunchSession; any other object type throws
        // ClassCastException here.
        LaunchSession launchSession = (LaunchSession) object;
        activity.launchSession = launchSession;
    }
}
