// Stands in for the WhisperLink SDK's device helpers, reading the local device from the platform.
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Device;

public final class WhisperLinkUtil {
    private WhisperLinkUtil() {
    }

    /** The local device; with copy, a copy the caller may change. */
    public static Device getLocalDevice(boolean copy) {
        Device local = PlatformCoreManager.getPlatform().localDevice;
        return copy && local != null ? new Device(local) : local;
    }

    public static boolean isLocalDevice(Device device) {
        Device local = getLocalDevice(false);
        return device != null && local != null && local.uuid != null && local.uuid.equals(device.uuid);
    }

    public static String printDeviceUuid(Device device) {
        return device == null ? "null" : device.uuid;
    }
}
