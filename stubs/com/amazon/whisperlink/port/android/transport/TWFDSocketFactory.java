// Stands in for the WhisperLink SDK's Wi-Fi Direct ("wfd") channel factory: owns the connection
// manager and, when a Wi-Fi Direct connection comes up, asks Android for the connection info of
// every socket waiting to connect.
package com.amazon.whisperlink.port.android.transport;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.amazon.whisperlink.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TWFDSocketFactory {
    public final WifiDirectConnectionManager mManager;
    private final List<ConnListener> connListeners = new CopyOnWriteArrayList<>();

    public TWFDSocketFactory(WifiDirectConnectionManager manager) {
        mManager = manager;
        manager.addListener(new WifiDirectConnectionManager.WFDListener() {
            @Override
            public void connected(boolean connected, String address) {
                if (connected) {
                    for (ConnListener l : connListeners) {
                        mManager.getManager().requestConnectionInfo(mManager.getChannel(), l);
                    }
                }
            }

            @Override
            public void deviceUpdated(WifiP2pDevice device) {
            }

            @Override
            public void peersAvailable(WifiP2pDeviceList peers) {
            }

            @Override
            public void setEnabled(boolean enabled) {
            }
        });
    }

    public WifiDirectConnectionManager getCommunicationManager() {
        return mManager;
    }

    public void addConnectedListener(ConnListener listener) {
        connListeners.add(listener);
    }

    public void removeConnectedListenner(ConnListener listener) {
        connListeners.remove(listener);
    }

    /** Result of a connect request and then of the connection info; wakes waiters once connected. */
    public static class ConnListener implements WifiP2pManager.ActionListener, WifiP2pManager.ConnectionInfoListener {
        private final String macAddress;
        private final WifiDirectConnectionManager manager;
        private boolean connected;
        private String targetIpAddr;

        public ConnListener(String macAddress, WifiDirectConnectionManager manager) {
            this.macAddress = macAddress;
            this.manager = manager;
        }

        @Override
        public void onSuccess() {
            // The group may already be formed; otherwise the factory asks again on connection.
            manager.getManager().requestConnectionInfo(manager.getChannel(), this);
        }

        @Override
        public void onFailure(int reason) {
            Log.warning("TWFDSocketFactory", "connect to " + macAddress + " failed: " + reason);
        }

        @Override
        public synchronized void onConnectionInfoAvailable(WifiP2pInfo info) {
            if (info == null || !info.groupFormed || info.groupOwnerAddress == null) {
                return;
            }
            // WifiP2pInfo names only the group owner, so only a group client learns a peer address.
            targetIpAddr = info.isGroupOwner ? null : info.groupOwnerAddress.getHostAddress();
            connected = true;
            notifyAll();
        }

        public synchronized boolean isConnected() {
            return connected;
        }

        public synchronized String getTargetIpAddr() {
            return targetIpAddr;
        }
    }
}
