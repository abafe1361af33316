/*
 * Button handler that ends the connection to MainActivity.selectedDevice. Because of the null
 * check, a click with no device selected changes nothing.
 */
package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class DisconnectClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public DisconnectClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // disconnects from the selected device
        if (null != activity.selectedDevice) activity.selectedDevice.disconnect();
    }
}
