/*
 * Thrift clients for AuthService and AuthDaemonExternal talk to their processors over a real
 * socket served on a background thread. The AuthParameters, AuthResult and AuthToken structs are
 * written to memory and read back. Beyond round trips, the tests check how errors reach the
 * client: null results, unknown methods and wrong sequence ids. They also check the structs'
 * equality, hashing, ordering and text, including how optional fields' set flags count.
 */
package com.amazon.whisperlink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.apache.thrift.transport.TSocket;
import org.junit.Test;

/** Thrift auth service, auth daemon and auth structs over libthrift's binary protocol. */
public class ThriftAuthTest {
    /**
     * A body that may throw anything, for assertAppError.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Writes into a protocol, so method references such as params::write can feed written.
     */
    interface Writer {
        void write(TProtocol out) throws TException;
    }

    /** Serves one connection on 127.0.0.1 with the processor; returns a protocol connected to it. */
    private static TProtocol serve(TProcessor processor) throws Exception {
        // Binds an ephemeral port with backlog 1. The thread accepts one connection and processes
        // calls until process returns false or the connection throws, which ends the thread.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server) {
                TProtocol p = new TBinaryProtocol(new TSocket(s.accept()));
                while (processor.process(p, p)) {
                }
            } catch (Exception connectionClosed) {
            }
        });
        // Daemon, so a server still waiting does not keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
        TSocket socket = new TSocket("127.0.0.1", server.getLocalPort(), 5000);
        socket.open();
        return new TBinaryProtocol(socket);
    }

    private static TProtocol written(Writer writer) throws TException {
        // What is written into the memory buffer can be read back through the same protocol, so
        // the returned protocol is ready for a struct's read.
        TProtocol p = new TBinaryProtocol(new TMemoryBuffer(256));
        writer.write(p);
        return p;
    }

    /**
     * Passes only if the call throws TApplicationException of the given type.
     */
    private static void assertAppError(int type, Call call) throws Exception {
        try {
            call.run();
            fail();
        } catch (TApplicationException e) {
            assertEquals(type, e.getType());
        }
    }

    @Test
    public void authorizeIsAnsweredAndBadRepliesAreRejected() throws Exception {
        Device[] seen = new Device[1];
        TProtocol p = serve(new AuthService.Processor<AuthService.Iface>((from, to) -> {
            seen[0] = from;
            // Returning null for any service other than svc shows what the client does with an
            // empty result.
            return "svc".equals(to.sid) ? new AuthResult(AuthResultCode.SUCCESS, 3) : null;
        }));
        AuthService.Client client = new AuthService.Client.Factory().getClient(p);
        Device from = new Device();
        from.uuid = "phone";
        Description to = new Description();
        to.sid = "svc";
        assertEquals(new AuthResult(AuthResultCode.SUCCESS, 3), client.authorize(from, to));
        assertEquals("phone", seen[0].uuid);

        to.sid = "other";
        // A null result reaches the client as MISSING_RESULT.
        assertAppError(TApplicationException.MISSING_RESULT, () -> client.authorize(from, to));

        // A hand-written CALL (type 1) with an unknown method name and seqid 9 gets back an
        // EXCEPTION message (type 3) echoing seqid 9 and carrying UNKNOWN_METHOD.
        p.writeMessageBegin(new TMessage("bogus", (byte) 1, 9));
        new AuthService.authorize_args().write(p);
        p.writeMessageEnd();
        p.getTransport().flush();
        TMessage reply = p.readMessageBegin();
        assertEquals(3, reply.type);
        assertEquals(9, reply.seqid);
        assertEquals(TApplicationException.UNKNOWN_METHOD, TApplicationException.read(p).getType());
        p.readMessageEnd();
        // The connection still works after the unknown call: a normal authorize returns level 3.
        to.sid = "svc";
        assertEquals(3, client.authorize(from, to).getCurrentHighLevel());

        // A prepared REPLY (type 2) with seqid 42 does not match the seqid the fresh client's
        // first call expects, so the call fails as BAD_SEQUENCE_ID.
        TProtocol stale = written(out -> {
            out.writeMessageBegin(new TMessage("authorize", (byte) 2, 42));
            new AuthService.authorize_result(new AuthResult()).write(out);
        });
        // The client reads the prepared buffer and writes its request into a separate scratch
        // buffer.
        AuthService.Client fresh = new AuthService.Client(stale, new TBinaryProtocol(new TMemoryBuffer(256)));
        assertAppError(TApplicationException.BAD_SEQUENCE_ID, () -> fresh.authorize(from, to));
    }

    @Test
    public void authDeviceRoundTrip() throws Exception {
        AuthParameters[] seen = new AuthParameters[1];
        TProtocol p = serve(new AuthDaemonExternal.Processor<AuthDaemonExternal.Iface>((params, device) -> {
            seen[0] = params;
            ReturnAuthParameters ret = new ReturnAuthParameters();
            // The reply depends on the request, so the round trip is checked both ways: nonce 41
            // comes back as 42.
            ret.token = new AuthToken("secret-of-" + device.uuid, params.getNonce() + 1);
            return ret;
        }));
        AuthParameters params = new AuthParameters(null, 41);
        // putToLevels works even though the map was passed as null.
        params.putToLevels("level", "2");
        Device device = new Device();
        device.uuid = "tv";
        ReturnAuthParameters ret = new AuthDaemonExternal.Client.Factory().getClient(p).authDevice(params, device);
        assertEquals(new AuthToken("secret-of-tv", 42), ret.token);
        // The server got parameters equal to those sent, levels and nonce included.
        assertEquals(params, seen[0]);
    }

    @Test
    public void structsRoundTripWithTheirEqualityOrderAndTextRules() throws Exception {
        AuthParameters params = new AuthParameters();
        params.putToLevels("a", "b");
        AuthParameters paramsBack = new AuthParameters();
        // Writes, then reads back through the same memory protocol.
        paramsBack.read(written(params::write));
        // nonce is always written, so it comes back set; equals and hashCode ignore its flag
        assertTrue(paramsBack.isSetNonce());
        assertEquals(params, paramsBack);
        assertEquals(params.hashCode(), paramsBack.hashCode());
        // Though equal, params orders before its copy, so compareTo counts the nonce's set flag
        // that equals ignores; an object of another class compares as greater.
        assertTrue(params.compareTo(paramsBack) < 0);
        assertTrue(params.compareTo("other class") < 0);
        // The nonce shows in toString even when unset, and the optional useManualApproval only
        // once set; setting it, even to false, makes the structs unequal.
        assertEquals("AuthParameters(levels:{a=b}, nonce:0)", params.toString());
        params.setUseManualApproval(false);
        assertEquals("AuthParameters(levels:{a=b}, nonce:0, useManualApproval:false)", params.toString());
        assertNotEquals(params, paramsBack);

        AuthResult result = new AuthResult(AuthResultCode.USER_REJECTED, 2);
        AuthResult resultBack = new AuthResult();
        resultBack.read(written(result::write));
        // Reading maps the stored value back to the very same constant.
        assertSame(AuthResultCode.USER_REJECTED, resultBack.getResult());
        assertEquals(result, resultBack);
        assertEquals(result.hashCode(), resultBack.hashCode());
        assertEquals(0, result.compareTo(resultBack));
        // The result code is compared first, so SUCCESS at level 9 sorts before USER_REJECTED at
        // level 2, and a result with no fields set sorts before one with them set.
        assertTrue(new AuthResult(AuthResultCode.SUCCESS, 9).compareTo(result) < 0);
        assertTrue(new AuthResult().compareTo(result) < 0);
        // findByValue gives null for a value no constant uses, and findByName returns the constant
        // itself.
        assertNull(AuthResultCode.findByValue(9));
        assertSame(AuthResultCode.INVALID_NONCE, AuthResultCode.findByName("INVALID_NONCE"));
        assertFalse(new AuthResultCode(0).equals(AuthResultCode.SUCCESS));

        AuthToken token = new AuthToken("s", 0);
        AuthToken tokenBack = new AuthToken();
        tokenBack.read(written(token::write));
        assertEquals(token, tokenBack);
        assertEquals("AuthToken(hashedSecret:s, nonce:0)", tokenBack.toString());
        // Clearing the nonce flag keeps the tokens equal with the same hash, yet the token with
        // nonce set ranks higher. The optional verifiedData shows in toString once set and breaks
        // equality.
        tokenBack.unsetNonce();
        assertEquals(token, tokenBack);
        assertEquals(token.hashCode(), tokenBack.hashCode());
        assertTrue(token.compareTo(tokenBack) > 0);
        token.setVerifiedData("v");
        assertEquals("AuthToken(hashedSecret:s, nonce:0, verifiedData:v)", token.toString());
        assertNotEquals(token, tokenBack);
    }
}
