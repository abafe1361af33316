/*
 * Holds the outcome of an authentication, an AuthResultCode plus an integer currentHighLevel, and
 * converts it to and from Thrift's protocol form. result counts as present whenever it is non-null
 * and goes on the wire as its int code from getValue. currentHighLevel has a presence flag in
 * __isset_vector. write, equals and hashCode treat currentHighLevel as always present, while
 * compareTo checks its flag first.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class AuthResult implements Comparable, Serializable {
    public static final TField RESULT_FIELD_DESC;
    public static final TField CURRENT_HIGH_LEVEL_FIELD_DESC;
    public static final int __CURRENTHIGHLEVEL_ISSET_ID = 0;
    public boolean[] __isset_vector;
    public AuthResultCode result;
    public int currentHighLevel;

    static {
        RESULT_FIELD_DESC = new TField("result", TType.I32, (short) 1);
        CURRENT_HIGH_LEVEL_FIELD_DESC = new TField("currentHighLevel", TType.I32, (short) 2);
    }

    public AuthResult() {
        // The vector is sized as the highest flag index plus one, which gives a single slot.
        this.__isset_vector = new boolean[__CURRENTHIGHLEVEL_ISSET_ID + 1];
    }

    public AuthResult(AuthResultCode authResultCode, int currentHighLevel) {
        this();
        this.result = authResultCode;
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    /**
     * result is copied by reference, so the copy and the source point at the same AuthResultCode
     * object.
     */
    public AuthResult(AuthResult authResult) {
        this.__isset_vector = new boolean[__CURRENTHIGHLEVEL_ISSET_ID + 1];
        System.arraycopy(authResult.__isset_vector, 0, this.__isset_vector, 0, authResult.__isset_vector.length);
        if (authResult.isSetResult()) {
            this.result = authResult.result;
        }
        this.currentHighLevel = authResult.currentHighLevel;
    }

    /**
     * Empties both fields and lowers the level's flag, leaving the object like a new one.
     */
    public void clear() {
        this.result = null;
        setCurrentHighLevelIsSet(false);
        this.currentHighLevel = 0;
    }

    @Override
    public int compareTo(Object obj) {
        // obj must not be null. Codes are ordered by their numeric getValue rather than by enum
        // declaration order, and an unset result sorts before a set one.
        if (!AuthResult.class.equals(obj.getClass())) {
            return AuthResult.class.getName().compareTo(obj.getClass().getName());
        }
        AuthResult authResult = (AuthResult) obj;
        int lastComparison = TBaseHelper.compareTo(isSetResult(), authResult.isSetResult());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetResult()) {
            lastComparison = TBaseHelper.compareTo(this.result.getValue(), authResult.result.getValue());
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__CURRENTHIGHLEVEL_ISSET_ID], authResult.__isset_vector[__CURRENTHIGHLEVEL_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__CURRENTHIGHLEVEL_ISSET_ID]) {
            return TBaseHelper.compareTo(this.currentHighLevel, authResult.currentHighLevel);
        }
        return 0;
    }

    public AuthResult deepCopy() {
        return new AuthResult(this);
    }

    /**
     * currentHighLevel is compared by value only, and its flag plays no part.
     */
    public boolean equals(AuthResult authResult) {
        if (authResult == null) {
            return false;
        }
        boolean isSetResult = isSetResult();
        boolean otherIsSetResult = authResult.isSetResult();
        if (isSetResult || otherIsSetResult) {
            if (!isSetResult || !otherIsSetResult) {
                return false;
            }
            if (!this.result.equals(authResult.result)) {
                return false;
            }
        }
        if (this.currentHighLevel != authResult.currentHighLevel) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == null ? false : obj instanceof AuthResult ? equals((AuthResult) obj) : false;
    }

    public int getCurrentHighLevel() {
        return this.currentHighLevel;
    }

    public AuthResultCode getResult() {
        return this.result;
    }

    @Override
    public int hashCode() {
        // Hashes the code's int value rather than the enum object, and uses the constant true in
        // place of the level's flag, so objects that equals treats as equal get the same hash.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean isSetResult = isSetResult();
        hashCodeBuilder.append(isSetResult);
        if (isSetResult) {
            hashCodeBuilder.append(this.result.getValue());
        }
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.currentHighLevel);
        return hashCodeBuilder.toHashCode();
    }

    public boolean isSetCurrentHighLevel() {
        return this.__isset_vector[__CURRENTHIGHLEVEL_ISSET_ID];
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                validate();
                return;
            }
            if (field.id == 1 && field.type == TType.I32) {
                // The int is turned into a code by findByValue.
                this.result = AuthResultCode.findByValue(tProtocol.readI32());
            } else if (field.id == 2 && field.type == TType.I32) {
                this.currentHighLevel = tProtocol.readI32();
                this.__isset_vector[__CURRENTHIGHLEVEL_ISSET_ID] = true;
            } else {
                TProtocolUtil.skip(tProtocol, field.type);
            }
            tProtocol.readFieldEnd();
        }
    }

    public void setCurrentHighLevel(int currentHighLevel) {
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    public void setCurrentHighLevelIsSet(boolean value) {
        this.__isset_vector[__CURRENTHIGHLEVEL_ISSET_ID] = value;
    }

    /**
     * Passing null makes result unset, since presence is judged only by null.
     */
    public void setResult(AuthResultCode authResultCode) {
        this.result = authResultCode;
    }

    /**
     * Passing true has no effect; only a non-null code makes result set.
     */
    public void setResultIsSet(boolean value) {
        if (!value) {
            this.result = null;
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("AuthResult(").append("result:");
        if (this.result == null) {
            buffer.append("null");
        } else {
            buffer.append(this.result);
        }
        buffer.append(", ");
        buffer.append("currentHighLevel:");
        buffer.append(this.currentHighLevel);
        buffer.append(")");
        return buffer.toString();
    }

    public void unsetCurrentHighLevel() {
        this.__isset_vector[__CURRENTHIGHLEVEL_ISSET_ID] = false;
    }

    public void unsetResult() {
        this.result = null;
    }

    public void validate() {
    }

    /**
     * result is omitted when null, while currentHighLevel is always written and so reads back as
     * set; a new AuthResult, for example, writes only field 2 with the value 0.
     */
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(new TStruct("AuthResult"));
        if (this.result != null) {
            tProtocol.writeFieldBegin(RESULT_FIELD_DESC);
            tProtocol.writeI32(this.result.getValue());
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldBegin(CURRENT_HIGH_LEVEL_FIELD_DESC);
        tProtocol.writeI32(this.currentHighLevel);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
