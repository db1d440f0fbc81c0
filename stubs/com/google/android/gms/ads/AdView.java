/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads), which is not served here, and for its ad
 * server, which can't be had: a banner load fills the view with a plain blue placeholder of the ad
 * size and reports loaded to the listener on the main thread, or reports failed when a test has
 * set AdRequest.failLoads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Neither the ad size nor the unit ID is checked here. AdMob throws IllegalStateException if
     * either is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRequest.failLoads) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                return;
            }
            if (getChildCount() == 0) {
                float density = getResources().getDisplayMetrics().density;
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.rgb(26, 115, 232));
                addView(placeholder, new LayoutParams(adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT
                        : Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density)));
            }
            adListener.onAdLoaded();
        });
    }
}
