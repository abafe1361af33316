// Stands in for the WhisperLink SDK's PlatformManager: the process's platform and its features.
package com.amazon.whisperlink.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformManager {
    protected static PlatformManager platform;
    private final Map<Class<?>, Object> features = new HashMap<>();

    public static PlatformManager getPlatformManager() {
        return platform;
    }

    public static void setPlatform(PlatformManager manager) {
        platform = manager;
    }

    public <F> F getFeature(Class<F> type) {
        return type.cast(features.get(type));
    }

    public <F> void addFeature(Class<F> type, F feature) {
        features.put(type, feature);
    }
}
