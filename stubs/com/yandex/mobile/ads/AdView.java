/*
 * Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here, and for
 * its ad server, which can't be had: a banner load fills the view with a plain red placeholder of
 * the ad size and reports loaded to the listener on the main thread, or reports failed when a test
 * has set AdRequest.failLoads.
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String blockId;
    private AdEventListener adEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRequest.failLoads) {
                adEventListener.onAdFailedToLoad(AdRequest.NO_FILL);
                return;
            }
            if (getChildCount() == 0) {
                float density = getResources().getDisplayMetrics().density;
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.rgb(229, 57, 53));
                addView(placeholder, new LayoutParams(Math.round(adSize.getWidth() * density),
                        Math.round(adSize.getHeight() * density)));
            }
            adEventListener.onAdLoaded();
        });
    }
}
