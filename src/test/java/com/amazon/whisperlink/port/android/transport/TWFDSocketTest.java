package com.amazon.whisperlink.port.android.transport;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.AuthService;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransportException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class TWFDSocketTest {

    @Test
    public void openConnectsOverWifiDirectThenTalksToThePeerAndCloseRemovesTheGroup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiDirectConnectionManager manager = new WifiDirectConnectionManager(context);
        // Ephemeral port with backlog 1; the socket is given this port and the MAC of the peer it
        // should reach.
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        TWFDSocket socket = new TWFDSocket("aa:bb:cc:dd:ee:ff", peer.getLocalPort(), new TWFDSocketFactory(manager), 5000, 5000);
        // Before any state broadcast P2P counts as off, so open fails with this message.
        try {
            socket.open();
            fail();
        } catch (TTransportException e) {
            assertEquals("Wifi Direct is not enabled.", e.getMessage());
        }

        // The enabled state broadcast, delivered by idling the looper, lets the manager record
        // that P2P is on before the next open.
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        shadowOf(getMainLooper()).idle();
        // The system's answer to the connect request: a group whose owner is the peer.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        // This phone is not group owner, so the connection goes to groupOwnerAddress at the given
        // port, which reaches peer.
        shadowOf(manager.getManager()).setConnectionInfo(manager.getChannel(), info);
        open(socket);

        // accept returns the connection open made. Bytes written and flushed arrive in order, and
        // a byte from the peer reads back through the socket.
        try (Socket accepted = peer.accept()) {
            socket.write(new byte[] {1, 2}, 0, 2);
            socket.flush();
            assertEquals(1, accepted.getInputStream().read());
            assertEquals(2, accepted.getInputStream().read());
            accepted.getOutputStream().write(9);
            byte[] buf = new byte[1];
            assertEquals(1, socket.read(buf, 0, 1));
            assertEquals(9, buf[0]);
        }
        // Group removal reports its result on the main looper, so the looper is idled before the
        // log is checked.
        socket.close();
        shadowOf(getMainLooper()).idle();
        assertFalse(socket.isOpen());
        assertTrue(ShadowLog.getLogsForTag("TWFDSocket").stream().anyMatch(l -> l.msg.equals("removing group success")));
        peer.close();
    }

    @Test
    public void asGroupOwnerOpenFindsThePeersIpAmongTheClientsAndCarriesAThriftCall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiDirectConnectionManager manager = new WifiDirectConnectionManager(context);
        context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        shadowOf(getMainLooper()).idle();
        ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Serves one AuthService call on the first accepted connection, answering SUCCESS with
        // level 7, then closes the server socket.
        Thread server = new Thread(() -> {
            try (ServerSocket s = peer) {
                TProtocol p = new TBinaryProtocol(new org.apache.thrift.transport.TSocket(s.accept()));
                new AuthService.Processor<AuthService.Iface>((from, to) -> new AuthResult(AuthResultCode.SUCCESS, 7)).process(p, p);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();

        // This phone owns the group; the peer is a client with an IP on this machine.
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        shadowOf(manager.getManager()).setConnectionInfo(manager.getChannel(), info);
        WifiP2pDevice client = new WifiP2pDevice();
        // The client's deviceAddress matches the MAC given to the socket, which ties this group
        // entry to the peer.
        client.deviceAddress = "aa:bb:cc:dd:ee:ff";
        client.setIpAddress(InetAddress.getByName("127.0.0.1"));
        WifiP2pGroup group = new WifiP2pGroup();
        group.addClient(client);
        shadowOf(manager.getManager()).setGroupInfo(manager.getChannel(), group);

        TWFDSocket socket = new TWFDSocket("aa:bb:cc:dd:ee:ff", peer.getLocalPort(), new TWFDSocketFactory(manager), 5000, 5000);
        open(socket);
        // The socket itself is the binary protocol's transport, so the call's bytes travel over
        // the Wi-Fi Direct connection.
        AuthService.Client auth = new AuthService.Client.Factory().getClient(new TBinaryProtocol(socket));
        assertEquals(new AuthResult(AuthResultCode.SUCCESS, 7), auth.authorize(new Device(), new Description()));
        // Waits for the server to finish its one call before closing.
        server.join();
        socket.close();
    }

    /** Opens the socket on another thread while the main looper delivers Android's answers. */
    private static void open(TWFDSocket socket) throws Exception {
        // Calling open on the test thread would block the looper its answers need. Instead it runs
        // on its own thread while this one idles the looper every 10 ms until the task ends.
        FutureTask<Void> open = new FutureTask<>(() -> {
            socket.open();
            return null;
        });
        new Thread(open).start();
        while (!open.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // get rethrows any exception from open, so a failure surfaces here.
        open.get();
        assertTrue(socket.isOpen());
    }
}
