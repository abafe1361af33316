// Stands in for the WhisperLink SDK's ReturnAuthParameters thrift struct: the token an authDevice
// call returns.
package com.amazon.whisperlink.service;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Unlike a Thrift-generated struct, this stub has no equals or hashCode, so two instances holding
 * equal tokens compare unequal.
 */
public class ReturnAuthParameters {
    private static final TField TOKEN = new TField("token", TType.STRUCT, (short) 1);
    public AuthToken token;

    public void write(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("ReturnAuthParameters"));
        if (token != null) {
            out.writeFieldBegin(TOKEN);
            token.write(out);
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }

    public void read(TProtocol in) throws TException {
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.STRUCT) {
                token = new AuthToken();
                token.read(in);
            } else {
                TProtocolUtil.skip(in, f.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }
}
