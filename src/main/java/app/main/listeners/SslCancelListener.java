/*
 * Dialog button handler that answers a WebView SSL error by calling cancel() on the
 * SslErrorHandler it was given. This stops the load of the page whose certificate failed.
 */
package app.main.listeners;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import de.zallarex.screen.mirroring.app.roku.TvActivity.SslErrorHost;

public class SslCancelListener implements DialogInterface.OnClickListener {

    private final SslErrorHandler handler;

    public SslCancelListener(final SslErrorHost host, final SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        handler.cancel();
    }
}
