/*
 * Defines the Thrift RPC plumbing for one remote call, authDevice, which takes AuthParameters and
 * a Device and returns ReturnAuthParameters. On the calling side, Client writes a CALL message
 * carrying an authDevice_args struct, flushes, then reads the reply and unpacks authDevice_result.
 * On the serving side, Processor reads the same args, hands them to an Iface implementation and
 * writes back a REPLY. The two nested structs fix the wire layout: the arguments are fields 1 and
 * 2, and the result is field 0. Client keeps one sequence number per instance that each reply must
 * match.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class AuthDaemonExternal {

    /**
     * Wraps the return value of authDevice for the wire; success is field 0, the id Thrift
     * reserves for a method's return value.
     */
    public static final class authDevice_result implements Serializable {
        public static final TField SUCCESS_FIELD_DESC;
        public ReturnAuthParameters success;

        static {
            SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        }

        public authDevice_result() {
        }

        public authDevice_result(ReturnAuthParameters returnAuthParameters) {
            this.success = returnAuthParameters;
        }

        /**
         * Reads fields until STOP and skips any field with the wrong id or type, so success stays
         * null unless a field 0 of struct type arrives; if one arrives twice, the later one
         * replaces the earlier.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                if (field.id == 0 && field.type == TType.STRUCT) {
                    this.success = new ReturnAuthParameters();
                    this.success.read(tProtocol);
                } else {
                    TProtocolUtil.skip(tProtocol, field.type);
                }
                tProtocol.readFieldEnd();
            }
        }

        /**
         * A null success writes no field at all, only the STOP marker, and the client then reads
         * that back as a missing result.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(new TStruct("authDevice_result"));
            if (this.success != null) {
                tProtocol.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Carries the two call arguments: params is field 1 and otherDevice is field 2, in the same
     * order as the Iface method's parameters.
     */
    public static final class authDevice_args implements Serializable {
        public static final TField OTHER_DEVICE_FIELD_DESC;
        public static final TField PARAMS_FIELD_DESC;
        public Device otherDevice;
        public AuthParameters params;

        static {
            PARAMS_FIELD_DESC = new TField("params", TType.STRUCT, (short) 1);
            OTHER_DEVICE_FIELD_DESC = new TField("otherDevice", TType.STRUCT, (short) 2);
        }

        public authDevice_args() {
        }

        public authDevice_args(AuthParameters authParameters, Device device) {
            this.params = authParameters;
            this.otherDevice = device;
        }

        /**
         * Each known field is built fresh and filled from the stream, and anything else is
         * skipped; an argument absent from the stream stays null and is passed to the handler as
         * null.
         */
        public void read(TProtocol tProtocol) throws TException {
            tProtocol.readStructBegin();
            while (true) {
                TField field = tProtocol.readFieldBegin();
                if (field.type == TType.STOP) {
                    tProtocol.readStructEnd();
                    return;
                }
                if (field.id == 1 && field.type == TType.STRUCT) {
                    this.params = new AuthParameters();
                    this.params.read(tProtocol);
                } else if (field.id == 2 && field.type == TType.STRUCT) {
                    this.otherDevice = new Device();
                    this.otherDevice.read(tProtocol);
                } else {
                    TProtocolUtil.skip(tProtocol, field.type);
                }
                tProtocol.readFieldEnd();
            }
        }

        /**
         * Null arguments are left out rather than written as empty structs, so the receiving read
         * sees them as absent.
         */
        public void write(TProtocol tProtocol) throws TException {
            tProtocol.writeStructBegin(new TStruct("authDevice_args"));
            if (this.params != null) {
                tProtocol.writeFieldBegin(PARAMS_FIELD_DESC);
                this.params.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            if (this.otherDevice != null) {
                tProtocol.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
                this.otherDevice.write(tProtocol);
                tProtocol.writeFieldEnd();
            }
            tProtocol.writeFieldStop();
            tProtocol.writeStructEnd();
        }
    }

    /**
     * Sends authDevice over oprot_ and reads its reply from iprot_; the two may be the same
     * protocol, which is what the one-argument factory method sets up.
     */
    public static class Client implements TServiceClient, Iface {
        public TProtocol iprot_;
        public int seqid_;
        public TProtocol oprot_;

        public static class Factory implements TServiceClientFactory<Client> {
            @Override
            public Client getClient(TProtocol tProtocol) {
                return new Client(tProtocol, tProtocol);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        @Override
        public TProtocol getInputProtocol() {
            return this.iprot_;
        }

        @Override
        public TProtocol getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public ReturnAuthParameters authDevice(AuthParameters authParameters, Device device) {
            // The exchange runs in strict order: write the call, flush, then read the reply on the
            // same thread.
            try {
                authDevice_result result;
                // seqid_ is bumped before each call, so the first call sends 1.
                this.oprot_.writeMessageBegin(new TMessage("authDevice", TMessageType.CALL, ++this.seqid_));
                new authDevice_args(authParameters, device).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                // Flushing pushes the buffered request out to the transport; without it, the read
                // below could wait for a reply to a request that was never sent.
                this.oprot_.getTransport().flush();
                TMessage msg = this.iprot_.readMessageBegin();
                // An EXCEPTION reply's body is read and the message closed before
                // throwing, so the input stream stays at a message boundary for the next call.
                if (msg.type == TMessageType.EXCEPTION) {
                    TApplicationException x = TApplicationException.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                } else if (msg.seqid != this.seqid_) {
                    throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authDevice failed: out of sequence response");
                } else {
                    result = new authDevice_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // A reply with no success field, such as when the server's handler returned
                    // null, ends in MISSING_RESULT rather than a null return.
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(TApplicationException.MISSING_RESULT, "authDevice failed: unknown result");
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any exception, checked ones included, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Serves authDevice by dispatching on the message name to iface_; any other name is answered
     * with an UNKNOWN_METHOD exception.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        public Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            return process(iprot, oprot, null);
        }

        /**
         * A caller that has already read the message header passes it in as tMessage, and null
         * makes this method read the header itself. Returns true once a reply or an UNKNOWN_METHOD
         * error is written, and false after a protocol error.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage tMessage) throws TException {
            if (tMessage == null) {
                tMessage = iprot.readMessageBegin();
            }
            int seqid = tMessage.seqid;
            try {
                if (tMessage.name.equals("authDevice")) {
                    authDevice_args args = new authDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    authDevice_result result = new authDevice_result();
                    // Whatever the handler returns, null included, is written back; a null goes
                    // out as a result with no success field. A TException other than
                    // TProtocolException thrown by the handler is not caught below and leaves
                    // process without writing any reply.
                    result.success = this.iface_.authDevice(args.params, args.otherDevice);
                    // The REPLY echoes the request's seqid.
                    oprot.writeMessageBegin(new TMessage("authDevice", TMessageType.REPLY, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown call's arguments are consumed so the stream
                    // stays aligned before the error reply.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    // The reply keeps the caller's seqid so the
                    // client can match it.
                    TApplicationException tApplicationException = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: \'" + tMessage.name + "\'");
                    oprot.writeMessageBegin(new TMessage(tMessage.name, TMessageType.EXCEPTION, tMessage.seqid));
                    tApplicationException.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                TApplicationException tApplicationException = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(tMessage.name, TMessageType.EXCEPTION, seqid));
                tApplicationException.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * The single operation both sides share: Client carries it over the wire, and Processor calls
     * a local implementation of it.
     */
    public interface Iface {
        ReturnAuthParameters authDevice(AuthParameters authParameters, Device device) throws TException;
    }
}
