/*
 * Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here: a load
 * reports loaded on the main thread (failed when a test has set AdRequest.failLoads); show reports
 * shown, then dismissed and closed at once.
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String blockId;
    private InterstitialEventListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (AdRequest.failLoads) {
                listener.onInterstitialFailedToLoad(AdRequest.NO_FILL);
            } else {
                loaded = true;
                listener.onInterstitialLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onInterstitialShown();
            listener.onInterstitialDismissed();
            listener.onAdClosed();
        });
    }
}
