// Stand-in for Connect SDK's LaunchSession (no registry serves Connect SDK).
package com.connectsdk.service.sessions;

public class LaunchSession {
    private final String appId;

    public LaunchSession(String appId) {
        this.appId = appId;
    }

    public String getAppId() { return appId; }
}
