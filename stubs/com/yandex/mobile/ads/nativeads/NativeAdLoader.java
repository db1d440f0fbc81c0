/*
 * Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here: each
 * load delivers one placeholder content ad on the main thread, or a failure when a test has set
 * AdRequest.failLoads.
 */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

public class NativeAdLoader {
    private OnLoadListener onLoadListener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
    }

    public interface OnLoadListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);

        void onAdFailedToLoad(AdRequestError error);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRequest.failLoads) {
                onLoadListener.onAdFailedToLoad(AdRequest.NO_FILL);
            } else {
                // Only content ads come here. The SDK may also deliver app-install ads.
                onLoadListener.onContentAdLoaded(new NativeContentAd() {
                });
            }
        });
    }
}
