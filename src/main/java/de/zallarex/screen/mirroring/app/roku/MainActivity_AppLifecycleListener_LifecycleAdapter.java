/*
 * Routes lifecycle events to MainActivity.AppLifecycleListener: ON_STOP calls onMoveToBackground
 * and ON_START calls onMoveToForeground. Every other event, and every onAny pass, does nothing.
 * When a MethodCallsLogger is given, each call goes ahead only if the logger approves it, which
 * keeps one method from running twice for the same event.
 */
package de.zallarex.screen.mirroring.app.roku;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainActivity_AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    public final MainActivity.AppLifecycleListener listener;

    public MainActivity_AppLifecycleListener_LifecycleAdapter(MainActivity.AppLifecycleListener appLifecycleListener) {
        this.listener = appLifecycleListener;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_STOP) {
                if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                    this.listener.onMoveToBackground();
                }

            } else if (event == Lifecycle.Event.ON_START && (!hasLogger || logger.approveCall("onMoveToForeground", 1))) {
                this.listener.onMoveToForeground();
            }
        }
    }
}
