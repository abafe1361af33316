// Stands in for the WhisperLink SDK's Description thrift struct (a service): sid, access level, version.
package com.amazon.whisperlink.service;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Unlike a Thrift-generated struct, this stub has no equals, hashCode or isSet flags, so two
 * Descriptions with the same sid, accessLevel and version are still different Set members, and a
 * zero read in cannot be told from a field never sent.
 */
public class Description {
    private static final TField SID = new TField("sid", TType.STRING, (short) 1);
    private static final TField ACCESS_LEVEL = new TField("accessLevel", TType.I32, (short) 2);
    private static final TField VERSION = new TField("version", TType.I16, (short) 3);
    public String sid;
    public int accessLevel;
    public short version;

    public String getSid() {
        return sid;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public short getVersion() {
        return version;
    }

    public void write(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("Description"));
        if (sid != null) {
            out.writeFieldBegin(SID);
            out.writeString(sid);
            out.writeFieldEnd();
        }
        out.writeFieldBegin(ACCESS_LEVEL);
        out.writeI32(accessLevel);
        out.writeFieldEnd();
        out.writeFieldBegin(VERSION);
        out.writeI16(version);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
    }

    public void read(TProtocol in) throws TException {
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.STRING) {
                sid = in.readString();
            } else if (f.id == 2 && f.type == TType.I32) {
                accessLevel = in.readI32();
            } else if (f.id == 3 && f.type == TType.I16) {
                version = in.readI16();
            } else {
                TProtocolUtil.skip(in, f.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }

    @Override
    public String toString() {
        return "Description(sid:" + sid + ", accessLevel:" + accessLevel + ", version:" + version + ")";
    }
}
