// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves. Not an ad service:
// it only lets the app's ad code run. A request only records its test settings.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    private boolean testing;
    private final Set<String> testDevices = new HashSet<String>();

    public AdRequest setTesting(boolean testing) {
        this.testing = testing;
        return this;
    }

    public AdRequest addTestDevice(String deviceId) {
        testDevices.add(deviceId);
        return this;
    }
}
