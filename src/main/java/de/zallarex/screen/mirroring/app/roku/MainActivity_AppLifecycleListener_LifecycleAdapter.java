package de.zallarex.screen.mirroring.app.roku;

import b.o.d_2;
import b.o.e_2;
import b.o.i_2;
import b.o.m;

public class MainActivity_AppLifecycleListener_LifecycleAdapter implements d_2 {
    public final MainActivity.AppLifecycleListener listener;

    public MainActivity_AppLifecycleListener_LifecycleAdapter(MainActivity.AppLifecycleListener apppLifecycleListener) {
        this.listener = apppLifecycleListener;
    }

    @Override
    public void a(i_2 owner, e_2.a_2 event, boolean onAny, m logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == e_2.a_2.ON_STOP) {
                if (!hasLogger || logger.a("onMoveToBackground", 1)) {
                    this.listener.onMoveToBackground();
                }

            } else if (event == e_2.a_2.ON_START && (!hasLogger || logger.a("onMoveToForeground", 1))) {
                this.listener.onMoveToForeground();
            }
        }
    }
}
