// Stands in for the WhisperLink SDK's DNS-SD TXT record parser (keys n, u, t, a, v as written by
// AndroidWifiP2pExplorer.createServiceInfo).
package com.amazon.whisperlink.core.android.explorers.util;

import com.amazon.whisperlink.core.android.explorers.AndroidMdnsRecord;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public final class AndroidMdnsUtil {
    private AndroidMdnsUtil() {
    }

    /** The device the record comes from, reachable over channel by route; null without a uuid. */
    public static Device populateDevice(Map<String, String> txt, String channel, Route route, AndroidMdnsRecord record) {
        if (StringUtil.isEmpty(txt.get("u"))) {
            return null;
        }
        Device device = new Device();
        device.uuid = txt.get("u");
        device.friendlyName = txt.get("n");
        try {
            device.deviceType = Integer.parseInt(txt.get("t"));
        } catch (NumberFormatException e) {
            return null;
        }
        device.routes = new HashMap<>();
        device.routes.put(channel, route);
        return device;
    }

    /** The service the record announces; null when its access level or version is not a number. */
    public static Description populateService(Map<String, String> txt, AndroidMdnsRecord record) {
        Description description = new Description();
        description.sid = record.sid;
        try {
            description.accessLevel = Integer.parseInt(txt.get("a"));
            description.version = Short.parseShort(txt.get("v"));
        } catch (NumberFormatException e) {
            return null;
        }
        return description;
    }
}
