/*
 * Defines nine fixed result codes for an authorization attempt, each wrapping an integer from 0 to
 * 8. Thrift writes the integer on the wire through getValue, and findByValue or findByName maps a
 * received number or exact name back to the shared constant.
 */
package com.amazon.whisperlink.service;

import java.io.Serializable;

import org.apache.thrift.TEnum;

/**
 * Status code of an authorization session.
 */
public class AuthResultCode implements TEnum, Serializable {
    public static final AuthResultCode SUCCESS = new AuthResultCode(0);
    public static final AuthResultCode USER_REJECTED = new AuthResultCode(1);
    public static final AuthResultCode REQUEST_TIMEOUT = new AuthResultCode(2);
    public static final AuthResultCode NOT_AUTHORIZED = new AuthResultCode(3);
    public static final AuthResultCode NO_AUTHORIZATION_RECORD = new AuthResultCode(4);
    public static final AuthResultCode INVALID_AUTHORIZATION_RECORD = new AuthResultCode(5);
    public static final AuthResultCode INVALID_NONCE = new AuthResultCode(6);
    public static final AuthResultCode UNKNOWN_FAILURE = new AuthResultCode(7);
    public static final AuthResultCode UNKNOWN_DEVICE = new AuthResultCode(8);
    /**
     * Wire value returned by getValue; findByValue recognizes only 0 through 8.
     */
    public final int value;

    /**
     * equals is not overridden, so an instance built here is not equal to the constant with the
     * same value.
     */
    public AuthResultCode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Find the enum type by its integer value.
     * @return null if the value is not found.
     */
    public static AuthResultCode findByValue(int value) {
        // Example: 4 gives NO_AUTHORIZATION_RECORD, while 9 or -1 reaches default and yields null,
        // so callers must check before use.
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return USER_REJECTED;
            case 2:
                return REQUEST_TIMEOUT;
            case 3:
                return NOT_AUTHORIZED;
            case 4:
                return NO_AUTHORIZATION_RECORD;
            case 5:
                return INVALID_AUTHORIZATION_RECORD;
            case 6:
                return INVALID_NONCE;
            case 7:
                return UNKNOWN_FAILURE;
            case 8:
                return UNKNOWN_DEVICE;
            default:
                return null;
        }
    }

    /**
     * Matching is exact and case-sensitive: "UNKNOWN_DEVICE" returns the constant, but
     * "unknown_device" or a null name returns null. The literal goes first, so a null name does
     * not throw.
     */
    public static AuthResultCode findByName(String name) {
        if("SUCCESS".equals(name)){
            return SUCCESS;
        } else if("USER_REJECTED".equals(name)){
            return USER_REJECTED;
        } else if("REQUEST_TIMEOUT".equals(name)){
            return REQUEST_TIMEOUT;
        } else if("NOT_AUTHORIZED".equals(name)){
            return NOT_AUTHORIZED;
        } else if("NO_AUTHORIZATION_RECORD".equals(name)){
            return NO_AUTHORIZATION_RECORD;
        } else if("INVALID_AUTHORIZATION_RECORD".equals(name)){
            return INVALID_AUTHORIZATION_RECORD;
        } else if("INVALID_NONCE".equals(name)){
            return INVALID_NONCE;
        } else if("UNKNOWN_FAILURE".equals(name)){
            return UNKNOWN_FAILURE;
        } else if("UNKNOWN_DEVICE".equals(name)){
            return UNKNOWN_DEVICE;
        }
        return null;
    }
}
