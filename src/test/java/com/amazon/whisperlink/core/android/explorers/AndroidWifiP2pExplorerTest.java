/*
 * Drives AndroidWifiP2pExplorer through a whole lifecycle under Robolectric: start, search, record
 * removal, arriving DNS-SD TXT records, peer list changes, P2P state and connection broadcasts,
 * stopSearch, stop, and restart on a network connection. A handler behind the manager's channel
 * records each request code the explorer sends. A DescriptionProvider turns callbacks into strings
 * in events, so each step asserts both the exact request sequence and the callbacks. Idling the
 * main looper delivers queued messages and broadcasts, while await polls for callbacks made off
 * the test thread.
 */
package com.amazon.whisperlink.core.android.explorers;

import static android.net.wifi.p2p.WifiP2pManager.ADD_LOCAL_SERVICE;
import static android.net.wifi.p2p.WifiP2pManager.ADD_SERVICE_REQUEST;
import static android.net.wifi.p2p.WifiP2pManager.CLEAR_LOCAL_SERVICES;
import static android.net.wifi.p2p.WifiP2pManager.CLEAR_SERVICE_REQUESTS;
import static android.net.wifi.p2p.WifiP2pManager.DISCOVER_SERVICES;
import static android.net.wifi.p2p.WifiP2pManager.REMOVE_LOCAL_SERVICE;
import static android.net.wifi.p2p.WifiP2pManager.REMOVE_SERVICE_REQUEST;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DescriptionProvider;
import com.amazon.whisperlink.internal.DiscoveryStore;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.android.transport.TWFDSocketFactory;
import com.amazon.whisperlink.port.android.transport.WifiDirectConnectionManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.android.wifi.x.com.android.internal.util.AsyncChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class AndroidWifiP2pExplorerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, because await reads it while callbacks may append from other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /** What the system's Wi-Fi P2P service is asked, in order. */
    private final List<Integer> requests = new ArrayList<>();

    /**
     * A non-null mac adds a "wfd" route carrying it as hardware address, the route that
     * deviceFound reads.
     */
    private static Device device(String uuid, String mac) {
        Device device = new Device();
        device.uuid = uuid;
        device.friendlyName = "Living room television set";
        if (mac != null) {
            device.routes = new HashMap<>();
            device.routes.put("wfd", new Route());
            device.routes.get("wfd").hardwareAddr = mac;
        }
        return device;
    }

    /** Plays the system's Wi-Fi P2P service behind the bare channel Robolectric's initialize hands out. */
    private void serve(WifiP2pManager.Channel channel) {
        // Every message sent through the channel lands here on the main looper; only its what code
        // is kept and no reply is sent back.
        Handler service = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                requests.add(msg.what);
            }
        };
        AsyncChannel async = new AsyncChannel();
        async.connected(context, service, new Messenger(service));
        // The channel's private fields are set by reflection so that manager calls made with this
        // channel reach the handler above.
        ReflectionHelpers.setField(channel, "mAsyncChannel", async);
        ReflectionHelpers.setField(channel, "mContext", context);
        ReflectionHelpers.setField(channel, "mListenerMap", new HashMap<>());
        ReflectionHelpers.setField(channel, "mListenerMapLock", new Object());
    }

    private List<Integer> requests() {
        // Requests are recorded only once the main looper runs the handler, so idle first, then
        // drain the list so each assertion sees only requests since the previous one.
        shadowOf(getMainLooper()).idle();
        List<Integer> copy = new ArrayList<>(requests);
        requests.clear();
        return copy;
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Receivers run on the main looper, so idling makes the broadcast take effect before the
        // next assertion.
        shadowOf(getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void peers(String... macs) {
        ArrayList<WifiP2pDevice> list = new ArrayList<>();
        for (String mac : macs) {
            WifiP2pDevice p = new WifiP2pDevice();
            p.deviceAddress = mac;
            list.add(p);
        }
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(list)));
    }

    private void connection(boolean connected) {
        // Wraps a connected or disconnected detailed state in the NetworkInfo the
        // connection-changed broadcast carries.
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, 13, 0, true, connected);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network));
    }

    @Test
    public void discoversAnnouncesAndLosesDevicesOverWifiDirect() throws Exception {
        WifiDirectConnectionManager manager = new WifiDirectConnectionManager(context);
        serve(manager.getChannel());
        Device local = device("me", null);
        PlatformCoreManager platform = new PlatformCoreManager();
        // The platform gives the explorer a "wfd" channel backed by the manager, a registrar
        // returning the local "me" device plus "tv" at aa:bb, and "me" as local device.
        platform.externalChannels.put("wfd", new TWFDSocketFactory(manager));
        platform.registrar = explorerId -> Arrays.asList(local, device("tv", "aa:bb"));
        platform.localDevice = local;
        PlatformManager.setPlatform(platform);
        Description service = new Description();
        service.sid = "svc";
        // The store lists one service, svc, which start advertises and removeDiscoveryRecord
        // withdraws.
        DiscoveryStore store = () -> Collections.singleton(service);
        DescriptionProvider provider = new DescriptionProvider() {
            public DiscoveryStore getDiscoveryStore() {
                return store;
            }

            public void deviceFound(Explorer e, Device d) {
                events.add("found " + d.uuid + " at " + d.routes.get("wfd").hardwareAddr);
            }

            public void deviceLost(Explorer e, Device d) {
                events.add("lost " + d.uuid);
            }

            public void serviceFound(Explorer e, Description s, Device d) {
                events.add("service " + s.sid + " v" + s.version + " on " + d.uuid);
            }

            public void searchComplete(Explorer e) {
                events.add("complete");
            }
        };

        AndroidWifiP2pExplorer explorer = new AndroidWifiP2pExplorer();
        explorer.start(provider, null, null);
        assertEquals(Arrays.asList(ADD_LOCAL_SERVICE), requests());
        // The first search adds a service request and discovers; the second removes the old
        // request first, then adds and discovers again.
        explorer.search(false);
        explorer.search(true);
        assertEquals(Arrays.asList(ADD_SERVICE_REQUEST, DISCOVER_SERVICES, REMOVE_SERVICE_REQUEST, ADD_SERVICE_REQUEST,
                DISCOVER_SERVICES), requests());
        explorer.removeDiscoveryRecord(service);
        assertEquals(Arrays.asList(REMOVE_LOCAL_SERVICE), requests());

        Map<String, String> txt = new HashMap<>();
        txt.put("u", "tv");
        txt.put("t", "1");
        txt.put("a", "1");
        txt.put("v", "2");
        WifiP2pDevice sender = new WifiP2pDevice();
        sender.deviceAddress = "aa:bb";
        // Together the two records must yield exactly two events, device tv found at aa:bb and
        // then service abc at version 2 on tv.
        explorer.txtListener.onDnsSdTxtRecordAvailable("abc._ipp._tcp.local.", txt, sender);
        explorer.txtListener.onDnsSdTxtRecordAvailable("abc._amzn-wplay._tcp.local.", txt, sender);
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("found tv at aa:bb", "service abc v2 on tv"), events);

        events.clear();
        peers("aa:bb", "cc:dd");
        // Waiting until aa:bb is recorded as discovered makes sure the next peer list, which drops
        // it, is seen as a loss and reported as tv lost.
        await(() -> explorer.discoveredMacAddrs.contains("aa:bb"));
        peers("cc:dd");
        await(() -> events.size() == 1);
        assertEquals(Arrays.asList("lost tv"), events);

        events.clear();
        // Turning P2P off reports tv lost again, even though the peer list already dropped it.
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        assertEquals(Arrays.asList("lost tv"), events);
        // A connection coming up sends no request, while a disconnect restarts discovery with the
        // same remove, add, discover sequence as a repeated search.
        connection(true);
        assertEquals(Collections.emptyList(), requests());
        connection(false);
        assertEquals(Arrays.asList(REMOVE_SERVICE_REQUEST, ADD_SERVICE_REQUEST, DISCOVER_SERVICES), requests());

        events.clear();
        // stopSearch reports completion once and clears the service requests.
        explorer.stopSearch();
        assertEquals(Arrays.asList("complete"), events);
        assertEquals(Arrays.asList(CLEAR_SERVICE_REQUESTS), requests());
        // stop(false) marks the explorer stopped, clears local services and removes its request.
        // The later enabled broadcast does not restart it, but onNetworkConnected for "wfd" does
        // and re-adds the local service.
        explorer.stop(false);
        assertFalse(explorer.started);
        assertEquals(Arrays.asList(CLEAR_LOCAL_SERVICES, REMOVE_SERVICE_REQUEST), requests());
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        assertFalse(explorer.started);
        explorer.onNetworkConnected("wfd");
        assertTrue(explorer.started);
        assertEquals(Arrays.asList(ADD_LOCAL_SERVICE), requests());
        // The final stop(true) ends the run; its requests are not checked.
        explorer.stop(true);
    }
}
