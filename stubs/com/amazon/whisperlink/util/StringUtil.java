// Stands in for the WhisperLink SDK's string helpers.
package com.amazon.whisperlink.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
