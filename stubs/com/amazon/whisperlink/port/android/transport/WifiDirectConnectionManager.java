// Stands in for the WhisperLink SDK's Wi-Fi Direct connection manager: owns the WifiP2pManager and
// its channel, and follows Android's Wi-Fi P2P broadcasts (state, peers, connection, discovery,
// this device), telling its WFDListeners.
package com.amazon.whisperlink.port.android.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WifiDirectConnectionManager {
    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;
    private final List<WFDListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled;
    private volatile boolean connected;
    private volatile boolean discoveryStarted;

    public interface WFDListener {
        void connected(boolean connected, String address);

        void deviceUpdated(WifiP2pDevice device);

        void peersAvailable(WifiP2pDeviceList peers);

        void setEnabled(boolean enabled);
    }

    public static class WifiDirectPair {
        public final WifiP2pManager manager;
        public final WifiP2pManager.Channel channel;

        WifiDirectPair(WifiP2pManager manager, WifiP2pManager.Channel channel) {
            this.manager = manager;
            this.channel = channel;
        }

        public boolean isValid() {
            return manager != null && channel != null;
        }

        @Override
        public String toString() {
            return "WifiDirectPair(" + manager + ", " + channel + ")";
        }
    }

    public WifiDirectConnectionManager(Context context) {
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager == null ? null : manager.initialize(context, context.getMainLooper(), null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                enabled = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
                for (WFDListener l : listeners) {
                    l.setEnabled(enabled);
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                WifiP2pDeviceList peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                for (WFDListener l : listeners) {
                    l.peersAvailable(peers == null ? new WifiP2pDeviceList() : peers);
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo network = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                connected = network != null && network.isConnected();
                String address = info == null || info.groupOwnerAddress == null ? null : info.groupOwnerAddress.getHostAddress();
                for (WFDListener l : listeners) {
                    l.connected(connected, address);
                }
            } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
                discoveryStarted = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, -1) == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED;
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                for (WFDListener l : listeners) {
                    l.deviceUpdated(device);
                }
            }
        }
    };

    public static WifiP2pConfig getConfig(String macAddress) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = macAddress;
        return config;
    }

    public WifiP2pManager getManager() {
        return manager;
    }

    public WifiP2pManager.Channel getChannel() {
        return channel;
    }

    public WifiDirectPair getWifiDirectPair() {
        return new WifiDirectPair(manager, channel);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isDiscoveryStarted() {
        return discoveryStarted;
    }

    public void addListener(WFDListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WFDListener listener) {
        listeners.remove(listener);
    }
}
