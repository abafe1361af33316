// Stands in for the WhisperLink SDK's description of an application started through DIAL.
package com.amazon.whisperlink.internal;

public interface LazyStartableDialApplicationDescription {
    String getApplicationId();

    String getAuthorizedDomain();

    String getId();

    String getOptionalStatusInfo();
}
