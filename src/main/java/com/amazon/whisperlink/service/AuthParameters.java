/*
 * Holds the parameters of an authentication request and converts them to and from Thrift's
 * protocol form: a string-to-string map named levels, a 64-bit nonce and an optional
 * useManualApproval flag. levels counts as present whenever it is non-null. nonce and
 * useManualApproval each have a flag in __isset_vector, which the setters, read and clear keep in
 * step with the value. compareTo checks every presence marker. write, equals and hashCode,
 * however, treat nonce as always present.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Comparable is used as a raw type, so compareTo accepts any Object and, when the classes differ,
 * orders by class name.
 */
public class AuthParameters implements Comparable, Serializable {
    public static final TField LEVELS_FIELD_DESC;
    public static final TField NONCE_FIELD_DESC;
    public static final TField USE_MANUAL_APPROVAL_FIELD_DESC;
    /**
     * These are indexes into __isset_vector; levels needs no slot because a null map already marks
     * it absent.
     */
    public static final int __NONCE_ISSET_ID = 0;
    public static final int __USEMANUALAPPROVAL_ISSET_ID = 1;
    public boolean[] __isset_vector;
    public Map<String, String> levels;
    public long nonce;
    public boolean useManualApproval;

    static {
        LEVELS_FIELD_DESC = new TField("levels", TType.MAP, (short) 1);
        NONCE_FIELD_DESC = new TField("nonce", TType.I64, (short) 2);
        USE_MANUAL_APPROVAL_FIELD_DESC = new TField("useManualApproval", TType.BOOL, (short) 3);
    }

    public AuthParameters() {
        // Both flags start false, so a new object reports nonce and useManualApproval as unset
        // even though they hold 0 and false.
        this.__isset_vector = new boolean[2];
    }

    /**
     * useManualApproval is left unset, so write omits it. The map is kept by reference, so later
     * changes the caller makes to it show up here.
     */
    public AuthParameters(Map<String, String> levels, long nonce) {
        this();
        this.levels = levels;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Unlike the two-argument constructor, this copies levels into a new HashMap, so later changes
     * to either map do not reach the other; the String keys and values themselves are shared.
     */
    public AuthParameters(AuthParameters authParameters) {
        this.__isset_vector = new boolean[2];
        System.arraycopy(authParameters.__isset_vector, 0, this.__isset_vector, 0, authParameters.__isset_vector.length);
        if (authParameters.isSetLevels()) {
            Map<String, String> hashMap = new HashMap<>();
            for (Map.Entry<String, String> entry : authParameters.levels.entrySet()) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
            this.levels = hashMap;
        }
        this.nonce = authParameters.nonce;
        this.useManualApproval = authParameters.useManualApproval;
    }

    /**
     * Returns the object to the state of a new one: every value back to its default and every
     * presence marker off.
     */
    public void clear() {
        this.levels = null;
        setNonceIsSet(false);
        this.nonce = 0;
        setUseManualApprovalIsSet(false);
        this.useManualApproval = false;
    }

    @Override
    public int compareTo(Object obj) {
        // obj must not be null, since getClass is called on it; for an object of any other class,
        // the result is simply the order of the two class names.
        if (!AuthParameters.class.equals(obj.getClass())) {
            return AuthParameters.class.getName().compareTo(obj.getClass().getName());
        }
        AuthParameters authParameters = (AuthParameters) obj;
        // Fields are compared in wire order, each first by whether it is set and then by value.
        // Under Thrift's boolean ordering, false sorts before true, so an object whose levels is
        // null sorts before one that has levels.
        int lastComparison = TBaseHelper.compareTo(isSetLevels(), authParameters.isSetLevels());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLevels()) {
            lastComparison = TBaseHelper.compareTo(this.levels, authParameters.levels);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__NONCE_ISSET_ID], authParameters.__isset_vector[__NONCE_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__NONCE_ISSET_ID]) {
            lastComparison = TBaseHelper.compareTo(this.nonce, authParameters.nonce);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = TBaseHelper.compareTo(this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID], authParameters.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID]);
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID]) {
            return TBaseHelper.compareTo(this.useManualApproval, authParameters.useManualApproval);
        }
        return 0;
    }

    public AuthParameters deepCopy() {
        return new AuthParameters(this);
    }

    /**
     * nonce is compared by value alone and its flag is ignored, while levels and useManualApproval
     * must first agree on presence. For example, two objects with nonce 0, one flagged and one
     * not, are still equal.
     */
    public boolean equals(AuthParameters authParameters) {
        if (authParameters == null) {
            return false;
        }
        boolean isSetLevels = isSetLevels();
        boolean otherIsSetLevels = authParameters.isSetLevels();
        if (isSetLevels || otherIsSetLevels) {
            if (!isSetLevels || !otherIsSetLevels) {
                return false;
            }
            if (!this.levels.equals(authParameters.levels)) {
                return false;
            }
        }
        if (this.nonce != authParameters.nonce) {
            return false;
        }
        boolean isSetUseManualApproval = this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID];
        boolean otherIsSetUseManualApproval = authParameters.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID];
        if (isSetUseManualApproval || otherIsSetUseManualApproval) {
            if (!isSetUseManualApproval || !otherIsSetUseManualApproval) {
                return false;
            }
            if (this.useManualApproval != authParameters.useManualApproval) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == null ? false : obj instanceof AuthParameters ? equals((AuthParameters) obj) : false;
    }

    public Map<String, String> getLevels() {
        return this.levels;
    }

    public int getLevelsSize() {
        return this.levels == null ? 0 : this.levels.size();
    }

    public long getNonce() {
        return this.nonce;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the constant true stands in for nonce's flag, so objects that equals
        // treats as equal also get the same hash.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        boolean isSetLevels = isSetLevels();
        hashCodeBuilder.append(isSetLevels);
        if (isSetLevels) {
            hashCodeBuilder.append(this.levels);
        }
        hashCodeBuilder.append(true);
        hashCodeBuilder.append(this.nonce);
        boolean isSetUseManualApproval = this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID];
        hashCodeBuilder.append(isSetUseManualApproval);
        if (isSetUseManualApproval) {
            hashCodeBuilder.append(this.useManualApproval);
        }
        return hashCodeBuilder.toHashCode();
    }

    public boolean isSetLevels() {
        return this.levels != null;
    }

    public boolean isSetNonce() {
        return this.__isset_vector[__NONCE_ISSET_ID];
    }

    public boolean isSetUseManualApproval() {
        return this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID];
    }

    public boolean isUseManualApproval() {
        return this.useManualApproval;
    }

    /**
     * Creates the map on first use, so a null levels becomes a one-entry HashMap; a repeated key
     * replaces the earlier value.
     */
    public void putToLevels(String key, String value) {
        if (this.levels == null) {
            this.levels = new HashMap<>();
        }
        this.levels.put(key, value);
    }

    /**
     * Fields with an unknown id or a mismatched type are skipped; after STOP, validate runs before
     * the method returns.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                validate();
                return;
            }
            // The key and value types in the map header are not checked, and
            // strings are read for both.
            if (field.id == 1 && field.type == TType.MAP) {
                TMap map = tProtocol.readMapBegin();
                // The initial capacity is twice the entry count, for example 8 for a 4-entry map.
                // Duplicate keys in the stream collapse into one entry that keeps the last value.
                this.levels = new HashMap<>(map.size * 2);
                for (int i = 0; i < map.size; i++) {
                    String key = tProtocol.readString();
                    String value = tProtocol.readString();
                    this.levels.put(key, value);
                }
                tProtocol.readMapEnd();
            } else if (field.id == 2 && field.type == TType.I64) {
                this.nonce = tProtocol.readI64();
                this.__isset_vector[__NONCE_ISSET_ID] = true;
            } else if (field.id == 3 && field.type == TType.BOOL) {
                this.useManualApproval = tProtocol.readBool();
                this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID] = true;
            } else {
                TProtocolUtil.skip(tProtocol, field.type);
            }
            tProtocol.readFieldEnd();
        }
    }

    public void setLevels(Map<String, String> map) {
        this.levels = map;
    }

    /**
     * Passing true changes nothing: levels counts as set only when it is non-null, so it must be
     * given a map to become set.
     */
    public void setLevelsIsSet(boolean value) {
        if (!value) {
            this.levels = null;
        }
    }

    /**
     * Setting a value also raises its flag, while unsetNonce or setNonceIsSet(false) lowers the
     * flag and leaves the stored value in place.
     */
    public void setNonce(long nonce) {
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    public void setNonceIsSet(boolean value) {
        this.__isset_vector[__NONCE_ISSET_ID] = value;
    }

    public void setUseManualApproval(boolean useManualApproval) {
        this.useManualApproval = useManualApproval;
        setUseManualApprovalIsSet(true);
    }

    public void setUseManualApprovalIsSet(boolean value) {
        this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID] = value;
    }

    /**
     * nonce is printed whether it is set or not, and useManualApproval only when its flag is up.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("AuthParameters(").append("levels:");
        if (this.levels == null) {
            buffer.append("null");
        } else {
            buffer.append(this.levels);
        }
        buffer.append(", ");
        buffer.append("nonce:");
        buffer.append(this.nonce);
        if (this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID]) {
            buffer.append(", ");
            buffer.append("useManualApproval:");
            buffer.append(this.useManualApproval);
        }
        buffer.append(")");
        return buffer.toString();
    }

    public void unsetLevels() {
        this.levels = null;
    }

    public void unsetNonce() {
        this.__isset_vector[__NONCE_ISSET_ID] = false;
    }

    public void unsetUseManualApproval() {
        this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID] = false;
    }

    public void validate() {
    }

    /**
     * levels is written only when non-null and useManualApproval only when flagged, but nonce is
     * always written, so a reader of this output sees nonce as set even if it was unset here.
     */
    public void write(TProtocol tProtocol) throws TException {
        validate();
        tProtocol.writeStructBegin(new TStruct("AuthParameters"));
        if (this.levels != null) {
            tProtocol.writeFieldBegin(LEVELS_FIELD_DESC);
            // Both the key type and the value type are declared as STRING in the map header.
            tProtocol.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.levels.size()));
            for (Map.Entry<String, String> entry : this.levels.entrySet()) {
                tProtocol.writeString(entry.getKey());
                tProtocol.writeString(entry.getValue());
            }
            tProtocol.writeMapEnd();
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldBegin(NONCE_FIELD_DESC);
        tProtocol.writeI64(this.nonce);
        tProtocol.writeFieldEnd();
        if (this.__isset_vector[__USEMANUALAPPROVAL_ISSET_ID]) {
            tProtocol.writeFieldBegin(USE_MANUAL_APPROVAL_FIELD_DESC);
            tProtocol.writeBool(this.useManualApproval);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
