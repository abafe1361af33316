/*
 * Keeps the screen on and shows one fixed start page in a full-screen WebView. On each onResume it
 * reapplies the settings and cookies, installs a fresh client, and reloads the start page with the
 * view hidden. The client shows the view once a page finishes loading. When a main-frame load of
 * another address fails, it loads the start page instead. On TLS certificate errors it asks the
 * user through a dialog how to go on. Back press moves the task to the background instead of
 * closing the activity.
 */
package de.zallarex.screen.mirroring.app.roku;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.zallarex.screen.mirroring.app.roku.pro.R;

import app.main.listeners.SslCancelListener;
import app.main.listeners.SslProceedListener;

import java.util.Calendar;
import java.util.Date;

public class TvActivity extends Activity {

    // Debug tag, for logging
    public static final String TAG = TvActivity.class.getName();

    /**
     * Assigned in onCreate and used in onResume, which the Android lifecycle always runs after
     * onCreate.
     */
    public WebView webView;

    /**
     * Needed because inside the anonymous client "this" is the client, not the activity, so the
     * dialog builder takes its Context from here.
     */
    public Context activityContext;

    // the WebViewClient that hosts the SSL error dialog's buttons
    public static class SslErrorHost extends WebViewClient {
    }
	
    /**
     * moveTaskToBack(true) sends the whole task back even if this is not its root activity. The
     * activity and its loaded page stay alive.
     */
    @Override
    public void onBackPressed() {
       // do not do anything - just moving the app to background
       moveTaskToBack(true);
    }
	
    // Initialisation of the activity (called once).
    // If the state was saved, that state is passed to this method so that previous values can be restored.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize context
        activityContext = this;

        // Set content view
        setContentView(R.layout.activity_tv);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get Web-View
        webView = findViewById(R.id.webView);

    }
    
    /*
     * The activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("TVActivityDestroy", "This Activity was destroyed");
    }
    
    /*
     * Another activity is taking focus (this activity is about to be "paused").
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i("TVActivityPause", "This Activity was paused");
    }
    
    /*
     * The activity has become visible (it is now "resumed").
     */
    @Override
    public void onResume() {

        // Start page
        final String WEBSITE_ADDRESS = "http://mirroring.example";


        // Settings, cookies and the client are applied again on every resume, not once, so the
        // page is also reloaded each time the activity comes back to the foreground.
        super.onResume();
        Log.i("TVActivityResume", "This Activity was resumed");

        // enable javascript
        WebSettings browserSettings = webView.getSettings();

        // JavaScript must be on for the javascript: URL that onPageFinished loads to run.
        browserSettings.setJavaScriptEnabled(true);
        browserSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        browserSettings.setSupportMultipleWindows(false);
        browserSettings.setAllowFileAccess(false);
        browserSettings.setDomStorageEnabled(true);
        browserSettings.setDatabaseEnabled(false);
        browserSettings.setSaveFormData(false);
        browserSettings.setSavePassword(false);
        browserSettings.setBuiltInZoomControls(true);
        browserSettings.setLoadWithOverviewMode(true);
        browserSettings.setUseWideViewPort(true);

        browserSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Enable cookies
        try {
            // Cookie setup runs inside a try block, so an exception in it is swallowed and the
            // remaining settings below are still applied.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            CookieManager.setAcceptFileSchemeCookies(true);

            // Third-party cookie acceptance is set per WebView, so it has to name this webView
            // instance.
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            cookieManager.setAcceptCookie(true);
            cookieManager.removeExpiredCookie();
        } catch (Exception e) {

        }

        // Allow Mixed content for HTML 5
        browserSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        browserSettings.setAppCacheEnabled(true);
        browserSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        browserSettings.setMediaPlaybackRequiresUserGesture(false);

        // No access from file URLs
        browserSettings.setAllowUniversalAccessFromFileURLs(false);
        browserSettings.setAllowFileAccessFromFileURLs(false);

        browserSettings.setDisplayZoomControls(false);
        browserSettings.setAllowContentAccess(true);

        // Each resume replaces the previous client with a new anonymous one. The local
        // WEBSITE_ADDRESS is captured so that both error callbacks compare against the same start
        // address.
        webView.setWebViewClient(new SslErrorHost() {

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished load, the start page included. The script scrolls the
                // element with id 'welcome' into view and then 20 pixels further. If the page has
                // no such element, the script fails inside the page, but the view below is still
                // made visible.
                super.onPageFinished(view, url);

                // Scroll to welcome element
                webView.loadUrl("javascript:document.getElementById('welcome').scrollIntoView();window.scrollBy(0, 20);");


                // Show the web view
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This callback also fires for failed images and scripts, hence the isForMainFrame
                // test. Because the check is a prefix match, any URL that begins with the start
                // address, deeper paths included, counts as the start page.
                super.onReceivedError(view, request, error);
                // A failed image or script leaves the page as it is. The start page itself is not
                // loaded again at once, as it would fail again; onResume loads it anew.
                if (request.isForMainFrame() && !request.getUrl().toString().startsWith(WEBSITE_ADDRESS)) {
                    webView.setVisibility(View.GONE);
                    webView.loadUrl(WEBSITE_ADDRESS);
                }
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // The switch turns the primary error into a message. A code not listed there
                // leaves alertMessage empty, so the dialog then shows only the warning and the
                // question.
                int errorPrimary = error.getPrimaryError();

                Log.d(TAG, "onReceivedSslError");

                String alertTitle = getResources().getString(R.string.sslErrorTitle);
                String alertMessage = "";
                String alertAdress = error.getUrl();
                String alertWebsiteWarnging = getResources().getString(R.string.sslWebsiteWarning);
                String alertLastMessage = getResources().getString(R.string.sslProceedQuestion);

                // Handle error primary by type
                switch (errorPrimary) {
                    case SslError.SSL_NOTYETVALID:
                        // Get time
                        Date validDateBefore = error.getCertificate().getValidNotBeforeDate();
                        // The format string gets the failing URL and then the date text, so the
                        // resource needs two placeholders in that order.
                        alertMessage = String.format(getResources().getString(R.string.sslNotYetValidMessage), alertAdress, validDateBefore.toString());
                        break;
                    case SslError.SSL_EXPIRED:
                        // Get time
                        Date validDateExpired = error.getCertificate().getValidNotAfterDate();
                        alertMessage = String.format(getResources().getString(R.string.sslExpiredMessage), alertAdress, validDateExpired.toString());
                        break;
                    case SslError.SSL_IDMISMATCH:
                        // The certificate's common name is shown so the user can compare it with
                        // the address.
                        String issuedToName = error.getCertificate().getIssuedTo().getCName();
                        alertMessage = String.format(getResources().getString(R.string.sslIdMismatchMessage), alertAdress, issuedToName);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        alertMessage = String.format(getResources().getString(R.string.sslUntrustedMessage), alertAdress);
                        break;
                    // This code does not say which validity bound failed, so the current time is
                    // compared with notAfter. A time past it reuses the expired message; otherwise
                    // the not-yet-valid message is used.
                    case SslError.SSL_DATE_INVALID:
                        // Get current date
                        Date currentDate = Calendar.getInstance().getTime();
                        // If Certificate is already expired
                        if (currentDate.after(error.getCertificate().getValidNotAfterDate())) {
                            // Get time
                            Date dateExpired = error.getCertificate().getValidNotAfterDate();
                            alertMessage = String.format(getResources().getString(R.string.sslExpiredMessage), alertAdress, dateExpired.toString());
                        } else {
                            // Get time
                            Date dateYet = error.getCertificate().getValidNotBeforeDate();
                            alertMessage = String.format(getResources().getString(R.string.sslNotYetValidMessage), alertAdress, dateYet.toString());
                        }

                        break;
                    case SslError.SSL_INVALID:
                        alertMessage = String.format(getResources().getString(R.string.sslInvalidMessage), alertAdress);
                        break;
                }

                // show() throws BadTokenException when the activity's window can no longer host a
                // dialog. In that case the error is only logged.
                try {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityContext);
                    alertDialogBuilder.setMessage(alertMessage + " " + alertWebsiteWarnging + "\n\n" + alertLastMessage)
                            .setTitle(alertTitle).setPositiveButton(android.R.string.ok, new SslProceedListener(this, handler))
                            .setNegativeButton(android.R.string.cancel, new SslCancelListener(this, handler));

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // Without cancel on back or on an outside touch, the dialog closes only
                    // through one of its two buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e(TAG, "Fail to display Dialog (BadTokenException)");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // On platforms where the request-based overload's default implementation forwards
                // main-frame errors to this one, the super call there brings those errors here as
                // well.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: Code " + errorCode + " descr: " + description + " failingUrl: " + failingUrl);
                // The view is hidden even when the failing URL is the start page. It then stays
                // hidden until a later load finishes, such as the reload on the next resume.
                webView.setVisibility(View.GONE);
                if (!failingUrl.startsWith(WEBSITE_ADDRESS)) {
                    webView.loadUrl(WEBSITE_ADDRESS);
                }
            }

        });
        // hide webView until the page has loaded
        webView.setVisibility(View.GONE);
        // load webpage
        webView.loadUrl(WEBSITE_ADDRESS);

    }


    
    /*
     * The activity is no longer visible (it is now "stopped")
     */
    @Override
    public void onStop() {
        // Only logs; nothing here pauses or clears the WebView.
        super.onStop();
        Log.i("TVActivityStop", "This Activity was stopped");
    }

}
