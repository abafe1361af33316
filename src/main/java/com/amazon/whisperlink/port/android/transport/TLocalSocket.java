/*
 * Thrift stream transport over an Android local socket, used both to dial a named service and to
 * wrap connections a server accepted. Outbound sockets start closed and connect in open(), while
 * inbound ones are set up and open from construction. Both paths run init(), which sets a 500 ms
 * blocking timeout, 64 KiB buffers and the streams. read() and write() then spend the caller's
 * timeout as retries of timed-out attempts. The open flag is volatile so that close() on one
 * thread is seen by others.
 */
package com.amazon.whisperlink.port.android.transport;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.port.android.feature.AndroidApplicationContext;
import com.amazon.whisperlink.util.Log;

import java.io.IOException;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

public class TLocalSocket extends TIOStreamTransport {

    public static final String TAG = "TLocalSocket";

    public static final int SEND_BUFFER_SIZE = 65536;

    public static final int RECEIVE_BUFFER_SIZE = SEND_BUFFER_SIZE;

    /**
     * Per-attempt socket timeout in milliseconds; the caller's timeout is spent as a count of
     * these blocks.
     */
    public static final int DEFAULT_TIMEOUT_BLOCK = 500;

    public LocalSocket socket_;

    /**
     * Retries allowed after timed-out reads or writes, from timeout / DEFAULT_TIMEOUT_BLOCK with
     * integer division: 2000 ms gives 4, while any timeout under 500 ms gives 0, which the retry
     * checks treat as no limit.
     */
    public int numReads;

    public boolean isClient;

    public volatile boolean open;

    public String service;

    /**
     * Outbound client: builds an unconnected LocalSocket, so open() must be called before reading
     * or writing.
     */
    public TLocalSocket(String name, int timeout) throws TTransportException {
        this(name, new LocalSocket(), timeout, true);
    }

    /**
     * A failure to set socket options only logs and keeps the defaults, but a failure to get the
     * streams closes the socket and reports NOT_OPEN.
     */
    private void init() throws TTransportException {
        try {
            socket_.setSoTimeout(DEFAULT_TIMEOUT_BLOCK);
            socket_.setSendBufferSize(SEND_BUFFER_SIZE);
            socket_.setReceiveBufferSize(RECEIVE_BUFFER_SIZE);
        } catch (IOException iox) {
            Log.warning(TAG, "Could not configure socket.", iox);
        }
        try {
            inputStream_ = socket_.getInputStream();
            outputStream_ = socket_.getOutputStream();
        } catch (IOException iox) {
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, iox);
        }
    }

    // inbound
    public TLocalSocket(String name, LocalSocket socket, int timeout) throws TTransportException {
        this(name, socket, timeout, false);
    }

    public TLocalSocket(String name, LocalSocket socket, int timeout, boolean isClient) throws TTransportException {
        this.socket_ = socket;
        this.numReads = timeout / DEFAULT_TIMEOUT_BLOCK;
        this.service = name;
        this.isClient = isClient;
        if (!isClient) {
            init();
            open = true;
        } else {
            open = false;
        }
    }

    @Override
    public void close() {
        // Cleared first so that once super.close() drops the streams, read() reports END_OF_FILE
        // rather than NOT_OPEN.
        open = false;
        try {
            // Pending output is flushed before the streams go; a flush failure only logs so the
            // socket still closes.
            if (outputStream_ != null) {
                this.flush();
            }
        } catch (TTransportException tte) {
            Log.warning(TAG, "Failed to flush stream", tte);
        }
        super.close();
        if (socket_ != null) {
            try {
                socket_.close();
            } catch (IOException iox) {
                Log.warning(TAG, "Could not close socket.", iox);
            }
        }
    }

    /**
     * Maps the peer's UID from the socket credentials to the first package Android lists for it;
     * returns null and logs if none is found or any step throws.
     */
    public String getPeerAppId() {
        try {
            Context appContext = PlatformManager.getPlatformManager().getFeature(AndroidApplicationContext.class)
                    .getAndroidContext();
            String[] packages = appContext.getPackageManager().getPackagesForUid(socket_.getPeerCredentials().getUid());
            if (packages != null && packages.length > 0) {
                return packages[0];
            } else {
                Log.error(TAG, "Unable to get peer package name on LocalSocket");
            }
        } catch (Exception e) {
            Log.error(TAG, "Unable to get peer credentials or name for uid on LocalSocket", e);
        }
        return null;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() throws TTransportException {
        if (open) {
            throw new TTransportException(TTransportException.ALREADY_OPEN, "Socket already connected.");
        }
        try {
            socket_.connect(new LocalSocketAddress(service));
            // A connect that returns without isConnected() is treated as a failure: the socket is
            // closed and NOT_OPEN thrown.
            open = socket_.isConnected();
            if (!open) {
                close();
                throw new TTransportException(TTransportException.NOT_OPEN, "Unable to connect to client socket");
            }
            // Timeouts, buffers and streams are set up only after connecting.
            init();
        } catch (IOException iox) {
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, iox);
        }

    }

    public int read(byte[] buf, int off, int len) throws TTransportException {
        // Without streams, a closed socket reads as END_OF_FILE and one marked open but never
        // initialised reads as NOT_OPEN.
        if (inputStream_ == null) {
            if (!open) {
                throw new TTransportException(TTransportException.END_OF_FILE, "Socket was closed already");
            } else {
                throw new TTransportException(TTransportException.NOT_OPEN, "Cannot read from null inputStream");
            }
        }

        int retries = 0;
        while (true) {
            try {
                int ret = inputStream_.read(buf, off, len);
                // A negative count means the stream has ended, which is reported as END_OF_FILE.
                if (ret < 0) {
                    throw new TTransportException(TTransportException.END_OF_FILE);
                }
                return ret;
            } catch (IOException iox) {
                // A timed-out read reports "Try again"; retry until the timeout is used up
                if ((numReads != 0 && retries >= numReads) || !iox.getMessage().trim().equals("Try again")) {
                    Log.debug(TAG, "EOF reached after reading " + numReads + " times.");
                    throw new TTransportException(TTransportException.END_OF_FILE, iox.getMessage(), iox);
                }
                retries++;
            } catch (NullPointerException npe) {
                Log.error(TAG, "TLocalSocket is closed, and input stream is null");
                throw new TTransportException(TTransportException.END_OF_FILE);
            }
        }
    }

    public void write(byte[] buf, int off, int len) {
        try {
            if (outputStream_ == null) {
                throw new TTransportException(TTransportException.NOT_OPEN, "Cannot write to null outputStream");
            }

            int retries = 0;
            while (true) {
                try {
                    outputStream_.write(buf, off, len);
                    return;
                } catch (IOException iox) {
                    // Same retry budget as read(), but giving up is reported as NOT_OPEN.
                    if ((numReads != 0 && retries >= numReads) || !iox.getMessage().equals("Try again")) {
                        throw new TTransportException(TTransportException.NOT_OPEN, iox);
                    }
                    retries++;
                } catch (NullPointerException npe) {
                    Log.error(TAG, "TLocalSocket is closed, and output stream is null");
                    throw new TTransportException(TTransportException.NOT_OPEN);
                }
            }
        } catch (Throwable thrown) {
            // write() does not declare TTransportException, so it is rethrown unchecked
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
