/* Stand-in for the Appodeal SDK (com.appodeal.ads), which is not served here: see Appodeal. */
package com.appodeal.ads;

public class Native {
    public enum NativeAdType {
        Auto, Video, NoVideo
    }
}
