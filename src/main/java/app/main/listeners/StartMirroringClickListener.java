/*
 * Click handler bound to one MainActivity, given at construction, that starts mirroring on each
 * click.
 */
package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class StartMirroringClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public StartMirroringClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The static server-start call runs first, and the activity's own startMirroring follows
        // it.
        MainActivity.startMirrorServerNow(activity);
        activity.startMirroring();
    }
}
