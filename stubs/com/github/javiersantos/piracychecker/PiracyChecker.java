// Stand-in for PiracyChecker (Google Play licence check). The licence server is not rebuilt:
// this stand-in always refuses, so the app's unlicensed path runs.
package com.github.javiersantos.piracychecker;

import android.content.Context;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

public class PiracyChecker {

    public final Context context;
    public PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    // asks the licence server, which refuses
    public void start() {
        if (callback != null) {
            callback.a(PiracyCheckerError.NOT_LICENSED, null);
        }
    }
}
