package app.main.listeners;

import android.view.View;

import de.zallarex.screen.mirroring.app.roku.MainActivity;

public class FirstActionClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public FirstActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity.startMirrorServerNow(activity);
        activity.startMirroring();
    }
}
