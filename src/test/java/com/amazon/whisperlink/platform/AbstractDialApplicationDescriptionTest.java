/*
 * Checks that an AbstractDialApplicationDescription exposes the parameters it was built from:
 * dialId as id, info as optional status info, authorizedDomain as is, and targetPackage as
 * application id.
 */
package com.amazon.whisperlink.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AbstractDialApplicationDescriptionTest {

    @Test
    public void describesTheApplicationFromItsParameters() {
        DialApplicationDescriptionParameters params = new DialApplicationDescriptionParameters();
        params.dialId = "YouTube";
        params.info = "running";
        params.authorizedDomain = "https://www.youtube.com";
        params.targetPackage = "com.example.tv";
        // An empty anonymous subclass, because the class is abstract.
        AbstractDialApplicationDescription description = new AbstractDialApplicationDescription(params) {
        };
        assertEquals("YouTube", description.getId());
        assertEquals("running", description.getOptionalStatusInfo());
        assertEquals("https://www.youtube.com", description.getAuthorizedDomain());
        assertEquals("com.example.tv", description.getApplicationId());
    }
}
