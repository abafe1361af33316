// Stands in for the WhisperLink SDK's parameters of a DIAL application description.
package com.amazon.whisperlink.platform;

import android.content.Context;

public class DialApplicationDescriptionParameters {
    public String startAction;
    public String stopAction;
    public String dialId;
    public String info;
    public String authorizedDomain;
    public Context baseContext;
    public String targetPackage;
}
