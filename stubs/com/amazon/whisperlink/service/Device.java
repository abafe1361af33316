// Stands in for the WhisperLink SDK's Device thrift struct: uuid, friendly name, type and routes.
package com.amazon.whisperlink.service;

import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class Device {
    private static final TField UUID = new TField("uuid", TType.STRING, (short) 1);
    private static final TField FRIENDLY_NAME = new TField("friendlyName", TType.STRING, (short) 2);
    private static final TField DEVICE_TYPE = new TField("deviceType", TType.I32, (short) 3);
    private static final TField ROUTES = new TField("routes", TType.MAP, (short) 4);
    public String uuid;
    public String friendlyName;
    public int deviceType;
    public Map<String, Route> routes;

    public Device() {
    }

    public Device(Device other) {
        uuid = other.uuid;
        friendlyName = other.friendlyName;
        deviceType = other.deviceType;
        // The new map still holds the same Route objects as other, so changing a route of the copy
        // also changes the original's; Thrift-generated copy constructors instead deep-copy each
        // struct value in a map.
        routes = other.routes == null ? null : new HashMap<>(other.routes);
    }

    public String getUuid() {
        return uuid;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void write(TProtocol out) throws TException {
        out.writeStructBegin(new TStruct("Device"));
        if (uuid != null) {
            out.writeFieldBegin(UUID);
            out.writeString(uuid);
            out.writeFieldEnd();
        }
        if (friendlyName != null) {
            out.writeFieldBegin(FRIENDLY_NAME);
            out.writeString(friendlyName);
            out.writeFieldEnd();
        }
        out.writeFieldBegin(DEVICE_TYPE);
        out.writeI32(deviceType);
        out.writeFieldEnd();
        if (routes != null) {
            out.writeFieldBegin(ROUTES);
            out.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, routes.size()));
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                out.writeString(e.getKey());
                e.getValue().write(out);
            }
            out.writeMapEnd();
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }

    public void read(TProtocol in) throws TException {
        in.readStructBegin();
        for (TField f = in.readFieldBegin(); f.type != TType.STOP; f = in.readFieldBegin()) {
            if (f.id == 1 && f.type == TType.STRING) {
                uuid = in.readString();
            } else if (f.id == 2 && f.type == TType.STRING) {
                friendlyName = in.readString();
            } else if (f.id == 3 && f.type == TType.I32) {
                deviceType = in.readI32();
            } else if (f.id == 4 && f.type == TType.MAP) {
                TMap map = in.readMapBegin();
                routes = new HashMap<>();
                for (int i = 0; i < map.size; i++) {
                    String key = in.readString();
                    Route route = new Route();
                    route.read(in);
                    routes.put(key, route);
                }
                in.readMapEnd();
            } else {
                TProtocolUtil.skip(in, f.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }
}
