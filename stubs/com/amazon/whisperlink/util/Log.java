// Stands in for the WhisperLink SDK's logger; hands each message on to android.util.Log.
package com.amazon.whisperlink.util;

public final class Log {
    private Log() {
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void warning(String tag, String msg, Throwable t) {
        android.util.Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
