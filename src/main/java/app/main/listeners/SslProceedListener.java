/*
 * Dialog button handler that answers a WebView SSL error by calling proceed() on the
 * SslErrorHandler it was given. This lets the page load go on despite the certificate error.
 */
package app.main.listeners;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import de.zallarex.screen.mirroring.app.roku.TvActivity.SslErrorHost;

public class SslProceedListener implements DialogInterface.OnClickListener {

    private final SslErrorHandler handler;

    public SslProceedListener(final SslErrorHost host, final SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        handler.proceed();
    }
}
