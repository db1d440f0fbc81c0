/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here: see AdView.
 * There is no ad server: every load succeeds with a placeholder unless a test sets failLoads.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static boolean failLoads = false;

    public static class Builder {
        /** Placeholders are test ads already: a test device changes nothing here. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
