// Stand-in for Connect SDK's internals (no registry serves Connect SDK): the plain HTTP calls of Roku's
// External Control Protocol (ECP), the shared background threads and delivery on the main thread.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;
import com.connectsdk.service.command.ServiceCommandError;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Ecp {
    public static final int DEFAULT_PORT = 8060;

    // One daemon thread: calls reach the Roku in the order they were made.
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "connectsdk-ecp");
        t.setDaemon(true);
        return t;
    });

    private Ecp() {}

    public static void background(Runnable work) {
        BACKGROUND.execute(work);
    }

    public static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Sends GET or POST (empty body) to http://host:port/path; returns the body of a 2xx answer. */
    public static String request(String method, String host, int port, String path) throws ServiceCommandError {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + host + ":" + port + path).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod(method);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(0);
                conn.getOutputStream().close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new ServiceCommandError(code, method + " " + path + ": " + code + " " + conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new ServiceCommandError(0, method + " " + path + ": " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Text of the first <name>...</name> in a small XML answer, or null. */
    public static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }
}
