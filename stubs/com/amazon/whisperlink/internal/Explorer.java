// Stands in for the WhisperLink SDK's Explorer: a discovery mechanism (mDNS, Wi-Fi Direct, ...).
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;

/**
 * Declares discovery, announcement and network callbacks only, with no behaviour of its own.
 */
public interface Explorer {
    void start(DescriptionProvider provider, Registrar.Iface registrar, ServiceUpdate update);

    void stop(boolean quick);

    void search(boolean clean);

    void stopSearch();

    void makeDiscoverable();

    void stopDiscoverable();

    boolean isDiscoverable();

    boolean isEnabled();

    boolean isExplorerPrivate();

    void onNetworkConnected(String netId);

    void onNetworkDisconnected(String netId);

    void addDiscoveryRecord(Description service);

    void removeDiscoveryRecord(Description service);

    void announceDiscoveryRecords(ServiceUpdate update);

    void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean force);

    void clearDiscoveredCache();
}
