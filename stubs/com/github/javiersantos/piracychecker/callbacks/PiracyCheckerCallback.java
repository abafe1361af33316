// Stand-in for PiracyChecker's callback: a(error, app) = not allowed, b() = allowed.
package com.github.javiersantos.piracychecker.callbacks;

import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;

public abstract class PiracyCheckerCallback {

    public abstract void a(PiracyCheckerError error, PirateApp pirateApp);

    public abstract void b();
}
