// Stands in for the WhisperLink SDK's platform feature holding the Android application context.
package com.amazon.whisperlink.port.android.feature;

import android.content.Context;

public class AndroidApplicationContext {
    private final Context context;

    public AndroidApplicationContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getAndroidContext() {
        return context;
    }
}
