/*
 * Tests TLocalSocketFactory and TLocalSocket, Thrift transports over Android local sockets that
 * report each failure as a typed TTransportException. The factory test checks the channel id and
 * naming of plain and secure transports. The socket test wraps a scripted HostSocket and checks
 * retries on "Try again" errors, end of stream, write offsets, and state after close.
 */
package com.amazon.whisperlink.port.android.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.LocalSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.thrift.transport.TTransportException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric's LocalSocket and LocalServerSocket cannot create sockets ("socket not created"), so
 * connect and bind fail here; the read/write/close rules run on an accepted-socket TLocalSocket over
 * a LocalSocket whose streams the test supplies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class TLocalSocketTest {

    /** An accepted local socket whose reads fail with "Try again" a given number of times first. */
    static class HostSocket extends LocalSocket {
        /**
         * How many upcoming reads throw "Try again" first. It is decremented on every read, so
         * after the failures it goes negative until reset.
         */
        int tryAgains;
        boolean closed;
        /**
         * The bytes each read copies whole, ignoring len; null makes reads return -1 for end of
         * stream.
         */
        byte[] incoming = {7, 8};
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        /**
         * Option setters do nothing, since no native socket lies behind this object.
         */
        @Override
        public void setSoTimeout(int n) {
        }

        @Override
        public void setSendBufferSize(int n) {
        }

        @Override
        public void setReceiveBufferSize(int n) {
        }

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() {
                    // Single-byte reads throw, so the test fails if the transport reads byte by
                    // byte.
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (tryAgains-- > 0) {
                        throw new IOException("Try again ");
                    }
                    if (incoming == null) {
                        return -1;
                    }
                    System.arraycopy(incoming, 0, b, off, incoming.length);
                    return incoming.length;
                }
            };
        }

        @Override
        public OutputStream getOutputStream() {
            return sent;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * Passes only if the call throws TTransportException of the given type; returning normally
     * fails.
     */
    private static void assertFails(int type, TransportCall call) {
        try {
            call.run();
            fail();
        } catch (TTransportException e) {
            assertEquals(type, e.getType());
        }
    }

    /**
     * Lets lambdas and method references that throw the checked TTransportException be passed to
     * assertFails.
     */
    interface TransportCall {
        void run() throws TTransportException;
    }

    @Test
    public void factoryNamesSocketsAndConnectFailsWithoutASocket() throws Exception {
        TLocalSocketFactory factory = new TLocalSocketFactory();
        assertEquals("unx", factory.getCommunicationChannelId());
        TLocalSocket plain = (TLocalSocket) factory.getTransport("svc", 1000);
        assertEquals("svc", plain.service);
        // Asking for a secure transport appends ".secure" to the service name.
        assertEquals("svc.secure", ((TLocalSocket) factory.getSecureTransport("svc", 1000)).service);
        assertFalse(plain.isOpen());
        assertEquals(0, factory.compareTo(new TLocalSocketFactory()));
        // open fails as NOT_OPEN and leaves the transport closed; getServerTransport fails as
        // UNKNOWN.
        assertFails(TTransportException.NOT_OPEN, plain::open);
        assertFalse(plain.isOpen());
        assertFails(TTransportException.UNKNOWN, () -> factory.getServerTransport("svc", 1000));
    }

    @Test
    public void acceptedSocketRetriesTryAgainThenEndsOnTimeoutEndOfFileOrClose() throws Exception {
        HostSocket host = new HostSocket();
        // Built around an already connected socket, the transport is open at once, and a second
        // open is refused as ALREADY_OPEN.
        TLocalSocket socket = new TLocalSocket("svc", host, 1000);
        assertTrue(socket.isOpen());
        assertFails(TTransportException.ALREADY_OPEN, socket::open);

        byte[] buf = new byte[2];
        // With two "Try again" failures the read still returns both bytes. With three the retries
        // run out and the read ends as END_OF_FILE.
        host.tryAgains = 2;
        assertEquals(2, socket.read(buf, 0, 2));
        assertArrayEquals(new byte[] {7, 8}, buf);
        host.tryAgains = 3;
        assertFails(TTransportException.END_OF_FILE, () -> socket.read(buf, 0, 2));
        // End of stream (-1) is also reported as END_OF_FILE.
        host.incoming = null;
        assertFails(TTransportException.END_OF_FILE, () -> socket.read(buf, 0, 2));

        // Only len bytes from the offset reach the stream: offset 1 and length 2 of {1,2,3} write
        // {2,3}.
        socket.write(new byte[] {1, 2, 3}, 1, 2);
        assertArrayEquals(new byte[] {2, 3}, host.sent.toByteArray());

        // close closes the wrapped socket; afterwards reads report END_OF_FILE while writes report
        // NOT_OPEN.
        socket.close();
        assertTrue(host.closed);
        assertFalse(socket.isOpen());
        assertFails(TTransportException.END_OF_FILE, () -> socket.read(buf, 0, 2));
        assertFails(TTransportException.NOT_OPEN, () -> socket.write(buf, 0, 2));
    }
}
