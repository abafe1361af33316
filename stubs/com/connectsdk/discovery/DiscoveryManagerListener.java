// Stand-in for Connect SDK's DiscoveryManagerListener (no registry serves Connect SDK).
package com.connectsdk.discovery;

import com.connectsdk.device.ConnectableDevice;

public interface DiscoveryManagerListener {
    void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device);
}
