// Stands in for the WhisperLink SDK's Route thrift struct (how a device is reached); hardware address only.
package com.amazon.whisperlink.service;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Unlike a Thrift-generated struct, this stub has no equals or hashCode, so two Routes with the
 * same hardwareAddr compare unequal.
 */
public class Route {
    private static final TField HARDWARE_ADDR = new TField("hardwareAddr", TType.STRING, (short) 1);
    public String hardwareAddr;

    public void write(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("Route"));
        if (hardwareAddr != null) {
            out.writeFieldBegin(HARDWARE_ADDR);
            out.writeString(hardwareAddr);
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }

    public void read(TProtocol in) throws TException {
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.STRING) {
                hardwareAddr = in.readString();
            } else {
                TProtocolUtil.skip(in, f.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }
}
