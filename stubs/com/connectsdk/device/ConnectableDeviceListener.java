// Stand-in for Connect SDK's ConnectableDeviceListener (no registry serves Connect SDK).
package com.connectsdk.device;

import com.connectsdk.service.command.ServiceCommandError;

public interface ConnectableDeviceListener {
    void onDeviceReady(ConnectableDevice device);

    void onDeviceDisconnected(ConnectableDevice device);

    void onConnectionFailed(ConnectableDevice device, ServiceCommandError error);
}
