package app.roku.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

import de.zallarex.screen.mirroring.app.roku.pro.R;

public final class LicenseCheckCallback extends PiracyCheckerCallback {

    public final Context context;

    public LicenseCheckCallback(Context c, boolean dialogShowing) {
        this.context = c;
    }

    @Override
    public void a(PiracyCheckerError error, PirateApp pirateApp) {
        if (!LicenseState.dialogShowing) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The message joins the unlicensed text, the error's b value and
                // LicenseState.appVersion, which appears as "null" if it was never assigned.
                builder.setTitle(context.getResources().getString(R.string.app_unlicensed))
                        .setMessage(context.getResources().getString(R.string.app_unlicensed_msg) + "\n\nError: " + error.b + "\n\n" + context.getResources().getString(R.string.app_verson) + " " + LicenseState.appVersion)
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(R.string.app_unlicensed_open_google_play),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        LicenseState.dialogShowing = false;
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException anfe) {
                                            if (!((Activity) context).isFinishing()) {
                                                ((Activity) context).finish();
                                            }
                                        }
                                    }
                                })
                        .setNeutralButton(context.getResources().getString(R.string.app_unlicensed_close),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Close clears the flag and finishes the activity unless
                                        // it is already finishing.
                                        LicenseState.dialogShowing = false;
                                        if (!((Activity) context).isFinishing()) {
                                            ((Activity) context).finish();
                                        }
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancel gets the same handling as Close. With
                                // setCancelable(false), back presses and outside taps do not
                                // trigger it.
                                LicenseState.dialogShowing = false;
                                if (!((Activity) context).isFinishing()) {
                                    ((Activity) context).finish();
                                }
                            }
                        });
                builder.create().show();
                // Set only after show() succeeds, so a BadTokenException leaves the flag false and
                // the next call retries.
                LicenseState.dialogShowing = true;
            } catch (WindowManager.BadTokenException e2) {
                Log.e("LicenseChecker", "Fail to display Dialog (BadTokenException)");
            }
        }
    }

    @Override
    public void b() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // Writes key "l" as true and commits synchronously; nothing here ever writes it false.
        prefsEditor.putBoolean("l", true);
        prefsEditor.commit();
    }

}
