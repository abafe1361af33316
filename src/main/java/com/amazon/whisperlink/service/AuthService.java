/*
 * Carries one remote call, authorize, which takes a Device and a Description and returns an
 * AuthResult over Thrift protocols. Client wraps the arguments in authorize_args, writes a CALL
 * message, flushes, then reads the reply into authorize_result. Processor does the reverse on the
 * server: it reads authorize_args, calls the Iface handler and writes the result back as a REPLY.
 * Each side ties request to reply through the message sequence id. Both struct classes skip fields
 * they don't recognize, so either end tolerates extra fields.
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

public class AuthService {

    /**
     * Handler contract the Processor calls for each authorize request. Client implements it too,
     * so a remote service is called with the same signature as a local one.
     */
    public interface Iface {
        public AuthResult authorize(Device from, Description to);

    }

    /**
     * Every call on one instance uses the same seqid_ counter and the same pair of protocols.
     */
    public static class Client implements TServiceClient, Iface {
        public static class Factory implements TServiceClientFactory<Client> {
            public Factory() {
            }

            @Override
            public Client getClient(TProtocol prot) {
                // One protocol serves both directions, as over a single duplex transport.
                return new Client(prot, prot);
            }

            @Override
            public Client getClient(TProtocol iprot, TProtocol oprot) {
                return new Client(iprot, oprot);
            }
        }

        public TProtocol iprot_;
        public TProtocol oprot_;
        /**
         * Counts the requests sent. It starts at 0, so the first request carries 1, the next 2,
         * and so on.
         */
        public int seqid_;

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
        public AuthResult authorize(Device from, Description to) {
            // Every throwable, including a checked TException from the protocol, leaves through
            // rethrow, because the Iface method declares no exceptions.
            try {
                // The sequence id is bumped before writing, so each
                // request carries a new one and the reply is checked against it.
                this.oprot_.writeMessageBegin(new TMessage("authorize", TMessageType.CALL, ++this.seqid_));
                new authorize_args(from, to).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                // The flush pushes the buffered request out before the blocking read of the reply.
                this.oprot_.getTransport().flush();
                TMessage msg = this.iprot_.readMessageBegin();
                // On an EXCEPTION reply, the server's TApplicationException is read off the
                // stream, the message is closed, and the exception is thrown.
                if (msg.type == TMessageType.EXCEPTION) {
                    TApplicationException x = TApplicationException.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                } else if (msg.seqid != this.seqid_) {
                    // A reply whose id differs from the last request is
                    // rejected without reading its body.
                    throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authorize failed: out of sequence response");
                } else {
                    authorize_result result = new authorize_result();
                    result.read(this.iprot_);
                    this.iprot_.readMessageEnd();
                    // A null success means the reply had no result field, for instance because the
                    // server's handler returned null; MISSING_RESULT is thrown then.
                    if (result.success != null) {
                        return result.success;
                    }
                    throw new TApplicationException(TApplicationException.MISSING_RESULT, "authorize failed: unknown result");
                }
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        // Rethrows any throwable, checked or not, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at run time, so the original object is thrown unchanged. The
            // RuntimeException return type only lets callers write "throw rethrow(t)".
            throw (T) thrown;
        }
    }

    /**
     * Dispatches on the message name, and authorize is the only name it serves.
     */
    public static class Processor<I extends Iface> implements TProcessor {
        public Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // Passing null makes the three-argument form read the message header itself.
            return process(iprot, oprot, null);
        }

        /**
         * A caller that has already read the header passes it in, and iprot must then sit right
         * after it, at the argument struct.
         */
        public boolean process(TProtocol iprot, TProtocol oprot, TMessage msg) throws TException {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            int seqid = msg.seqid;
            try {
                if (msg.name.equals("authorize")) {
                    authorize_args args = new authorize_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    authorize_result result = new authorize_result();
                    // Arguments missing from the request reach the handler as null. Any exception
                    // other than TProtocolException, including one thrown by the handler, leaves
                    // process without a reply being written.
                    result.success = this.iface_.authorize(args.from, args.to);
                    // The REPLY echoes the request's seqid so the client's
                    // sequence check passes.
                    oprot.writeMessageBegin(new TMessage("authorize", TMessageType.REPLY, seqid));
                    // A null handler result writes an empty struct, which the client reports as
                    // MISSING_RESULT.
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unread arguments struct is skipped so the input stays aligned
                    // for the next message.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException ex = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    ex.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                // true means either a REPLY or an UNKNOWN_METHOD exception message was written.
                return true;
            } catch (TProtocolException e) {
                // The header was read before the failure, so the message is closed first. An
                // exception reply with the request's seqid is written after that.
                iprot.readMessageEnd();
                // Returning false lets the caller tell a malformed
                // request from a handled one.
                TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Argument struct: from is field 1 and to is field 2, both nested structs.
     */
    public static final class authorize_args implements Serializable {
        public static final TField FROM_FIELD_DESC = new TField("from", TType.STRUCT, (short) 1);
        public static final TField TO_FIELD_DESC = new TField("to", TType.STRUCT, (short) 2);
        public Device from;
        public Description to;

        public authorize_args(Device from, Description to) {
            this.from = from;
            this.to = to;
        }

        public authorize_args() {
        }

        /**
         * Loops field by field until STOP. A known id with the wrong wire type, or an unknown id,
         * is skipped rather than failing. A field absent from the stream leaves its member
         * unchanged, which is null on a fresh instance.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type == TType.STOP) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.from = new Device();
                        this.from.read(iprot);
                        break;
                    case 2:
                        if (field.type != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        }
                        this.to = new Description();
                        this.to.read(iprot);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Null members are left out entirely, so the reader sees them as absent.
         */
        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("authorize_args"));
            if (this.from != null) {
                oprot.writeFieldBegin(FROM_FIELD_DESC);
                this.from.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.to != null) {
                oprot.writeFieldBegin(TO_FIELD_DESC);
                this.to.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Holds the return value as field id 0. It stays null when the reply carries no such field.
     */
    public static final class authorize_result implements Serializable {
        public static final TField SUCCESS_FIELD_DESC = new TField("success", TType.STRUCT, (short) 0);
        public AuthResult success;

        public authorize_result(AuthResult success) {
            this.success = success;
        }

        public authorize_result() {
        }

        /**
         * Uses the same skip rules as authorize_args.read, with only id 0 recognized.
         */
        public void read(TProtocol iprot) throws TException {
            iprot.readStructBegin();
            while (true) {
                TField field = iprot.readFieldBegin();
                if (field.type != TType.STOP) {
                    switch (field.id) {
                        case 0:
                            if (field.type != TType.STRUCT) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            this.success = new AuthResult();
                            this.success.read(iprot);
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                } else {
                    iprot.readStructEnd();
                    return;
                }
            }
        }

        public void write(TProtocol oprot) throws TException {
            oprot.writeStructBegin(new TStruct("authorize_result"));
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
