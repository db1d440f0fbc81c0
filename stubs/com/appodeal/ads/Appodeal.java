/*
 * Stand-in for the Appodeal SDK (com.appodeal.ads), which is not served here, and for its ad
 * server, which can't be had. initialize caches an interstitial, cache(NATIVE) one placeholder
 * native ad, show(BANNER_VIEW) fills the banner view with a plain green placeholder and shows it,
 * show(INTERSTITIAL) reports shown, then closed at once; every callback comes on the main thread.
 * When a test sets failLoads, loads fail and nothing is shown.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int NON_SKIPPABLE_VIDEO = 128;
    public static final int NATIVE = 512;

    public static boolean failLoads = false;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static BannerView bannerView;
    private static boolean interstitialLoaded;
    private static InterstitialCallbacks interstitialCallbacks;
    private static NativeCallbacks nativeCallbacks;
    private static final List<NativeAd> nativeAds = new ArrayList<>();

    /** Placeholders are test ads already: testing changes nothing here. */
    public static void setTesting(boolean testing) {
    }

    /**
     * This does nothing here. In the SDK it turns off the location permission check.
     */
    public static void disableLocationPermissionCheck() {
    }

    /**
     * appKey is ignored here, and only the INTERSTITIAL flag starts a load.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        interstitialLoaded = false;
        if ((adTypes & INTERSTITIAL) == INTERSTITIAL) {
            handler.post(() -> {
                interstitialLoaded = !failLoads;
                if (interstitialCallbacks == null) {
                    return;
                }
                if (failLoads) {
                    interstitialCallbacks.onInterstitialFailedToLoad();
                } else {
                    interstitialCallbacks.onInterstitialLoaded(false);
                }
            });
        }
    }

    public static BannerView getBannerView(Activity activity) {
        if (bannerView == null || bannerView.getContext() != activity) {
            bannerView = new BannerView(activity);
            bannerView.setVisibility(View.GONE);
        }
        return bannerView;
    }

    /**
     * This is ignored here. In the SDK it lets tablets get 728x90 banners.
     */
    public static void set728x90Banners(boolean enabled) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /**
     * This is ignored here. In the SDK the type decides which kind of native ads are loaded.
     */
    public static void setNativeAdType(Native.NativeAdType type) {
    }

    public static void setNativeCallbacks(NativeCallbacks callbacks) {
        nativeCallbacks = callbacks;
    }

    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & NATIVE) == NATIVE) {
            handler.post(() -> {
                if (!failLoads) {
                    nativeAds.add(new NativeAd() {
                    });
                }
                if (nativeCallbacks == null) {
                    return;
                }
                if (failLoads) {
                    nativeCallbacks.onNativeFailedToLoad();
                } else {
                    nativeCallbacks.onNativeLoaded();
                }
            });
        }
    }

    public static List<NativeAd> getNativeAds(int count) {
        List<NativeAd> taken = new ArrayList<>();
        while (taken.size() < count && !nativeAds.isEmpty()) {
            taken.add(nativeAds.remove(0));
        }
        return taken;
    }

    public static boolean show(Activity activity, int adTypes) {
        if (failLoads) {
            return false;
        }
        if (adTypes == BANNER_VIEW && bannerView != null) {
            handler.post(() -> {
                if (bannerView.getChildCount() == 0) {
                    View placeholder = new View(activity);
                    placeholder.setBackgroundColor(Color.rgb(67, 160, 71));
                    bannerView.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            Math.round(50 * activity.getResources().getDisplayMetrics().density)));
                }
                bannerView.setVisibility(View.VISIBLE);
            });
            return true;
        }
        if (adTypes == INTERSTITIAL && interstitialLoaded) {
            interstitialLoaded = false;
            handler.post(() -> {
                interstitialCallbacks.onInterstitialShown();
                interstitialCallbacks.onInterstitialClosed();
            });
            return true;
        }
        return false;
    }

    /** Shows the banner again where one was shown before the activity paused. */
    public static void onResume(Activity activity, int adTypes) {
        if ((adTypes & BANNER) == BANNER && bannerView != null && bannerView.getChildCount() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        }
    }
}
