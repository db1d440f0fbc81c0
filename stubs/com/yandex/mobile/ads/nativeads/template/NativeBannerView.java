/*
 * Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here: the
 * template view shows a native ad as a plain orange placeholder.
 */
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.nativeads.NativeGenericAd;

public class NativeBannerView extends FrameLayout {
    private NativeGenericAd ad;

    public NativeBannerView(Context context) {
        super(context);
    }

    public void setAd(NativeGenericAd ad) {
        this.ad = ad;
        setBackgroundColor(Color.rgb(251, 140, 0));
        setMinimumHeight(Math.round(120 * getResources().getDisplayMetrics().density));
    }

    public NativeGenericAd getAd() {
        return ad;
    }
}
