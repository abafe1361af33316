/*
 * Holds app-wide static state and device checks, most of which need appContext to be set first:
 * keyboard hiding, feature and version queries, Wi-Fi IP formatting, power-save detection and
 * network availability. isNetworkAvailable builds on getIpAddress and a silent
 * checkPowerSaveMode(false), so power saving can decide its result. Each dialog method keeps a
 * flag that is set after show() and cleared by any button or by cancel, so repeat calls while the
 * dialog is open do nothing. runningProcesses and lastErrorOutput are shared with
 * ProcessExitWatcher.
 */
package app.roku.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppStatus {

    public static String rokuPackageName = "com.example.video.tv.cast.browser.roku";
    public static String rokuProPackageName = "com.example.video.tv.cast.browser.roku.pro";

    /**
     * Single shared instance. The dialog flags below live on it, while appContext and the process
     * map are static.
     */
    public static AppStatus instance = new AppStatus();
    /**
     * Must be assigned before use, since every method except hideKeyboard and getSdkVersionString
     * reads it.
     */
    public static Context appContext;
    /**
     * The map is insertion-ordered, so ProcessExitWatcher waits on processes in the order they
     * were registered.
     */
    public static Map<Process, String> runningProcesses = new LinkedHashMap<>();
    /**
     * ProcessExitWatcher stores here the name of the first process that exits with 0, or an
     * interrupt message. Once this is non-empty, the watcher destroys the remaining processes
     * instead of waiting on them.
     */
    public static String lastErrorOutput = "";

    public boolean powerSaveDialogShown = false;
    public boolean customAndroidDialogShown = false;

    public ConnectivityManager connectivityManager;

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        if (v == null) {
            // With no focused view, a fresh unattached View stands in, so getWindowToken is called
            // on a non-null object.
            v = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static boolean isArcDevice() {
        if (AppStatus.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            return true;
        }
        return false;
    }

    public String getSdkVersionString() {
        String androidOS = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " (" + androidOS + ")";
    }

    public String getAppVersion() {
        PackageInfo pkgInfo;
        try {
            pkgInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            pkgInfo = null;
        }
        // Formats as versionName.versionCode, e.g. name 2.1 and code 15 give "2.1.15". The result
        // is "?" when the package lookup fails.
        return "" + (pkgInfo == null ? "?" : pkgInfo.versionName + "." + pkgInfo.versionCode);
    }

    public String getIpAddress() {
        WifiManager wifiMgr = (WifiManager) AppStatus.appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    public boolean checkPowerSaveMode(boolean showDialog) {
        PowerManager pm = (PowerManager) AppStatus.appContext.getSystemService(Context.POWER_SERVICE);
        // Returns true whenever power saving is on, whether or not a dialog is shown. Passing
        // showDialog as false makes this a silent query.
        if (pm.isPowerSaveMode()) {
            // powerSaveDialogShown suppresses a second dialog until OK, cancel or the settings
            // button clears it.
            if (showDialog && !powerSaveDialogShown) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppStatus.appContext);
                    builder.setCancelable(true);
                    builder.setTitle(AppStatus.appContext.getString(R.string.power_safe_title));
                    // 2. Chain together various setter methods to set the dialog characteristics
                    builder.setMessage(AppStatus.appContext.getString(R.string.power_safe_msg));
                    builder.setPositiveButton(AppStatus.appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            powerSaveDialogShown = false;
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            powerSaveDialogShown = false;
                        }
                    });
                    // Intent for power saver
                    final Intent powerIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    // The settings button is added only when some activity resolves
                    // ACTION_POWER_USAGE_SUMMARY, so the launch in its handler has a target.
                    if (AppStatus.appContext.getPackageManager().resolveActivity(powerIntent, 0) != null) {
                        builder.setNegativeButton(AppStatus.appContext.getString(R.string.power_safe_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                powerSaveDialogShown = false;
                                AppStatus.appContext.startActivity(powerIntent);
                            }
                        });
                    }
                    // 3. Get the AlertDialog from create()
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The flag is set after show(), so a BadTokenException leaves it false and a
                    // later call can try again.
                    powerSaveDialogShown = true;
                } catch (WindowManager.BadTokenException e2) {
                    Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
                }
            }
            return true;
        }
        return false;
    }

    public boolean isNetworkAvailable() {
        String myIp = getIpAddress();
        // A zero Wi-Fi address means no usable Wi-Fi, so the method returns false before querying
        // connectivity.
        if (myIp.equals("0.0.0.0")) {
            return false;
        }
        try {
            // Caches the ConnectivityManager in the public field as a side effect.
            connectivityManager = (ConnectivityManager) AppStatus.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netinfo == null || !netinfo.isAvailable() || !netinfo.isConnectedOrConnecting()) {
                // without a usable Wi-Fi connection, only a power-save block counts as available
                if (!checkPowerSaveMode(false)) {
                    return false;
                }
                // Example: Wi-Fi reports not connected, power saving is on and the detailed state
                // is BLOCKED, so the method still returns true.
                if (!netinfo.getDetailedState().name().equals("BLOCKED")) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final void showCustomAndroidWarning() {
        // Follows the same one-at-a-time pattern as the power-save dialog, guarded by
        // customAndroidDialogShown.
        if (!customAndroidDialogShown) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(AppStatus.appContext);
                builder.setCancelable(true);
                builder.setTitle(appContext.getString(R.string.custom_android_title));
                // 2. Chain together various setter methods to set the dialog characteristics
                builder.setMessage(appContext.getString(R.string.custom_android_msg));
                builder.setPositiveButton(appContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        customAndroidDialogShown = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        customAndroidDialogShown = false;
                    }
                });
                // 3. Get the AlertDialog from create()
                AlertDialog dialog = builder.create();
                dialog.show();
                customAndroidDialogShown = true;
            } catch (WindowManager.BadTokenException e2) {
                Log.e("AppStatus", "Fail to display Dialog (BadTokenException)");
            }
        }
    }
}
