/*
 * Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here: see
 * AdView. There is no ad server: every load succeeds with a placeholder unless a test sets failLoads.
 */
package com.yandex.mobile.ads;

public class AdRequest {
    public static boolean failLoads = false;

    public static final AdRequestError NO_FILL = new AdRequestError(4, "No ads found");

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
