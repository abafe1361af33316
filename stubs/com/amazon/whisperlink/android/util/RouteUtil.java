// Stands in for the WhisperLink SDK's route helpers.
package com.amazon.whisperlink.android.util;

import com.amazon.whisperlink.service.Route;

public final class RouteUtil {
    private RouteUtil() {
    }

    public static Route createRouteWithMacAddr(String macAddr) {
        Route route = new Route();
        route.hardwareAddr = macAddr;
        return route;
    }
}
