/*
 * Client transport that first reaches a Wi-Fi Direct peer identified by MAC address and then talks
 * Thrift over a plain TSocket to the peer's IP and port. open() registers a connection listener
 * with the factory and asks the P2P manager for connection info or a new connection. It then waits
 * up to 20 seconds for the listener to report connected and opens the TSocket with the connect
 * timeout before applying the read timeout. read, write and flush forward to that socket, and
 * close() closes it, removes the Wi-Fi Direct group and unregisters the listener.
 */
package com.amazon.whisperlink.port.android.transport;

import android.annotation.TargetApi;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A transport that first sets up a Wi-Fi Direct connection with the peer and then uses a TSocket
 * to send and receive data.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TWFDSocket extends TTransport {
    public static final String TAG = "TWFDSocket";

    // Default timeout to wait for connection is 20 seconds.
    public static final int CONNECT_TIMEOUT = 20000;

    public int port;

    public int readTimeout;

    /**
     * Timeout in milliseconds for the TCP connect of the underlying TSocket; the no-argument
     * constructor sets it to 0.
     */
    public final int connectTimeout;

    /**
     * Peer device address, used both to build the P2P connect config and to create the connection
     * listener.
     */
    public String macAddress = null;

    /**
     * Null until open() creates it and again after close(); the I/O methods check it instead of
     * throwing.
     */
    public TSocket socket;

    public TWFDSocketFactory factory;

    /**
     * Shared P2P connection state; its monitor is held so that the channel and manager are read as
     * a pair.
     */
    public WifiDirectConnectionManager mManager;

    public TWFDSocketFactory.ConnListener connectionListener;

    public TWFDSocket() {
        connectTimeout = 0;
    }

    public TWFDSocket(String macAddress, int port, TWFDSocketFactory factory, int connectTimeout,
            int readTimeout) {
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.macAddress = macAddress;
        this.factory = factory;
        mManager = factory.getCommunicationManager();
    }

    @Override
    public boolean isOpen() {
        if (socket != null && socket.isOpen()) {
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        // Runs whether or not a socket was opened, so the group removal and listener unregistering
        // happen on every close().
        tearDownSocket();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        if (socket != null) {
            return socket.read(buf, off, len);
        }
        // Returns -1 without a socket, as for the end of a stream; write() and flush() do nothing
        // in that state.
        return -1;
    }

    @Override
    public void flush() throws TTransportException {
        if (socket != null) {
            socket.flush();
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        if (socket != null) {
            socket.write(buf, off, len);
        }
    }

    @Override
    public void open() throws TTransportException {
        if (!mManager.isEnabled()) {
            throw new TTransportException("Wifi Direct is not enabled.");
        }

        // The listener is built for this MAC address and registered with the factory before the
        // P2P request, and the same object is the callback passed to that request.
        connectionListener = new TWFDSocketFactory.ConnListener(macAddress,
                factory.mManager);
        factory.addConnectedListener(connectionListener);

        // TODO: see if we need to check whether TWFDSocket is in connecting or
        // not.
        WifiP2pManager.Channel channel;
        WifiP2pManager manager;
        // Make sure manager and channel are synchronized
        synchronized (mManager) {
            channel = mManager.getChannel();
            manager = mManager.getManager();
        }
        // based on whether TWFDSocket is already connected or not
        // we should call the following path

        if (mManager.isConnected()) {
            Log.debug(TAG, "is connected already");
            // An existing connection only needs its connection info, which is delivered to the
            // listener.
            manager.requestConnectionInfo(channel, connectionListener);
        } else {
            Log.debug(TAG, "not conencted, need to make a connection");
            // Otherwise a connection to macAddress is requested, with the listener as its
            // callback.
            manager.connect(channel, WifiDirectConnectionManager.getConfig(macAddress),
                    connectionListener);
        }
        // wait until connection is complete or the timeout has passed
        long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT;
        // The deadline is fixed at CONNECT_TIMEOUT (20 s) from now, not connectTimeout. Each wait
        // uses only the time left, so an early wake-up loops back and checks again, and an
        // interrupt is logged rather than ending the wait; for example, woken after 5 s without a
        // connection, the next wait is 15 s.
        synchronized (connectionListener) {
            long remaining;
            while (!connectionListener.isConnected()
                    && (remaining = deadline - System.currentTimeMillis()) > 0) {
                try {
                    connectionListener.wait(remaining);
                } catch (InterruptedException ie) {
                    Log.error(TAG, "Interrupted waiting for connect", ie);
                }
            }
        }
        // A timeout leaves socket null, so the transport stays unopened.
        if (!connectionListener.isConnected()) {
            throw new TTransportException("Failed to connect to remote Wifi Direct device!");
        }

        // The peer IP comes from the listener; a null or empty value fails the open instead of
        // attempting a connect.
        String targetIpAddr = connectionListener.getTargetIpAddr();
        Log.debug(TAG, "target Ip address to connect to=" + targetIpAddr);

        // Create tSocket
        if (!StringUtil.isEmpty(targetIpAddr)) {
            socket = new TSocket(targetIpAddr, port, this.connectTimeout);
        } else {
            throw new TTransportException("No IP address for remote Wifi Direct device!");
        }

        // Open the transport
        if (socket != null) {
            socket.open();
            // The read timeout is applied only after opening, so the connect itself is bounded by
            // connectTimeout alone.
            socket.setTimeout(this.readTimeout);
        }
    }

    /**
     * Changes only the live socket's timeout; the readTimeout field is untouched, so a later
     * open() uses the old value.
     */
    public void setReadTimeout(int readTimeout) {
        if (socket != null) {
            socket.setTimeout(readTimeout);
        }
    }

    /**
     * Asks the P2P manager to remove the current group; the request completes asynchronously, its
     * outcome is only logged, and this method does not wait for it.
     */
    public void tearDownSocket() {
        WifiP2pManager.Channel channel;
        WifiP2pManager manager;
        // Make sure manager and channel are synchronized

        synchronized (mManager) {
            channel = mManager.getChannel();
            manager = mManager.getManager();
        }
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {

            @Override
            public void onFailure(
                    int reason) {
                Log.debug(TAG, "removing group failed");
            }

            @Override
            public void onSuccess() {
                Log.debug(TAG, "removing group success");
            }

        });
        // remove connctionlivstener from factory
        if (connectionListener != null) {
            factory.removeConnectedListenner(connectionListener);
        }
    }
}
