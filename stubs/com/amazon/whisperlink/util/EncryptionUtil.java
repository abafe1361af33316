// Stands in for the WhisperLink SDK's crypto helpers: a shared secure random and Base64 via Android.
package com.amazon.whisperlink.util;

import android.util.Base64;

import java.security.SecureRandom;

public final class EncryptionUtil {
    public static final SecureRandom randomGenerator = new SecureRandom();

    private EncryptionUtil() {
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
