// Stands in for the WhisperLink SDK's Wi-Fi Direct ("wfd") channel factory: owns the connection
// manager and, when a Wi-Fi Direct connection comes up, asks Android for the connection info of
// every socket waiting to connect; as group owner, for the group's clients to find the peer's IP.
package com.amazon.whisperlink.port.android.transport;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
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

    /** Result of a connect request, of the connection info and of the group info; wakes waiters once the peer's IP is known. */
    public static class ConnListener implements WifiP2pManager.ActionListener, WifiP2pManager.ConnectionInfoListener,
            WifiP2pManager.GroupInfoListener {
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
            if (info.isGroupOwner) {
                // WifiP2pInfo names only the group owner: the owner finds the peer among its clients.
                manager.getManager().requestGroupInfo(manager.getChannel(), this);
            } else {
                connectedTo(info.groupOwnerAddress.getHostAddress());
            }
        }

        @Override
        public void onGroupInfoAvailable(WifiP2pGroup group) {
            if (group == null) {
                return;
            }
            for (WifiP2pDevice client : group.getClientList()) {
                if (macAddress.equalsIgnoreCase(client.deviceAddress) && client.getIpAddress() != null) {
                    connectedTo(client.getIpAddress().getHostAddress());
                }
            }
        }

        private synchronized void connectedTo(String ipAddr) {
            targetIpAddr = ipAddr;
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
