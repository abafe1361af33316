/*
 * Advertises the local device's public services as Wi-Fi Direct DNS-SD records and turns incoming
 * TXT records into Device and Description objects, which it hands to the DescriptionProvider.
 * start stores the provider, starts the worker executor, installs the DNS-SD response listeners
 * and the connection listener, and then announces every public local service. stop undoes these
 * steps and shuts the executor down. Record and peer-list callbacks run on the executor, and each
 * peer list is compared with discoveredMacAddrs to report devices whose MAC address has gone. Most
 * public operations share the explorer's monitor and return early until start has set started.
 */
package com.amazon.whisperlink.core.android.explorers;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;

import com.amazon.whisperlink.android.util.RouteUtil;
import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.internal.ServiceUpdate;
import com.amazon.whisperlink.port.android.transport.TWFDSocketFactory;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NotSupportedException;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TException;

/**
 * Explorer that announces and discovers services over Wi-Fi Direct DNS-SD records.
 */
public class AndroidWifiP2pExplorer implements Explorer {
    public static final String TAG = "AndroidWifiP2pExplorer";
    /**
     * Upper bound on the characters of the friendly name written into the "n" TXT entry by
     * createServiceInfo.
     */
    public static final int MAX_FRIENDLY_NAME_SIZE = 20;
    /**
     * Thread count passed to executor.initialize in start.
     */
    public static final int MAX_EXECUTOR_THREADS = 3;
    /**
     * This value and TOTAL_TIMEOUT are passed to executor.shutDown in stop as its two timeouts.
     */
    public static final long TIMEOUT_BEFORE_FORCE = 2000;
    public static final long TOTAL_TIMEOUT = 5 * 1000;

    /**
     * Taken from the "wfd" channel factory; every P2P call goes through the WifiDirectPair it
     * returns.
     */
    public WifiDirectConnectionManager connectionManager;
    public DescriptionProvider provider;
    /**
     * Last connection state seen, so the listener acts only when the state actually changes.
     */
    public boolean connected;
    public DiscoveryStore discoveryStore;
    /**
     * MAC addresses from the latest peer list. Executor tasks replace its contents, so every
     * access locks the set itself rather than the explorer.
     */
    public Set<String> discoveredMacAddrs;
    /**
     * The DNS-SD request currently registered by search, kept so that a later search or stop can
     * remove it.
     */
    public WifiP2pDnsSdServiceRequest serviceRequest;
    public TaskExecutor executor;
    /**
     * Read and written under the explorer's monitor; start sets it and stop clears it.
     */
    public boolean started;

    /**
     * Throws RuntimeException when the platform has no "wfd" external channel. The initial
     * connected state is captured here so that the first listener callback compares against a real
     * value.
     */
    public AndroidWifiP2pExplorer() {
        TWFDSocketFactory factory = (TWFDSocketFactory)(PlatformCoreManager.getPlatform()).getExternalChannel("wfd");
        Log.debug(TAG, "wfd factory=" + factory);
        if (factory == null) {
            throw new RuntimeException("Wifi direct channel not setup.");
        }
        this.connectionManager = factory.getCommunicationManager();
        this.connected = this.connectionManager.isConnected();
        this.discoveredMacAddrs = new HashSet<>();
        this.executor = new TaskExecutor(TAG);
        this.started = false;

        Log.debug(TAG, "wfd connected? =" + this.connected);
    }

    /**
     * Registered in start and removed in stop. Its callbacks bridge connection-manager events into
     * this explorer.
     */
    public final WifiDirectConnectionManager.WFDListener mWFDListener = new WifiDirectConnectionManager.WFDListener() {
        @Override
        public synchronized void connected(boolean connected, String address) {
            Log.debug(AndroidWifiP2pExplorer.TAG, "old connected=" + AndroidWifiP2pExplorer.this.connected + ", new connected=" + connected);
            // A repeated report of the same state is ignored. Only a change from connected to
            // disconnected restarts the search, and the field is updated afterwards. This method
            // locks the listener, while search locks the explorer.
            if (AndroidWifiP2pExplorer.this.connected != connected) {
                if (!connected) {
                    AndroidWifiP2pExplorer.this.search(false);
                }
                AndroidWifiP2pExplorer.this.connected = connected;
            }
        }

        @Override
        public void deviceUpdated(WifiP2pDevice device) {
        }

        @Override
        public void peersAvailable(final WifiP2pDeviceList peers) {
            // Runs on the executor so that the caller's thread is not held while the registrar is
            // queried.
            AndroidWifiP2pExplorer.this.executor.execute(new TaskExecutor.Task() {
                @Override
                protected void doRun() throws Exception {
                    HashSet<String> peerAddrs = new HashSet<>();

                    for (WifiP2pDevice device : peers.getDeviceList()) {
                        peerAddrs.add(device.deviceAddress);
                    }

                    Log.debug(AndroidWifiP2pExplorer.TAG, "all peers=" + peerAddrs);
                    // Lost addresses are the previous set minus the current peers. For example,
                    // previous {A,B} and current {B,C} give lost {A}, and the set becomes {B,C}.
                    HashSet<String> lostAddrs = new HashSet<>();
                    synchronized (discoveredMacAddrs) {
                        for (String addr : discoveredMacAddrs) {
                            if (!peerAddrs.contains(addr)) {
                                lostAddrs.add(addr);
                            }
                        }

                        discoveredMacAddrs.clear();
                        discoveredMacAddrs.addAll(peerAddrs);
                    }

                    Log.debug(AndroidWifiP2pExplorer.TAG, "lost peers=" + lostAddrs);
                    if (!lostAddrs.isEmpty()) {
                        // Called outside the set's lock, so the registrar lookup does not block
                        // other users of the set.
                        AndroidWifiP2pExplorer.this.devicesLost(lostAddrs);
                    }

                }
            });
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Enabling starts the explorer, if it is not already started, using the provider from
            // an earlier start. Disabling reports known remote devices as lost without stopping
            // the explorer.
            if (enabled) {
                onNetworkConnected("wfd");
            } else {
                onNetworkDisconnected("wfd");
            }
        }

    };

    public final WifiP2pManager.DnsSdTxtRecordListener txtListener = new WifiP2pManager.DnsSdTxtRecordListener() {
        @Override
        public void onDnsSdTxtRecordAvailable(final String fullDomain, final Map<String, String> record, final WifiP2pDevice p2pDevice) {
            Log.debug(AndroidWifiP2pExplorer.TAG, "full domain=" + fullDomain + ", record=" + record.values() + ", device=" + p2pDevice.deviceAddress);
            // Drops records of any service type other than the one written by createServiceInfo.
            if (!fullDomain.contains("_amzn-wplay._tcp")) return;

            AndroidWifiP2pExplorer.this.executor.execute(new TaskExecutor.Task() {
                @Override
                protected void doRun() throws Exception {
                    // The sid is the text before the first dot, so "abc._amzn-wplay._tcp.local."
                    // gives "abc". The check above guarantees that a dot exists.
                    int dotIndex = fullDomain.indexOf(".");
                    String sid = fullDomain.substring(0, dotIndex);
                    Log.debug(AndroidWifiP2pExplorer.TAG, "sid=" + sid);
                    AndroidMdnsRecord mdnsRecord = new AndroidMdnsRecord(sid);
                    // The route carries the sender's MAC address, which devicesLost later matches
                    // through the "wfd" route.
                    Route route = RouteUtil.createRouteWithMacAddr(p2pDevice.deviceAddress);
                    Device device = AndroidMdnsUtil.populateDevice(record, "wfd", route, mdnsRecord);
                    // When either parse step fails, nothing is reported, so the provider never
                    // sees a device without its service.
                    if (device == null) {
                        Log.info(AndroidWifiP2pExplorer.TAG, "Unable to create Device from text record, bailing.");
                        return;
                    }

                    Description description = AndroidMdnsUtil.populateService(record, mdnsRecord);
                    if (description == null) {
                        Log.info(AndroidWifiP2pExplorer.TAG, "Unable to create Description from text record, bailing.");
                        return;
                    }

                    Log.debug(AndroidWifiP2pExplorer.TAG, "created device=" + WhisperLinkUtil.printDeviceUuid(device) + ", description=" + description);
                    // The device is reported before its service, so the provider knows the device
                    // when serviceFound arrives.
                    AndroidWifiP2pExplorer.this.provider.deviceFound(AndroidWifiP2pExplorer.this, device);
                    AndroidWifiP2pExplorer.this.provider.serviceFound(AndroidWifiP2pExplorer.this, description, device);
                }
            });
        }
    };

    public final WifiP2pManager.DnsSdServiceResponseListener servListener = new WifiP2pManager.DnsSdServiceResponseListener() {
        // Only logs the event; all parsing happens in the TXT listener.
        @Override
        public void onDnsSdServiceAvailable(String serviceName, String serviceType, WifiP2pDevice device) {
            // Processing is handled in the TXT listener
            Log.debug(AndroidWifiP2pExplorer.TAG, "sid=" + serviceName + "type=" + serviceType + "device=" + device.deviceAddress);
        }
    };

    public String[] getAssociatedTransportIdentifiers() {
        // "wfd" is also the channel name, the route key and the explorer identifier.
        return new String[]{"wfd"};
    }

    public String getExplorerIdentifier() {
        return "wfd";
    }

    /**
     * Left empty; advertising happens through the local DNS-SD services added by
     * addDiscoveryRecord.
     */
    @Override
    public void makeDiscoverable() {
    }

    @Override
    public void stopDiscoverable() {
    }

    @Override
    public boolean isDiscoverable() {
        // Reflects the connection manager's discovery state, not makeDiscoverable or
        // stopDiscoverable.
        return connectionManager.isDiscoveryStarted();
    }

    @Override
    public boolean isEnabled() {
        return connectionManager.isEnabled();
    }

    @Override
    public boolean isExplorerPrivate() {
        return false;
    }

    @Override
    public void onNetworkConnected(String netId) {
        Log.debug(TAG, "network connected");
        // Locks the explorer so that this check and start cannot interleave with stop. The
        // registrar and update are null here, so start announces with a null update.
        synchronized (this) {
            if (!this.started) {
                try {
                    start(provider, null, null);
                }
                catch (NotSupportedException e) {
                    Log.error(TAG, "Fail to start wifi p2p explorer", e);
                }
            }
        }
    }

    @Override
    public void onNetworkDisconnected(String netId) {
        // Not tied to any route: every known non-local device is reported lost, including devices
        // that were found over other transports.
        Log.debug(TAG, "network disconnected");
        try {
            final RegistrarService registrar = PlatformCoreManager.getPlatform().getRegistrar();
            for (final Device device: registrar.getKnownDevices(null)) {
                if (WhisperLinkUtil.isLocalDevice(device)) {
                    continue;
                }
                this.provider.deviceLost(this, device);
            }
        } catch (TException e) {
            Log.warning(TAG, "Exception when connecting to registrar for searching", e);
        }
    }

    @Override
    public synchronized void addDiscoveryRecord(Description service) {
        // The service info is built before the pair check so the log shows what was requested. The
        // call is asynchronous, and its result is only logged.
        if (!this.started) return;

        Log.debug(TAG, "add discovery record=" + service.getSid());
        WifiP2pDnsSdServiceInfo serviceInfo = createServiceInfo(service);

        WifiDirectConnectionManager.WifiDirectPair pair = connectionManager.getWifiDirectPair();
        if (!pair.isValid()) {
            Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            return;
        }

        // Adding the same service twice relies on the framework's handling; this code does not
        // check for duplicates.
        pair.manager.addLocalService(pair.channel, serviceInfo, new EmptyActionListener
                ("succsss, add local service=" + service, "failure, add local service=" + service));
    }

    @Override
    public synchronized void announceDiscoveryRecords(ServiceUpdate update) {
        // Ignores the update and re-adds each public service of the local device.
        if (!this.started) return;

        Set<Description> services = discoveryStore.getPublicServicesOnLocalDevice();
        for (Description service : services) {
            addDiscoveryRecord(service);
        }
    }

    @Override
    public synchronized void reAnnounceDiscoveryRecords(ServiceUpdate update, boolean force) {
    }

    @Override
    public void clearDiscoveredCache() {
        // Under the set's lock, as the peer-list task reads and replaces it.
        synchronized (this.discoveredMacAddrs) {
            this.discoveredMacAddrs.clear();
        }
    }

    @Override
    public synchronized void removeDiscoveryRecord(Description service) {
        if (!this.started) return;

        // Rebuilds the record from the current local device, so its TXT values follow the device's
        // present name and type.
        WifiP2pDnsSdServiceInfo serviceInfo = createServiceInfo(service);

        WifiDirectConnectionManager.WifiDirectPair pair = connectionManager.getWifiDirectPair();
        if (!pair.isValid()) {
            Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            return;
        }

        pair.manager.removeLocalService(pair.channel, serviceInfo, new EmptyActionListener(
                        "success: remove local service :" + service,
                        "Failed to remove local service=" + service)
        );
    }

    @Override
    public synchronized void search(boolean clean) {
        // The clean flag is unused; each call replaces the registered request and restarts service
        // discovery.
        if (!started) return;

        Log.info(TAG, "starting wifi p2p searching");
        WifiDirectConnectionManager.WifiDirectPair pair = connectionManager.getWifiDirectPair();
        if (!pair.isValid()) {
            Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            return;
        }

        WifiP2pManager manager = pair.manager;
        WifiP2pManager.Channel channel = pair.channel;
        // The old request is removed first, so this explorer keeps at most one registered request.
        if (this.serviceRequest != null) {
            manager.removeServiceRequest(channel, this.serviceRequest, new EmptyActionListener(
                    "success, remove service request",
                    "failure, remove service request"));
        }

        this.serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
        manager.addServiceRequest(channel, this.serviceRequest, new EmptyActionListener(
                "success, add service request", "failure, add service request"));
        // Responses to this discovery arrive at the listeners installed in start.
        manager.discoverServices(channel, new EmptyActionListener(
                "success, discover services", "failure, discover services"));
    }

    @Override
    public synchronized void start(DescriptionProvider provider, Registrar.Iface registrar,
                                   ServiceUpdate serviceUpdate) {
        Log.debug(TAG, "starting AndroidWifiP2pExplorer");

        // Repeated starts are ignored, so the provider and executor are initialized only once per
        // start and stop cycle.
        if (this.started) {
            Log.debug(TAG, "already started, skip");
            return;
        }

        this.provider = provider;
        this.executor.initialize(MAX_EXECUTOR_THREADS);
        this.discoveryStore = provider.getDiscoveryStore();

        WifiDirectConnectionManager.WifiDirectPair pair = connectionManager.getWifiDirectPair();
        // An invalid pair does not abort: started is still set, but no DNS-SD listeners are
        // installed, so records will not be received.
        if (!pair.isValid()) {
            Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
        }
        else {
            pair.manager.setDnsSdResponseListeners(pair.channel, servListener, txtListener);
        }

        this.connectionManager.addListener(mWFDListener);

        // Must be set before announceDiscoveryRecords, which returns early while started is false.
        this.started = true;
        announceDiscoveryRecords(serviceUpdate);
    }

    @Override
    public synchronized void stop(boolean quick) {
        if (!this.started) {
            Log.debug(TAG, "already stopped, skip");
            return;
        }

        connectionManager.removeListener(mWFDListener);

        WifiDirectConnectionManager.WifiDirectPair pair = connectionManager.getWifiDirectPair();
        if (pair.isValid()) {
            WifiP2pManager manager = pair.manager;
            WifiP2pManager.Channel channel = pair.channel;
            manager.clearLocalServices(channel, new EmptyActionListener(
                    "success, clear local services", "failure, clear local services"));
            // Clearing the listeners stops record callbacks before the executor shuts down.
            manager.setDnsSdResponseListeners(channel, null, null);

            if (this.serviceRequest != null) {
                manager.removeServiceRequest(channel, this.serviceRequest,
                        new EmptyActionListener("success, remove service request",
                                "failure, remove service request"));
            }
        }
        else {
            Log.debug(TAG, "Invalid wifi direct pair=" + pair);
        }

        // Executor shutdown and the reset of started happen even when the pair is invalid, so a
        // later start can initialize the executor again.
        this.executor.shutDown(TIMEOUT_BEFORE_FORCE, TOTAL_TIMEOUT);
        this.started = false;
    }

    @Override
    public synchronized void stopSearch() {
        if (!this.started) return;

        WifiDirectConnectionManager.WifiDirectPair pair = connectionManager.getWifiDirectPair();
        if (!pair.isValid()) {
            Log.debug(TAG, "Invalid wifi p2p manager or channel, wifi p2p pair=" + pair);
            return;
        }

        // Clears every service request on the channel. The serviceRequest field is kept, so the
        // next search still asks for its removal.
        pair.manager.clearServiceRequests(pair.channel, new EmptyActionListener(
                "success, clear service requests", "failure, clear service requests"));
        // Search completion is reported only when the pair is valid.
        this.provider.searchComplete(this);
    }

    /**
     * Matches known devices to lost MAC addresses through the hardware address of their "wfd"
     * route. Devices without routes, without a "wfd" route or without an address are skipped.
     */
    private void devicesLost(Set<String> devices) {
        Log.debug(TAG, "devices lost=" + devices);

        RegistrarService registrar = PlatformCoreManager.getPlatform().getRegistrar();
        if (registrar == null) return;
        try {
            for (Device device : registrar.getKnownDevices(null)) {
                Map<String, Route> map = device.routes;
                if (map == null) continue;
                Route route = map.get("wfd");
                if (route == null) continue;
                String macAddr = route.hardwareAddr;
                if (StringUtil.isEmpty(macAddr)) continue;
                // For example, lost {A} and a device whose "wfd" route has hardwareAddr A gives
                // one deviceLost for that device.
                if (devices.contains(macAddr)) this.provider.deviceLost(this, device);
            }
        }
        catch (TException e) {
            Log.error(TAG, "Can't find known devices", e);
        }
    }

    /*
     * Registers the local friendly name as the wifi direct device name through reflection.
     */
    private void setDeviceName(WifiP2pManager manager, WifiP2pManager.Channel channel) {
        // Calls the manager's declared setDeviceName(Channel, String, ActionListener) through
        // reflection with the local friendly name. Each of the five reflection failures is only
        // logged.
        Device device = WhisperLinkUtil.getLocalDevice(false);
        Class<?> manClass = manager.getClass();
        try {
            Method method = manClass.getDeclaredMethod("setDeviceName", WifiP2pManager.Channel.class,
                    String.class, WifiP2pManager.ActionListener.class);
            method.setAccessible(true);
            method.invoke(manager, channel, device.getFriendlyName(), new EmptyActionListener(
                    "Success in setting device name", "Fail to set device name"));
        }
        catch (IllegalArgumentException e) {
            Log.error(TAG, "Fail to set device name", e);
        }
        catch (IllegalAccessException e) {
            Log.error(TAG, "Fail to set device name", e);
        }
        catch (InvocationTargetException e) {
            Log.error(TAG, "Fail to set device name", e);
        }
        catch (SecurityException e) {
            Log.error(TAG, "Fail to set device name", e);
        }
        catch (NoSuchMethodException e) {
            Log.error(TAG, "Fail to set device name", e);
        }
    }

    private WifiP2pDnsSdServiceInfo createServiceInfo(Description service) {
        Device device = WhisperLinkUtil.getLocalDevice(false);
        // Six TXT entries: the truncated name, the UUID, the device type, the access level, the
        // service version and a fixed "dpv" of 1.
        Map<String, String> records = new HashMap<>(6);
        // A 25-character name gives max 20, so only its first 20 characters are sent; an
        // 8-character name is sent whole.
        int max = device.getFriendlyName().length() > MAX_FRIENDLY_NAME_SIZE ?
                MAX_FRIENDLY_NAME_SIZE : device.getFriendlyName().length();
        records.put("n", device.getFriendlyName().substring(0, max));
        records.put("u", device.getUuid());
        records.put("t", String.valueOf(device.getDeviceType()));
        records.put("a", String.valueOf(service.getAccessLevel()));
        records.put("v", String.valueOf(service.getVersion()));
        records.put("dpv", String.valueOf(1));
        Log.debug(TAG, "device record pairs=" + records.values());

        // The sid becomes the instance name, which the TXT listener recovers as the text before
        // the first dot of the full domain.
        return WifiP2pDnsSdServiceInfo.newInstance(service.getSid(), "_amzn-wplay._tcp", records);
    }

    /**
     * Callback that only logs the success or failure message. The reason code in onFailure comes
     * from the framework.
     */
    public static class EmptyActionListener implements WifiP2pManager.ActionListener {
        public final String successLog;
        public final String failureLog;

        public EmptyActionListener(String successLog, String failureLog) {
            this.successLog = successLog;
            this.failureLog = failureLog;
        }

        @Override
        public void onFailure(int reasonCode) {
            Log.debug(TAG, failureLog + ". Reason :" + reasonCode);
        }

        @Override
        public void onSuccess() {
            Log.debug(TAG, successLog);
        }
    }
}
