// Stands in for the WhisperLink SDK's DescriptionProvider: receives what explorers find.
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

public interface DescriptionProvider {
    DiscoveryStore getDiscoveryStore();

    void deviceFound(Explorer explorer, Device device);

    void deviceLost(Explorer explorer, Device device);

    void serviceFound(Explorer explorer, Description service, Device device);

    void searchComplete(Explorer explorer);
}
