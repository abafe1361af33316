// Stands in for the WhisperLink SDK's factory of thrift transports for one communication channel.
package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public interface TCommunicationChannelFactory extends Comparable<TCommunicationChannelFactory> {
    String getCommunicationChannelId();

    TTransport getTransport(String id, int timeout) throws TTransportException;

    TTransport getSecureTransport(String id, int timeout) throws TTransportException;

    TServerTransport getServerTransport(String id, int timeout) throws TTransportException;

    TServerTransport getSecureServerTransport(String id, int timeout) throws TTransportException;

    TransportFeatures getTransportFeatures();

    boolean isDiscoverable();

    void start();

    void stop();
}
