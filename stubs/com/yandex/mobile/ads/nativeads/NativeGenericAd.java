/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here: see AdView. */
package com.yandex.mobile.ads.nativeads;

public interface NativeGenericAd {
}
