// Stand-in for the ad SDK's AdRequest: no ad network is reachable here, so it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    /** What a load reports when no ad network can be reached, as always here. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
