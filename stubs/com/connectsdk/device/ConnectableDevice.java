// Stand-in for Connect SDK's ConnectableDevice (no registry serves Connect SDK): one Roku reached
// over ECP at host:port; connect() re-reads /query/device-info, its only capability is RokuService.
package com.connectsdk.device;

import com.connectsdk.core.Ecp;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.command.ServiceCommandError;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {
    private final String ipAddress;
    private final int port;
    private final RokuService service;
    private final CopyOnWriteArrayList<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String friendlyName;
    private volatile String modelName;
    private volatile String modelNumber;
    private volatile boolean connected;

    /** deviceInfo: the XML answer of GET /query/device-info. */
    public ConnectableDevice(String ipAddress, int port, String deviceInfo) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.service = new RokuService(ipAddress, port);
        readInfo(deviceInfo);
    }

    private void readInfo(String xml) {
        friendlyName = Ecp.tag(xml, "friendly-device-name");
        modelName = Ecp.tag(xml, "model-name");
        modelNumber = Ecp.tag(xml, "model-number");
    }

    public String getFriendlyName() { return friendlyName; }

    public String getModelName() { return modelName; }

    public String getModelNumber() { return modelNumber; }

    public String getIpAddress() { return ipAddress; }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void connect() {
        Ecp.background(() -> {
            try {
                readInfo(Ecp.request("GET", ipAddress, port, "/query/device-info"));
                connected = true;
                Ecp.onMain(() -> {
                    for (ConnectableDeviceListener l : listeners) l.onDeviceReady(this);
                });
            } catch (ServiceCommandError e) {
                Ecp.onMain(() -> {
                    for (ConnectableDeviceListener l : listeners) l.onConnectionFailed(this, e);
                });
            }
        });
    }

    /**
     * This stub only clears the flag and calls each listener on the caller's thread; Connect SDK's
     * disconnect also disconnects each of the device's services and posts the listener calls to
     * the main thread.
     */
    public void disconnect() {
        connected = false;
        for (ConnectableDeviceListener l : listeners) l.onDeviceDisconnected(this);
    }

    public boolean isConnected() { return connected; }

    public <T> T getCapability(Class<T> capability) {
        return capability.isInstance(service) ? capability.cast(service) : null;
    }
}
