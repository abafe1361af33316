package de.zallarex.screen.mirroring.app.roku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.roku.util.LicenseState;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

/** What the tests do as the host: Wi-Fi on this machine's loopback, and waiting for the Roku's answers. */
final class Host {

    static void wifiOn(Context context) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // runs the main looper until the condition holds; answers arrive from the Roku's thread
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    // MainActivity with Wi-Fi, after the search for the Rokus at these ports on 127.0.0.1
    static MainActivity started(int... ports) throws Exception {
        LicenseState.dialogShowing = false;
        StringBuilder hosts = new StringBuilder();
        for (int port : ports) {
            hosts.append("127.0.0.1:").append(port).append(',');
        }
        System.setProperty("roku.hosts", hosts.toString());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        wifiOn(controller.get());
        return controller.start().resume().visible().get();
    }

    // taps the first Roku found and waits for the main panel
    static MainActivity connected(int port) throws Exception {
        MainActivity activity = started(port);
        await(() -> activity.devices.size() == 1);
        ListView list = activity.findViewById(R.id.deviceList);
        list.performItemClick(null, 0, 0);
        await(() -> activity.mainLayout.getVisibility() == View.VISIBLE);
        return activity;
    }
}
