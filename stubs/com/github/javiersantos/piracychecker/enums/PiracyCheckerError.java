// Stand-in for PiracyChecker's error enum; b is the error's description.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    NOT_LICENSED("This user is not using a licensed application from Google Play.");

    public final String b;

    PiracyCheckerError(String description) {
        this.b = description;
    }
}
