// Stand-in for Connect SDK's DiscoveryManager (no registry serves Connect SDK). Instead of SSDP it
// asks the Rokus named by the system property "roku.hosts" (comma-separated host[:port], port 8060
// when absent) for their device info; each that answers is reported to the listeners.
package com.connectsdk.discovery;

import android.content.Context;
import android.util.Log;
import com.connectsdk.core.Ecp;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    private static final String TAG = "DiscoveryManager";
    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int round; // bumped by start() and stop(): results of an older round are dropped

    public static synchronized void init(Context context) {
        if (instance == null) instance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) instance = new DiscoveryManager();
        return instance;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        int thisRound = ++round;
        String hosts = System.getProperty("roku.hosts", "");
        for (String entry : hosts.split(",")) {
            String address = entry.trim();
            if (address.isEmpty()) continue;
            int colon = address.lastIndexOf(':');
            String host = colon < 0 ? address : address.substring(0, colon);
            int port = colon < 0 ? Ecp.DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
            Ecp.background(() -> {
                try {
                    String info = Ecp.request("GET", host, port, "/query/device-info");
                    ConnectableDevice device = new ConnectableDevice(host, port, info);
                    Ecp.onMain(() -> {
                        if (round != thisRound) return;
                        for (DiscoveryManagerListener l : listeners) l.onDeviceAdded(this, device);
                    });
                } catch (ServiceCommandError e) {
                    Log.w(TAG, "no Roku at " + address + ": " + e.getMessage());
                }
            });
        }
    }

    public void stop() {
        round++;
    }
}
