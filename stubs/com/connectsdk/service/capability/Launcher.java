// Stand-in for Connect SDK's Launcher capability (no registry serves Connect SDK).
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface Launcher {
    interface AppLaunchListener extends ResponseListener<Object> {}
}
