/*
 * Click handler bound to one MainActivity, given at construction, that stops mirroring on each
 * click.
 */
package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class StopMirroringClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public StopMirroringClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The static server-stop call runs first, and the activity's own stopMirroring follows it.
        MainActivity.stopMirrorServerNow(activity);
        activity.stopMirroring();
    }
}
