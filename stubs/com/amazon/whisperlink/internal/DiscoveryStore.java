// Stands in for the WhisperLink SDK's DiscoveryStore: the services this device offers.
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;

import java.util.Set;

public interface DiscoveryStore {
    Set<Description> getPublicServicesOnLocalDevice();
}
