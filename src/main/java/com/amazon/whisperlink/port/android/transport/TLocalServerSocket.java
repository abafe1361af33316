/*
 * Serves Thrift connections over an Android local socket bound to a service name. The constructor
 * binds at once, so listen() has nothing to do. acceptImpl() blocks for a peer and wraps it in a
 * TLocalSocket that carries the client timeout. close() and interrupt() wake any blocked accept
 * and drop the server socket, so later accepts fail as not open.
 */
package com.amazon.whisperlink.port.android.transport;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.amazon.whisperlink.util.Log;

import java.io.IOException;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

public class TLocalServerSocket extends TServerTransport {

    public static final String TAG = "TLocalServerSocket";

    public LocalServerSocket serverSocket_ = null;

    /**
     * Read timeout in milliseconds handed to each TLocalSocket that acceptImpl() returns.
     */
    public int clientTimeout_ = 0;

    public TLocalServerSocket(String serviceName, int timeout) throws TTransportException {
        Log.debug(TAG, "creating server socket");
        clientTimeout_ = timeout;
        if (serviceName == null) {
            throw new NullPointerException("service name cannot be null.");
        }
        try {
            serverSocket_ = new LocalServerSocket(serviceName);
        }
        catch (IOException ioe) {
            // A failed bind leaves the field null and turns into a TTransportException that names
            // the service.
            serverSocket_ = null;
            ioe.printStackTrace();
            throw new TTransportException("Could not create ServerSocket on '" + serviceName + "'.");
        }
    }

    public void listen() {
    }

    public void close() {
        if (serverSocket_ != null) {
            try {
                // Connect to ourselves so that a blocked accept() returns
                LocalSocketAddress addr = serverSocket_.getLocalSocketAddress();
                LocalSocket socket = new LocalSocket();
                socket.connect(addr);
                socket.close();
                // Checked again because another close() may have cleared the field while the
                // wake-up connection was being made.
                if (serverSocket_ != null) {
                    serverSocket_.close();
                } else {
                    Log.error(TAG, "Server socket interrupted, server socket is null");
                }
            } catch (IOException iox) {
                Log.error(TAG, "Could not close server socket.", iox);
            } finally {
                // Cleared even when closing fails, so acceptImpl() then reports NOT_OPEN.
                serverSocket_ = null;
            }
        }
    }

    public TLocalSocket acceptImpl() throws TTransportException {
        // Read once: close() on another thread may null the field at any time.
        LocalServerSocket server = serverSocket_;
        if (server == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No underlying server socket.");
        } else {
            try {
                LocalSocket socket = server.accept();
                // A null field here means close() woke this accept with its own self-connection,
                // so null is returned instead of a transport for that dummy peer.
                if (serverSocket_ == null) {
                    return null;
                }
                // The accepted socket is named after the server's own address, so it carries the
                // same service name the server was bound to.
                String name = server.getLocalSocketAddress().getName();
                return new TLocalSocket(name, socket, clientTimeout_);
            } catch (IOException iox) {
                throw new TTransportException(iox);
            }
        }
    }

    public void interrupt() {
        this.close();
    }
}
