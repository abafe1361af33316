/*
 * Holds the fixed settings of one application that can be launched through DIAL. Every value is
 * copied from a parameters object once, at construction, and the interface getters expose it. The
 * package name is reported as the application id, while the DIAL id comes back separately from
 * getId. Only the authorized domain is non-final, so it is the one value that can change after
 * construction.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartableDialApplicationDescription;

/**
 * A description for an application that can be started using DIAL.
 * 
 */
public abstract class AbstractDialApplicationDescription implements
        LazyStartableDialApplicationDescription {
    public static final String TAG = "DialApplicationDescription";
    public static final String HISTORY_PACKAGE_EXTRA_PARAMETER =
            "com.amazon.extra.DIAL_PACKAGE";
    public static final String LAUNCH_INTENT_EXTRA_PARAMETER =
            "com.amazon.extra.DIAL_PARAM";
    public final String startAction;

    public final String stopAction;
    public final String dialId;
    public final String info;

    public String authorizedDomain;

    public final Context baseContext;
    public final String targetPackage;

    /**
     * Each field is read straight from the parameters object, so a null there stays null here;
     * nothing is checked or defaulted.
     */
    public AbstractDialApplicationDescription(
            DialApplicationDescriptionParameters daParams) {
        super();
        startAction = daParams.startAction;
        stopAction = daParams.stopAction;
        dialId = daParams.dialId;
        info = daParams.info;
        authorizedDomain = daParams.authorizedDomain;
        baseContext = daParams.baseContext;
        targetPackage = daParams.targetPackage;
    }

    @Override
    public String getApplicationId() {
        return targetPackage;
    }

    @Override
    public String getAuthorizedDomain() {
        return authorizedDomain;
    }

    @Override
    public String getId() {
        return dialId;
    }

    @Override
    public String getOptionalStatusInfo() {
        return info;
    }
}
