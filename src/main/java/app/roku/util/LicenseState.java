/*
 * Static license state: LicenseCheckCallback puts appVersion into its message and uses
 * dialogShowing to allow only one dialog at a time.
 */
package app.roku.util;

import com.github.javiersantos.piracychecker.PiracyChecker;

public class LicenseState {

    public static PiracyChecker piracyChecker = null;
    public static String appVersion;
    public static boolean dialogShowing = false;
}
