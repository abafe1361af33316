/*
 * Holds an authentication token of three fields: a hashed secret string, a 64-bit nonce and
 * optional verified data. It reads and writes the token as a Thrift struct with field ids 1, 2 and
 * 3. Each string counts as present when it is non-null. The primitive nonce cannot be null, so its
 * presence is tracked in __isset_vector, which the constructors, setters, read and clear keep in
 * step with the value. equals, hashCode and compareTo all treat a missing string as different from
 * any present one.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class AuthToken implements Comparable, Serializable {
    /**
     * Index of the nonce's flag in __isset_vector. It is the only slot, so the array has length 1.
     */
    public static final int __NONCE_ISSET_ID = 0;
    public static final TField HASHED_SECRET_FIELD_DESC = new TField("hashedSecret", TType.STRING, (short) 1);
    public static final TField NONCE_FIELD_DESC = new TField("nonce", TType.I64, (short) 2);
    public static final TField VERIFIED_DATA_FIELD_DESC = new TField("verifiedData", TType.STRING, (short) 3);
    public String hashedSecret;
    public long nonce;
    public String verifiedData;
    public boolean[] __isset_vector;

    /**
     * Starts with the nonce unset and both strings null.
     */
    public AuthToken() {
        this.__isset_vector = new boolean[1];
    }

    /**
     * Marks the nonce as set even when it is 0, so isSetNonce returns true.
     */
    public AuthToken(String hashedSecret, long nonce) {
        this();
        this.hashedSecret = hashedSecret;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Copies the flag array instead of sharing it, so a later set or unset on either copy leaves
     * the other alone. The strings are shared, which is harmless because Java strings are
     * immutable.
     */
    public AuthToken(AuthToken other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetHashedSecret()) {
            this.hashedSecret = other.hashedSecret;
        }
        this.nonce = other.nonce;
        if (other.isSetVerifiedData()) {
            this.verifiedData = other.verifiedData;
        }
    }

    public AuthToken deepCopy() {
        return new AuthToken(this);
    }

    /**
     * Resets the nonce flag and the value together, so a cleared token matches a freshly built
     * one.
     */
    public void clear() {
        this.hashedSecret = null;
        setNonceIsSet(false);
        this.nonce = 0;
        this.verifiedData = null;
    }

    public String getHashedSecret() {
        return this.hashedSecret;
    }

    public void setHashedSecret(String hashedSecret) {
        this.hashedSecret = hashedSecret;
    }

    public void unsetHashedSecret() {
        this.hashedSecret = null;
    }

    public boolean isSetHashedSecret() {
        return this.hashedSecret != null;
    }

    /**
     * Passing true does nothing, because presence comes only from a non-null value.
     */
    public void setHashedSecretIsSet(boolean value) {
        if (!value) {
            this.hashedSecret = null;
        }
    }

    public long getNonce() {
        return this.nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Clears only the flag. nonce keeps its old number, and write still sends that number.
     */
    public void unsetNonce() {
        __isset_vector[__NONCE_ISSET_ID] = false;
    }

    public boolean isSetNonce() {
        return this.__isset_vector[__NONCE_ISSET_ID];
    }

    public void setNonceIsSet(boolean value) {
        this.__isset_vector[__NONCE_ISSET_ID] = value;
    }

    public String getVerifiedData() {
        return this.verifiedData;
    }

    public void setVerifiedData(String verifiedData) {
        this.verifiedData = verifiedData;
    }

    public void unsetVerifiedData() {
        this.verifiedData = null;
    }

    public boolean isSetVerifiedData() {
        return this.verifiedData != null;
    }

    public void setVerifiedDataIsSet(boolean value) {
        if (!value) {
            this.verifiedData = null;
        }
    }

    /**
     * Reads field by field until STOP, skipping unknown ids and ids with the wrong type. Only the
     * nonce branch raises a flag, since the strings show presence by being non-null. A field
     * absent from the stream keeps whatever this object held before.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.hashedSecret = iprot.readString();
                    break;
                case 2:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.nonce = iprot.readI64();
                    setNonceIsSet(true);
                    break;
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.verifiedData = iprot.readString();
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    /**
     * Null strings are left out. The nonce is written every time, regardless of its flag. Example:
     * new AuthToken("h", 0) with no verifiedData writes fields 1 and 2 only.
     */
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(new TStruct("AuthToken"));
        if (this.hashedSecret != null) {
            oprot.writeFieldBegin(HASHED_SECRET_FIELD_DESC);
            oprot.writeString(this.hashedSecret);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        if (this.verifiedData != null) {
            oprot.writeFieldBegin(VERIFIED_DATA_FIELD_DESC);
            oprot.writeString(this.verifiedData);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public int compareTo(Object otherObject) {
        // Compares field by field only against the exact AuthToken class. Any other class is
        // ordered by comparing class names.
        if (AuthToken.class.equals(otherObject.getClass())) {
            int lastComparison;
            AuthToken other = (AuthToken) otherObject;
            // For each field in id order, presence is compared first, with absent before present.
            // Values are compared only when both sides have the field. Example: a null
            // hashedSecret against "a" returns a negative number without looking further.
            lastComparison = TBaseHelper.compareTo(isSetHashedSecret(), other.isSetHashedSecret());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetHashedSecret()) {
                lastComparison = TBaseHelper.compareTo(this.hashedSecret, other.hashedSecret);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(this.__isset_vector[__NONCE_ISSET_ID], other.__isset_vector[__NONCE_ISSET_ID]);
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (this.__isset_vector[__NONCE_ISSET_ID]) {
                lastComparison = TBaseHelper.compareTo(this.nonce, other.nonce);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = TBaseHelper.compareTo(isSetVerifiedData(), other.isSetVerifiedData());
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetVerifiedData()) {
                lastComparison = TBaseHelper.compareTo(this.verifiedData, other.verifiedData);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        return AuthToken.class.getName().compareTo(otherObject.getClass().getName());
    }

    @Override
    public boolean equals(Object _that) {
        if (_that == null) {
            return false;
        }
        if (_that instanceof AuthToken) {
            return equals((AuthToken) _that);
        }
        return false;
    }

    /**
     * Each string must be absent on both sides, or present on both and equal. The nonce is
     * compared by value alone, ignoring its flag.
     */
    public boolean equals(AuthToken _that) {
        if (_that == null) {
            return false;
        }
        boolean this_present_hashedSecret = isSetHashedSecret();
        boolean that_present_hashedSecret = _that.isSetHashedSecret();
        if ((this_present_hashedSecret || that_present_hashedSecret) && (!this_present_hashedSecret || !that_present_hashedSecret || !this.hashedSecret.equals(_that.hashedSecret))) {
            return false;
        }
        if (this.nonce != _that.nonce) {
            return false;
        }
        boolean this_present_verifiedData = isSetVerifiedData();
        boolean that_present_verifiedData = _that.isSetVerifiedData();
        if ((this_present_verifiedData || that_present_verifiedData) && (!this_present_verifiedData || !that_present_verifiedData || !this.verifiedData.equals(_that.verifiedData))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_hashedSecret = isSetHashedSecret();
        builder.append(present_hashedSecret);
        if (present_hashedSecret) {
            builder.append(this.hashedSecret);
        }
        // The nonce is always counted as present, which matches equals ignoring the flag, so equal
        // tokens hash alike.
        builder.append(true);
        builder.append(this.nonce);
        boolean present_verifiedData = isSetVerifiedData();
        builder.append(present_verifiedData);
        if (present_verifiedData) {
            builder.append(this.verifiedData);
        }
        return builder.toHashCode();
    }

    public void validate() {
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("AuthToken(").append("hashedSecret:");
        if (this.hashedSecret == null) {
            sb.append("null");
        } else {
            sb.append(this.hashedSecret);
        }
        sb.append(", ");
        sb.append("nonce:");
        sb.append(this.nonce);
        // verifiedData appears only when present, while a null hashedSecret prints as "null".
        // Example: new AuthToken("h", 5) gives "AuthToken(hashedSecret:h, nonce:5)".
        if (isSetVerifiedData()) {
            sb.append(", ");
            sb.append("verifiedData:");
            if (this.verifiedData == null) {
                sb.append("null");
            } else {
                sb.append(this.verifiedData);
            }
        }
        sb.append(")");
        return sb.toString();
    }
}
