/*
 * Builds a support menu: a cancelable dialog with FAQ, tutorial and contact buttons. FAQ opens a
 * web page whose query carries fixed e and s values, the app version and the device country.
 * Tutorial tries the video app and then the browser. Contact opens a second dialog offering email
 * feedback or a web chat page built with the same query. When an activity start fails, a "no
 * browser installed" alert appears, and a BadTokenException from any show() is only logged.
 * Dialogs and activity starts all go through MainActivity.appContext.
 */
package app.main.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.common.QueryBuilder;
import app.roku.util.AppStatus;
import de.zallarex.screen.mirroring.app.roku.MainActivity;
import de.zallarex.screen.mirroring.app.roku.pro.R;

import java.util.Locale;

public class SupportDialogClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public SupportDialogClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {

        try {
            // Built on MainActivity.appContext, the running MainActivity. If the window cannot host
            // a dialog, show() throws BadTokenException, which is caught and logged at the end so
            // the click never crashes.
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);

            // Back closes the menu; the cancel listener set further down does nothing, so
            // cancelling has no other effect.
            builder.setCancelable(true);
            builder.setTitle(MainActivity.appContext.getString(R.string.support_title));
            builder.setMessage(MainActivity.appContext.getString(R.string.support_msg));
            // The button listener runs after the menu has already been dismissed by the button
            // press, so any fallback alert appears on its own.
            builder.setPositiveButton(MainActivity.appContext.getString(R.string.support_btn_faq), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The query starts with the fixed e and s values and the v key. The version
                    // and "&r=" are appended next, and appendAndBuild then receives the country
                    // and "&m=1".
                    final StringBuilder utmBuilder = QueryBuilder.newBuilder("e=roku-android&s=google&v=");
                    // AppStatus.appContext is assigned before AppStatus.instance is used here; keep
                    // that order.
                    AppStatus.appContext = MainActivity.appContext;
                    final StringBuilder versionBuilder = utmBuilder.append(AppStatus.instance.getAppVersion()).append("&r=");

                    // getCountry() returns an empty string when the locale has no region, so "US" is
                    // used and the r parameter is never empty.
                    final String deviceCountry = Locale.getDefault().getCountry();
                    final String query = QueryBuilder.appendAndBuild(versionBuilder, TextUtils.isEmpty(deviceCountry) ? "US" : deviceCountry, "&m=1");

                    final String httpSupportUrl = "http://vendor.example/faq/faq.html?" + query;

                    // ACTION_VIEW with an http URI is resolved by whatever browser the device has.
                    final Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpSupportUrl));
                    try {
                        // Throws ActivityNotFoundException when nothing can open the URL; the
                        // catch then shows a cancelable "no browser installed" alert.
                        MainActivity.appContext.startActivity(httpIntent);
                    } catch (final ActivityNotFoundException exception) {

                        try {
                            // The fallback alert has its own try, so a BadTokenException here is
                            // logged rather than escaping the button handler.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);

                            builder
                                    .setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                                    .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                                    .setCancelable(true)
                                    .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // do nothing
                                        }
                                    });

                            builder.create().show();
                        } catch (final WindowManager.BadTokenException badTokenException) {
                            Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                        }
                    }
                }
            });
            // Tutorial tries three targets in order: the vnd.youtube scheme for the YouTube app,
            // then the web watch page, then the no-browser alert. Each step runs only when the one
            // before threw ActivityNotFoundException.
            builder.setNegativeButton(MainActivity.appContext.getString(R.string.support_btn_tutorial), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    final String videoId = "r2xSISSiGRE";
                    final Intent videoYoutubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                    final Intent videoHttpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId));
                    try {
                        // Any exception other than ActivityNotFoundException is not caught here
                        // and leaves the handler.
                        MainActivity.appContext.startActivity(videoYoutubeIntent);
                    } catch (final ActivityNotFoundException exception) {
                        try {
                            MainActivity.appContext.startActivity(videoHttpIntent);
                        } catch (final ActivityNotFoundException exception2) {

                            try {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);

                                builder
                                        .setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                                        .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                                        .setCancelable(true)
                                        .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                // do nothing
                                            }
                                        });

                                builder.create().show();
                            } catch (final WindowManager.BadTokenException badTokenException) {
                                Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                            }
                        }
                    }
                }
            });
            // Contact does not act directly; it builds and shows a nested dialog inside its own
            // try, so a failure there is logged independently of the outer menu.
            builder.setNeutralButton(MainActivity.appContext.getString(R.string.support_btn_contact), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
                        // Cancelable like the menu; Back closes it without reopening the menu,
                        // which its own button click already dismissed.
                        builder.setCancelable(true);
                        builder.setTitle(MainActivity.appContext.getString(R.string.support_support_title));
                        builder.setMessage(MainActivity.appContext.getString(R.string.support_support_msg));
                        builder.setPositiveButton(MainActivity.appContext.getString(R.string.support_btn_email), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Delegates to sendFeedbackMail with null, the same call
                                // EmailSupportListener makes.
                                MainActivity.sendFeedbackMail(activity, null);
                            }
                        });
                        builder.setNegativeButton(MainActivity.appContext.getString(R.string.support_btn_chat), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Chat rebuilds the query the same way as the FAQ button. It also
                                // assigns AppStatus.appContext before reading AppStatus.instance,
                                // and only the target page differs.
                                final StringBuilder utmBuilder = QueryBuilder.newBuilder("e=roku-android&s=google&v=");
                                AppStatus.appContext = MainActivity.appContext;
                                final StringBuilder versionBuilder = utmBuilder.append(AppStatus.instance.getAppVersion()).append("&r=");

                                final String deviceCountry = Locale.getDefault().getCountry();
                                // An empty locale region falls back to "US" here too, so the chat
                                // link always carries an r value.
                                final String query = QueryBuilder.appendAndBuild(versionBuilder, TextUtils.isEmpty(deviceCountry) ? "US" : deviceCountry, "&m=1");

                                final String httpSupportUrl = "https://vendor.example/faq/chat.html?" + query;

                                final Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpSupportUrl));
                                try {
                                    // On ActivityNotFoundException the same no-browser alert as
                                    // the FAQ path is shown.
                                    MainActivity.appContext.startActivity(httpIntent);
                                } catch (final ActivityNotFoundException exception) {
                                    try {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);

                                        builder
                                                .setTitle(activity.getResources().getString(R.string.no_browser_installed_title))
                                                .setMessage(activity.getResources().getString(R.string.no_browser_installed_msg))
                                                .setCancelable(true)
                                                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        // do nothing
                                                    }
                                                });

                                        builder.create().show();
                                    } catch (final WindowManager.BadTokenException badTokenException) {
                                        Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                                    }
                                }
                            }
                        });
                        // The cancel listener is empty, so Back only dismisses the contact dialog.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // do nothing
                            }
                        });

                        builder.create().show();
                    } catch (final WindowManager.BadTokenException exception) {
                        Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // do nothing
                }
            });
            // The menu is shown last, after all three buttons and the cancel listener are in
            // place.
            builder.create().show();
        } catch (final WindowManager.BadTokenException exception) {
            Log.e(MainActivity.TAG, "Fail to display Dialog (BadTokenException)");
        }
    }
}
