// Stands in for the WhisperLink SDK's core platform: external channels, registrar and local device.
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.internal.RegistrarService;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps channels, registrar and local device in public fields; getPlatform casts the shared
 * platform.
 */
public class PlatformCoreManager extends PlatformManager {
    public final Map<String, Object> externalChannels = new HashMap<>();
    public RegistrarService registrar;
    public Device localDevice;

    public static PlatformCoreManager getPlatform() {
        return (PlatformCoreManager) platform;
    }

    public Object getExternalChannel(String channelId) {
        return externalChannels.get(channelId);
    }

    public RegistrarService getRegistrar() {
        return registrar;
    }
}
