// Stand-in for Connect SDK's RokuService (no registry serves Connect SDK): keypresses, channel
// launch/install and the channel list, sent to the Roku over ECP (HTTP).
package com.connectsdk.service;

import android.util.Log;
import com.connectsdk.core.Ecp;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends each ECP call from an Ecp.background task and passes launch and app-list results to their
 * listener inside Ecp.onMain; unlike Connect SDK, whose getAppList hands back AppInfo objects,
 * this stub gives bare channel id strings.
 */
public class RokuService implements Launcher {
    private static final String TAG = "RokuService";
    private final String host;
    private final int port;

    public RokuService(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void sendSelect() { post("/keypress/Select"); }

    public void sendHome() { post("/keypress/Home"); }

    public void sendInstantReplay() { post("/keypress/InstantReplay"); }

    public void installApp(String appId) { post("/install/" + appId); }

    public void launchApp(String appId, String params, Launcher.AppLaunchListener listener) {
        String path = "/launch/" + appId + (params == null || params.isEmpty() ? "" : "?" + params);
        Ecp.background(() -> {
            try {
                Ecp.request("POST", host, port, path);
                Ecp.onMain(() -> listener.onSuccess(new LaunchSession(appId)));
            } catch (ServiceCommandError e) {
                Ecp.onMain(() -> listener.onError(e));
            }
        });
    }

    public void getAppList(ResponseListener<List<String>> listener) {
        Ecp.background(() -> {
            try {
                Matcher m = Pattern.compile("<app[^>]*\\bid=\"([^\"]*)\"")
                        .matcher(Ecp.request("GET", host, port, "/query/apps"));
                List<String> ids = new ArrayList<>();
                while (m.find()) ids.add(m.group(1));
                Ecp.onMain(() -> listener.onSuccess(ids));
            } catch (ServiceCommandError e) {
                Ecp.onMain(() -> listener.onError(e));
            }
        });
    }

    private void post(String path) {
        Ecp.background(() -> {
            try {
                Ecp.request("POST", host, port, path);
            } catch (ServiceCommandError e) {
                Log.w(TAG, e.getMessage());
            }
        });
    }
}
