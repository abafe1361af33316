/*
 * Provides local-socket transports under the channel id "unx", creating client TLocalSocket and
 * server TLocalServerSocket instances for a service name. The secure variants differ only in using
 * the name with ".secure" appended, so a secure client reaches only a secure server for the same
 * id. Transport features are built lazily with priority 0 and decide ordering against other
 * channel factories, and start() and stop() do nothing.
 */
package com.amazon.whisperlink.port.android.transport;

import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TLocalSocketFactory implements TInternalCommunicationChannelFactory {

    public static final String COMM_CHANNEL_ID = "unx";

    public static final int PRIORITY = 0;

    /**
     * Suffix appended to the id: id "svc" becomes service "svc.secure".
     */
    public static final String SECURE_ID = ".secure";

    public TransportFeatures features;

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    @Override
    public TTransport getTransport(String id, int timeout) throws TTransportException {
        // The timeout becomes the socket's retry budget; the returned transport still needs
        // open().
        return new TLocalSocket(id, timeout);
    }

    @Override
    public TTransport getSecureTransport(String id, int timeout) throws TTransportException {
        return new TLocalSocket(id + SECURE_ID, timeout);
    }

    @Override
    public TServerTransport getServerTransport(String id, int timeout)
            throws TTransportException {
        return new TLocalServerSocket(id, timeout);
    }

    @Override
    public TServerTransport getSecureServerTransport(String id, int timeout) throws TTransportException {
        return new TLocalServerSocket(id + SECURE_ID, timeout);
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        // Created on the first call and reused afterwards.
        if (features == null) {
            features = new TransportFeatures();
            features.setPriority(PRIORITY);
        }
        return features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory channel) {
        // Ordering is delegated entirely to the two factories' TransportFeatures.
        return this.getTransportFeatures().compareTo(channel.getTransportFeatures());
    }

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
