/*
 * Loads a JSON ad configuration from the first of a comma-separated list of URLs, trying the next
 * URL after each network error. Once a config arrives, it sets up AdMob, RSYA and Appodeal
 * banners, interstitials and native ads from it. The parsed config object is shared state: each
 * network reads its own section, which is created empty when missing so every setting takes its
 * default, and the live ad objects are stored back into that section for the show methods to
 * fetch. Banner and interstitial show calls go to every network in a fixed order, and the shared
 * isBannerShowed and isInterstitialShowed flags let the first ad that loads or shows win. A
 * caller-supplied Runnable is kept as the pending continuation after an interstitial and is run
 * once, either when an AdMob or RSYA interstitial closes or when a network's interstitial is
 * disabled.
 */
package ru.dalnoto.quiz.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.quiz.utils.Utility;

/**
 * One instance serves one Activity and one banner container. The network show methods return early
 * until init has run after a successful config response.
 */
public class Ads {
    /**
     * Log tag used by every log call in this class except the Appodeal interstitial callbacks,
     * which log under their own tag.
     */
    static final String CLASS_NAME = "ADS";
    /**
     * test ads
     */
    private static final String ADMOB_TEST_APP_ID = "ADMOB_APP_ID_PLACEHOLDER";
    /**
     * AdMob test unit ids. When isTestMode is set, initAdmob uses these in place of any banner_id
     * or interstitial_id from the config.
     */
    private static final String ADMOB_TEST_BANNER_ID =  "ca-app-pub-3940256099942544/6300978111";
    private static final String ADMOB_TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * default ads
     */
    private static final String ADMOB_DEFAULT_BANNER_ID = "ADMOB_BANNER_ID_PLACEHOLDER";
    /**
     * Used only when the admob section has no interstitial_id entry.
     */
    private static final String ADMOB_DEFAULT_INTERSTITIAL_ID = "ADMOB_INTERSTITIAL_ID_PLACEHOLDER";

    /**
     * RSYA demo block ids, substituted in initRSYA for the banner, interstitial and native ids
     * whenever isTestMode is true.
     */
    private static final String RSYA_TEST_BANNER_ID =  "R-M-DEMO-320x50";
    private static final String RSYA_TEST_INTERSTITIAL_ID = "R-M-DEMO-320x480";
    private static final String RSYA_TEST_NATIVE_ID = "R-M-DEMO-native-c";


    /**
     * RSYA block ids and metrika key used when the rsya section lacks banner_id, interstitial_id,
     * native_id or metrika_key.
     */
    private static final String RSYA_DEFAULT_BANNER_ID = "RSYA_BANNER_ID_PLACEHOLDER";
    private static final String RSYA_DEFAULT_INTERSTITIAL_ID = "RSYA_INTERSTITIAL_ID_PLACEHOLDER";
    private static final String RSYA_DEFAULT_NATIVE_ID = "RSYA_NATIVE_ID_PLACEHOLDER";
    private static final String RSYA_DEFAULT_METRIKA_KEY = "METRIKA_API_KEY_PLACEHOLDER";

    /**
     * Appodeal app key used when the appodeal section has no app_key.
     */
    private static final String APPODEAL_DEFAULT_APP_KEY = "APPODEAL_APP_KEY_PLACEHOLDER";

    private Activity _ctx;
    /**
     * Starts as an empty object, so before any response arrives every opt lookup returns its
     * default. After init, the admob, rsya and appodeal sections also hold the live ad views,
     * loaders and interstitials.
     */
    private JSONObject cfg;
    private String configUrl = "";
    /**
     * Fallback config URLs, consumed front-first. The constructor removes the URL it loads, and
     * each network error loads and removes the next one, so each URL is requested at most once.
     */
    private ArrayList<String> configsList;
    /**
     * Set by init once a config response has been handled. The network show methods and
     * showNativeAd do nothing while it is false.
     */
    private boolean isInitialised = false;
    private boolean isTestMode = false;
    /**
     * When true, which is the default, the config response handler calls showAds right after init,
     * passing the stored InterstitialRun as the continuation.
     */
    private boolean isShowAdsOnConfigLoad = true;
    /**
     * Read by both the AdMob and RSYA interstitial load callbacks. The first of them to load while
     * it is true shows its ad and clears it, so at most one interstitial is shown on load.
     */
    private boolean isShowInterstitialOnLoad = false;
    /**
     * Set by the AdMob or RSYA banner load callback that fires first. Every banner show method
     * checks it, so once it is set no further banner loads are requested.
     */
    private boolean isBannerShowed = false;
    /**
     * Set when an AdMob or RSYA interstitial is shown and cleared by their close or dismiss
     * callbacks. All three interstitial show methods skip showing while it is set.
     */
    private boolean isInterstitialShowed = false;
    /**
     * Failed-load counter shared by the AdMob and RSYA interstitials. A failure retries while the
     * value before the increment is below 2: failures one and two retry, and the third resets it
     * to 0.
     */
    private int retries = 0;
    /**
     * Each place that runs this continuation sets it to null right after, so a given Runnable runs
     * at most once.
     */
    private Runnable InterstitialRun;
    private ViewGroup adContainer;
    /**
     * Appodeal native ads, one appended per onNativeLoaded callback. Entries are never removed.
     */
    private ArrayList<NativeAd> appodealNativeAd;
    /**
     * Most recent RSYA native ad. Each load callback overwrites it.
     */
    private NativeGenericAd rsyaNativeAd;

    public Ads(Activity context, String configUrl_) {
        _ctx = context;
        configUrl = configUrl_;
        cfg = new JSONObject();
        appodealNativeAd = new ArrayList<>();
        // Gives Utility the activity, which initRSYA later relies on through
        // Utility.getDisplaySize.
        Utility.setCtx(_ctx);

        configsList = new ArrayList<>();
        // For example, "a.json, b.json" becomes ["a.json", "b.json"] after trim, so a.json is
        // requested first and b.json only if a.json fails. configUrl itself keeps the whole list
        // string.
        String[] configUrlsArray = configUrl.split(",");
        for(String s : configUrlsArray) {
            configsList.add(s.trim());
        }

        loadExternalConfig(configsList.get(0));
        // Removing the URL being loaded leaves only the fallbacks in configsList for the error
        // handler.
        configsList.remove(0);
    }

    /**
     * Returns the original comma-separated string, not the URL that actually answered.
     */
    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Only replaces the stored string; it starts no new load and leaves configsList unchanged.
     */
    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public JSONObject getCfg() {
        return cfg;
    }

    /**
     * Replaces the whole object, including any live ad objects that init stored in its sections,
     * so the show methods then read only what the new object holds.
     */
    public void setCfg(JSONObject cfg) {
        this.cfg = cfg;
    }

    public boolean isInitialised() {
        return isInitialised;
    }

    /**
     * Changes the gate checked by the show methods without running init.
     */
    public void setInitialised(boolean initialised) {
        isInitialised = initialised;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    /**
     * Affects only the ids and the Appodeal testing switch chosen inside init. It therefore has to
     * be set before the config response arrives.
     */
    public void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }

    public boolean isShowAdsOnConfigLoad() {
        return isShowAdsOnConfigLoad;
    }

    public void setShowAdsOnConfigLoad(boolean showAdsOnConfigLoad) {
        isShowAdsOnConfigLoad = showAdsOnConfigLoad;
    }

    public boolean isShowInterstitialOnLoad() {
        return isShowInterstitialOnLoad;
    }

    /**
     * Read by the interstitial load callbacks, so it only has an effect when set before those
     * loads finish.
     */
    public void setShowInterstitialOnLoad(boolean showInterstitialOnLoad) {
        isShowInterstitialOnLoad = showInterstitialOnLoad;
    }

    public void setInterstitialRun(Runnable interstitialRun) {
        InterstitialRun = interstitialRun;
    }

    /**
     * The banner show methods add their views to this container, so it must be set before any
     * banner is shown.
     */
    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void onResume() {
        Log.d(CLASS_NAME, "onResume");
        // Before init creates the appodeal section, and with no such section in a loaded config,
        // the call to Appodeal is skipped.
        if(cfg != null) {
            JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");
            if (appodeal_cfg != null) {
                // With the default of 1, Appodeal counts as enabled unless the config sets enabled
                // to 0 or below.
                if (appodeal_cfg.optInt("enabled", 1) > 0) {
                    Appodeal.onResume(_ctx, Appodeal.BANNER);
                }
            }
        }
    }

    private void loadExternalConfig(String configUrl) {
        Log.d(CLASS_NAME, "call loadExternalConfig configUrl:" + configUrl);

        // Each call builds its own Volley queue and stops it from whichever callback fires, so one
        // queue serves exactly one request.
        RequestQueue queue = Volley.newRequestQueue(_ctx);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, configUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(CLASS_NAME, "call stringRequest.onResponse: " + response);
                        queue.stop();
                            try {
                                // If parsing fails, the previous cfg stays (the empty object from
                                // the constructor on a first load). init still runs, and every
                                // network setting then takes its default.
                                cfg = new JSONObject(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        // init runs only on a successful response, so the ad networks are not set
                        // up until some config URL answers.
                        init();
                        if (isShowAdsOnConfigLoad) {
                            // Uses whatever continuation setInterstitialRun stored before the
                            // response arrived.
                            showAds("OnLoad", InterstitialRun);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(CLASS_NAME, "call stringRequest.onErrorResponse: " + error.getMessage());
                queue.stop();
                // fall back to the next configured URL
                if(configsList.size() > 0) {
                    loadExternalConfig(configsList.get(0));
                    configsList.remove(0);
                }
            }
        });
        queue.add(stringRequest);
    }

    public void showAds(final String pagename) {
        // Shows ads with no continuation to run after the interstitial.
        showAds(pagename, null);
    }

    public void showAds(final String pagename, final Runnable run) {

        Log.d(CLASS_NAME, "call showAds");

        // Posted to the UI thread so that adding and loading views happens there, whatever thread
        // calls showAds.
        _ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner is requested first, then the interstitial for this page.
                showBanner();
                showInterstitial(pagename, run);
            }
        });
    }

    /**
     * Calls the networks in turn. Because loads are asynchronous, a first call can start all three
     * before any load callback sets isBannerShowed; the first AdMob or RSYA load callback then
     * decides which banner becomes visible.
     */
    public void showBanner() {
        Log.d(CLASS_NAME, "call showBanner");
        showAdmobBanner();
        showRsyaBanner();
        showAppodealBanner();
    }

    public void showInterstitial(String pagename, Runnable runnable) {
        Log.d(CLASS_NAME, "call showInterstitial pagename:" + pagename);
        // optString returns "" for a missing key, so with no disabled_pages every page is enabled.
        String disabledPages = cfg.optString("disabled_pages");
        boolean isEnabled = true;

        if(disabledPages != null && !disabledPages.isEmpty()) {
            // Wrapping both strings in commas makes the match whole-entry. With "quiz,result",
            // page "result" matches ",result," but page "res" does not. Only the ends are trimmed,
            // so entries must not have spaces after the commas.
            disabledPages = "," + disabledPages.trim() + ",";
            String pName = "," + pagename + ",";
            isEnabled = !disabledPages.contains(pName);
        }

        if(!isEnabled) {
            // A disabled page still gets its continuation at once, so the caller's flow proceeds
            // without an ad.
            if (runnable != null) {
                runnable.run();
            }
        } else {
            // Stored before the show calls so that a network with its interstitial disabled, or a
            // later close callback, can run it.
            InterstitialRun = runnable;

            // The call order sets priority. AdMob or RSYA showing a loaded ad sets
            // isInterstitialShowed, and every later show method checks that flag before showing.
            showAdmobInterstitial();
            showRsyaInterstitial();
            showAppodealInterstitial();
        }
    }

    /**
     * nativeView is cast to NativeBannerView before use, so callers must pass that type or null.
     */
    public void showNativeAd(String pagename, View nativeView, View appodealNativeView_1, View appodealNativeView_2) {
        Log.d(CLASS_NAME, "call showNativeAd pagename:" + pagename + " view:" + appodealNativeView_1);

        String disabledPages = cfg.optString("disabled_pages");
        boolean isEnabled = true;

        if(disabledPages != null && !disabledPages.isEmpty()) {
            // Same comma-wrapping match as showInterstitial, but without trimming the list.
            disabledPages = "," + disabledPages + ",";
            String pName = "," + pagename + ",";
            isEnabled = !disabledPages.contains(pName);
        }

        // isInitialised is required because before init the rsya and appodeal sections may not
        // exist.
        if(isEnabled && isInitialised) {
            showRsyaNative((NativeBannerView) nativeView);
            showAppodealNative(appodealNativeView_1, appodealNativeView_2);
        }
    }

    public int getPageAdsCounter(String pagename) {
        // Falls back to 3 when there is no config, no pages_counter object, or no entry for the
        // page. With {"pages_counter":{"quiz":5}}, "quiz" gives 5 and "menu" gives 3.
        return cfg != null && cfg.optJSONObject("pages_counter") != null ? cfg.optJSONObject("pages_counter").optInt(pagename, 3) : 3;
    }



    //init ads
    private void init(){
        Log.d(CLASS_NAME, "call init");
        // Set before the networks are set up so that any callback reaching a show method passes
        // the isInitialised check. An example is an interstitial that is shown on load.
        isInitialised = true;
        // The order fixes the setup sequence. Each init method creates its section first if the
        // config lacks it.
        initAdmob();
        initRSYA();
        initAppodeal();
    }

    //init Admob
    private void initAdmob(){
        Log.d(CLASS_NAME, "call initAdmob");
        JSONObject admob_cfg = cfg.optJSONObject("admob");
        // A missing section is created and stored, so later lookups of "admob" find an object. Its
        // empty contents leave enabled, banner_enabled and interstitial_enabled at their default
        // of 1.
        if(admob_cfg == null){
            try {
                admob_cfg = new JSONObject();
                cfg.put("admob", admob_cfg);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(admob_cfg.optInt("enabled", 1) > 0){
            if(admob_cfg.optInt("banner_enabled", 1) > 0){
                //banner ad
                String adUnitId = admob_cfg.optString("banner_id", ADMOB_DEFAULT_BANNER_ID);
                // Test mode overrides even an id given in the config.
                if (isTestMode) {
                    adUnitId = ADMOB_TEST_BANNER_ID;
                }

                // A missing banner_size gives "", which getAdmobBannerSize maps to SMART_BANNER.
                AdSize adSize = getAdmobBannerSize(admob_cfg.optString("banner_size"));

                final AdView mAdView = new AdView(_ctx);
                mAdView.setAdSize(adSize);
                mAdView.setAdUnitId(adUnitId);
                mAdView.setBackgroundColor(Color.TRANSPARENT);
                // The view starts hidden and is made visible only by its load callback.
                mAdView.setVisibility(View.GONE);
                mAdView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(CLASS_NAME, "call mAdView.onAdLoaded");
                        // This checks the shared flag, so a late AdMob load does not make a second
                        // banner visible when another network already shows one. Setting it stops
                        // the RSYA and Appodeal banners from being added or loaded later.
                        if(!isBannerShowed) {
                            mAdView.setVisibility(View.VISIBLE);
                            isBannerShowed = true;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.d(CLASS_NAME, "call mAdView.onAdFailedToLoad errorCode:" + i);
                        // After an AdMob banner failure, the RSYA banner is tried. showRsyaBanner
                        // itself skips when that banner is disabled, absent or another banner
                        // already shows.
                        showRsyaBanner();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(CLASS_NAME, "call mAdView.onAdOpened");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(CLASS_NAME, "call mAdView.onAdLeftApplication");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(CLASS_NAME, "call mAdView.onAdClosed");
                    }
                });
                try {
                    // The live AdView is stored in the section so showAdmobBanner can fetch and
                    // cast it. JSONObject.put accepts any object value.
                    admob_cfg.put("mAdView", mAdView);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
//fullscreen
            if(admob_cfg.optInt("interstitial_enabled", 1) > 0){

                String adUnitId = admob_cfg.optString("interstitial_id", ADMOB_DEFAULT_INTERSTITIAL_ID);
                if (isTestMode) {
                    adUnitId = ADMOB_TEST_INTERSTITIAL_ID;
                }

                final InterstitialAd mInterstitialAd = new InterstitialAd(_ctx);
                mInterstitialAd.setAdUnitId(adUnitId);
                mInterstitialAd.setAdListener(new AdListener() {
                    // Holds the admob section passed in through init below, so reloads in
                    // onAdClosed reuse its test_device setting.
                    JSONObject o;

                    // Returns this so the listener can be built and configured inline inside the
                    // setAdListener call.
                    public AdListener init(JSONObject obj){
                        o = obj;
                        return this;
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdLoaded");

                        // A load that arrives while show-on-load is requested is shown at once,
                        // and the flag is cleared so no other interstitial shows on load.
                        if (isShowInterstitialOnLoad) {
                            showAdmobInterstitial();
                            isShowInterstitialOnLoad = false;
                        } else {
                            Log.d(CLASS_NAME, "Admob interstitial disabled show on load");
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdFailedToLoad errorCode:" + i);
                        // Trace: retries 0 passes and becomes 1, 1 passes and becomes 2, and 2
                        // fails, so it is reset to 0. The counter is shared with RSYA failures.
                        if (retries++ < 2) {
                            // The retry reuses onAdClosed, which issues a new load and also runs
                            // and clears any pending InterstitialRun.
                            onAdClosed();
                        } else {
                            retries = 0;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdOpened");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdLeftApplication");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdClosed");

                        // Cleared so the next showInterstitial call can show an ad again.
                        isInterstitialShowed = false;

                        // Preloads the next interstitial right after one closes, so it is ready
                        // for a later page.
                        AdRequest adRequest = createAdmobRequest(o);
                        mInterstitialAd.loadAd(adRequest);

                        // Runs the stored continuation once the ad closes, then drops it so it
                        // cannot run twice.
                        if (InterstitialRun != null) {
                            InterstitialRun.run();
                            InterstitialRun = null;
                        }
                    }
                }.init(admob_cfg));

                // The first load starts during init so an ad can be ready by the first
                // showInterstitial.
                AdRequest adRequest = createAdmobRequest(admob_cfg);
                mInterstitialAd.loadAd(adRequest);

                try {
                    admob_cfg.put("mInterstitialAd", mInterstitialAd);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    private AdSize getAdmobBannerSize(String size){
        Log.d(CLASS_NAME, "call getAdmobBannerSizeConstant size:" + size);

        // Matching is case-insensitive: "large_banner" gives LARGE_BANNER, while an unlisted or
        // empty value keeps SMART_BANNER.
        AdSize result = AdSize.SMART_BANNER;

        switch(size.toUpperCase()){
            case "BANNER":
                result = AdSize.BANNER;
                break;
            case "FULL_BANNER":
                result = AdSize.FULL_BANNER;
                break;
            case "LARGE_BANNER":
                result = AdSize.LARGE_BANNER;
                break;
            case "LEADERBOARD":
                result = AdSize.LEADERBOARD;
                break;
            case "MEDIUM_RECTANGLE":
                result = AdSize.MEDIUM_RECTANGLE;
                break;
        }
        return result;
    }

    private AdRequest createAdmobRequest(JSONObject admob_cfg){
        Log.d(CLASS_NAME, "call createAdmobRequest admob_cfg: " + admob_cfg);
        // With a null section, only the fixed test device below is registered.
        String test_device = "";
        if(admob_cfg!= null) {
            test_device = admob_cfg.optString("test_device", "");
        }

        AdRequest.Builder builder = new AdRequest.Builder();

        //device under AD Test
        builder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");

        // The configured test_device is added on top of the fixed one only when it is non-empty.
        if(!test_device.isEmpty()){
            builder.addTestDevice(test_device);
        }

        return builder.build();
    }

    private void showAdmobBanner(){
        Log.d(CLASS_NAME, "call showAdmobBanner");

        // Before init there are no admob section or views to use.
        if(!isInitialised){
            return;
        }

        JSONObject admob_cfg = cfg.optJSONObject("admob");
        // opt returns null when init created no banner because banner_enabled was 0; the condition
        // below handles that null.
        AdView mAdView = (AdView) admob_cfg.opt("mAdView");
        if(admob_cfg.optInt("banner_enabled", 1) > 0 && mAdView != null && !isBannerShowed) {
            // addView throws for a view that already has a parent, so the view is added once and
            // reused across calls.
            if (mAdView.getParent() == null) {
                adContainer.addView(mAdView);
            }

            AdRequest adRequest = createAdmobRequest(admob_cfg);
            // Each qualifying call requests a fresh banner ad.
            mAdView.loadAd(adRequest);
        }
    }

    private void showAdmobInterstitial(){
        Log.d(CLASS_NAME, "call showAdmobInterstitial");

        if(!isInitialised){
            return;
        }
        JSONObject admob_cfg = cfg.optJSONObject("admob");
        InterstitialAd interstitialAd = (InterstitialAd) admob_cfg.opt("mInterstitialAd");

        if(admob_cfg.optInt("interstitial_enabled", 1) > 0 && interstitialAd != null) {
            // If the ad is not loaded yet, InterstitialRun stays pending for a later close
            // callback.
            if(interstitialAd.isLoaded() && !isInterstitialShowed) {
                interstitialAd.show();
                isInterstitialShowed = true;
            } else{
                Log.d(CLASS_NAME, "Admob interstitial wasn't loaded or null");
            }
        } else {
            // With the AdMob interstitial disabled or absent, the continuation runs immediately so
            // the caller is not left waiting.
            if (InterstitialRun != null) {
                InterstitialRun.run();
                InterstitialRun = null;
            }
        }
    }

//yandex ads
    private void initRSYA(){
        Log.d(CLASS_NAME, "call initRSYA");
        JSONObject rsya_cfg = cfg.optJSONObject("rsya");
        // Same create-if-missing step as initAdmob, giving every rsya flag its default of 1.
        if(rsya_cfg == null){
            try {
                rsya_cfg = new JSONObject();
                cfg.put("rsya", rsya_cfg);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(rsya_cfg.optInt("enabled", 1) > 0){

            //Init Appmetrika
            String apikey = rsya_cfg.optString("metrika_key", RSYA_DEFAULT_METRIKA_KEY);
            YandexMetricaConfig metricaConfig = YandexMetricaConfig.newConfigBuilder(apikey).build();

            // Activation comes before auto tracking is enabled.
            YandexMetrica.activate(_ctx.getApplicationContext(), metricaConfig);

            YandexMetrica.enableActivityAutoTracking(_ctx.getApplication());
//banner
            if(rsya_cfg.optInt("banner_enabled", 1) > 0){
                String adUnitId = rsya_cfg.optString("banner_id", RSYA_DEFAULT_BANNER_ID);
                if (isTestMode) {
                    adUnitId = RSYA_TEST_BANNER_ID;
                }

                com.yandex.mobile.ads.AdSize adSize = com.yandex.mobile.ads.AdSize.BANNER_320x50;
                if (Utility.getDisplaySize().x >= 730){
                    adSize = com.yandex.mobile.ads.AdSize.BANNER_728x90;
                }
                adSize = com.yandex.mobile.ads.AdSize.BANNER_320x50;

                // Built like the AdMob banner: hidden, full width, made visible only by its load
                // callback.
                final com.yandex.mobile.ads.AdView yAdView = new com.yandex.mobile.ads.AdView(_ctx);
                yAdView.setAdSize(adSize);
                yAdView.setBlockId(adUnitId);
                yAdView.setBackgroundColor(Color.TRANSPARENT);
                yAdView.setVisibility(View.GONE);
                yAdView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                yAdView.setAdEventListener(new AdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(CLASS_NAME, "call yAdView.onAdLoaded");
                        // Same shared-flag check as the AdMob banner, so only the first banner to
                        // load is made visible.
                        if(!isBannerShowed) {
                            yAdView.setVisibility(View.VISIBLE);
                            isBannerShowed = true;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError adRequestError) {
                        Log.d(CLASS_NAME, "call yAdView.onAdFailedToLoad adRequestError:" + adRequestError.getCode());
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(CLASS_NAME, "call mAdView.onAdOpened");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(CLASS_NAME, "call mAdView.onAdLeftApplication");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(CLASS_NAME, "call mAdView.onAdClosed");
                    }
                });
                try {
                    // Stored so showRsyaBanner can fetch and cast it.
                    rsya_cfg.put("yAdView", yAdView);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

//fullscreen
            if(rsya_cfg.optInt("interstitial_enabled", 1) > 0){

                String adUnitId = rsya_cfg.optString("interstitial_id", RSYA_DEFAULT_INTERSTITIAL_ID);
                if (isTestMode) {
                    adUnitId = RSYA_TEST_INTERSTITIAL_ID;
                }

                final com.yandex.mobile.ads.InterstitialAd yInterstitialAd = new com.yandex.mobile.ads.InterstitialAd(_ctx);

                yInterstitialAd.setBlockId(adUnitId);

                // Extends the simple listener base so only the callbacks used here need
                // overriding.
                yInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {
                    @Override
                    public void onInterstitialLoaded(){
                        Log.d(CLASS_NAME, "onInterstitialLoaded");
                        // Uses the show-on-load flag shared with the AdMob interstitial.
                        if (isShowInterstitialOnLoad) {
                            showRsyaInterstitial();
                            isShowInterstitialOnLoad = false;
                        } else {
                            Log.d(CLASS_NAME, "Rsya interstitial disabled show on load");
                        }
                    }

                    @Override
                    public void onInterstitialFailedToLoad(AdRequestError error){
                        Log.d(CLASS_NAME, "onInterstitialFailedToLoad Ya.Interstitial: " + error.getDescription());
                        // Uses the retry counter shared with AdMob. onAdClosed both reloads and
                        // runs any pending continuation.
                        if (retries++ < 2) {
                            onAdClosed();
                        } else {
                            retries = 0;
                        }
                    }

                    @Override
                    public void onAdOpened(){
                        Log.d(CLASS_NAME, "onAdOpened Ya.Interstitial");
                    }

                    @Override
                    public void onInterstitialDismissed(){
                        Log.d(CLASS_NAME, "onInterstitialDismissed Ya.Interstitial");
                        // Dismissal only clears the flag. Reloading and running the continuation
                        // happen in onAdClosed.
                        isInterstitialShowed = false;
                    }

                    @Override
                    public void onInterstitialShown(){
                        Log.d(CLASS_NAME, "onInterstitialShown Ya.Interstitial");
                    }

                    @Override
                    public void onAdClosed(){
                        Log.d(CLASS_NAME, "onAdClosed Ya.Interstitial");
                        isInterstitialShowed = false;

                        // Preloads the next RSYA interstitial after one closes.
                        com.yandex.mobile.ads.AdRequest adRequest = createRsyaRequest();
                        yInterstitialAd.loadAd(adRequest);

                        if (InterstitialRun != null) {
                            InterstitialRun.run();
                            InterstitialRun = null;
                        }
                    }
                });

                com.yandex.mobile.ads.AdRequest adRequest = createRsyaRequest();
                // The initial load starts here, during init.
                yInterstitialAd.loadAd(adRequest);

                try {
                    rsya_cfg.put("yInterstitialAd", yInterstitialAd);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            //native
            if(rsya_cfg.optInt("native_enabled", 1) > 0){
                String blockId = rsya_cfg.optString("native_id", RSYA_DEFAULT_NATIVE_ID);
                if (isTestMode) {
                    blockId = RSYA_TEST_NATIVE_ID;
                }

                NativeAdLoaderConfiguration config =
                        new NativeAdLoaderConfiguration.Builder(blockId, true)
                                .setImageSizes("medium")
                                .build();

                // The loader is built on the application context.
                final NativeAdLoader nativeAdLoader = new NativeAdLoader(_ctx.getApplicationContext(), config);
                nativeAdLoader.setOnLoadListener(new NativeAdLoader.OnLoadListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd){
                        Log.d(CLASS_NAME, "onAppInstallAdLoaded");
                        // Both ad kinds are kept as NativeGenericAd, and each new load replaces
                        // the previous one.
                        rsyaNativeAd = nativeAppInstallAd;
                    }

                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd){
                        Log.d(CLASS_NAME, "onContentAdLoaded");
                        rsyaNativeAd = nativeContentAd;
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError error){
                        Log.d(CLASS_NAME, error.getDescription());
                    }
                });

                com.yandex.mobile.ads.AdRequest adRequest = createRsyaRequest();
                // First native load. Later loads are requested by showRsyaNative after it uses an
                // ad.
                nativeAdLoader.loadAd(adRequest);

                try {
                    // Stored so showRsyaNative can request the next ad.
                    rsya_cfg.put("rsyaNativeAdLoader", nativeAdLoader);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    private com.yandex.mobile.ads.AdRequest createRsyaRequest(){
        Log.d(CLASS_NAME, "call createRsyaRequest");
        // Builds a fresh request with no extra parameters on every call.
        return new com.yandex.mobile.ads.AdRequest.Builder().build();
    }

    private void showRsyaBanner(){
        Log.d(CLASS_NAME, "call showRsyaBanner");

        // Same gate and pattern as showAdmobBanner.
        if(!isInitialised){
            return;
        }

        JSONObject rsya_cfg = cfg.optJSONObject("rsya");
        com.yandex.mobile.ads.AdView yAdView = (com.yandex.mobile.ads.AdView) rsya_cfg.opt("yAdView");
        if(rsya_cfg.optInt("banner_enabled", 1) > 0 && yAdView != null && !isBannerShowed) {
            if (yAdView.getParent() == null) {
                // The view is added once, because a view with a parent cannot be added again.
                adContainer.addView(yAdView);
            }

            com.yandex.mobile.ads.AdRequest adRequest = createRsyaRequest();
            yAdView.loadAd(adRequest);
        }
    }

    private void showRsyaInterstitial(){
        Log.d(CLASS_NAME, "call showRsyaInterstitial");

        if(!isInitialised){
            return;
        }
        JSONObject rsya_cfg = cfg.optJSONObject("rsya");
        // Null when init skipped the RSYA interstitial, which the condition below handles.
        com.yandex.mobile.ads.InterstitialAd yInterstitialAd = (com.yandex.mobile.ads.InterstitialAd) rsya_cfg.opt("yInterstitialAd");

        if(rsya_cfg.optInt("interstitial_enabled", 1) > 0 && yInterstitialAd != null) {
            // If the ad is not loaded, the continuation stays pending.
            if (yInterstitialAd.isLoaded() && !isInterstitialShowed) {
                yInterstitialAd.show();
                isInterstitialShowed = true;
            } else{
                Log.d(CLASS_NAME, "Rsya interstitial wasn't loaded or null");
            }
        } else {
            // With the RSYA interstitial disabled or absent, the continuation runs at once.
            if (InterstitialRun != null) {
                InterstitialRun.run();
                InterstitialRun = null;
            }
        }
    }

    private void showRsyaNative(NativeBannerView bannerView) {
        Log.d(CLASS_NAME, "call showRsyaNative bannerView:" + bannerView);

        JSONObject rsya_cfg= cfg.optJSONObject("rsya");
        // The rsya section must exist, which init guarantees; showNativeAd only calls this after
        // init.
        if (rsya_cfg.optInt("native_enabled", 1) > 0 && bannerView != null) {
            // If no ad has loaded yet, nothing is shown and no new load is requested here.
            if (rsyaNativeAd != null) {
                bannerView.setAd(rsyaNativeAd);
                bannerView.setVisibility(View.VISIBLE);

                NativeAdLoader nativeAdLoader = (NativeAdLoader) rsya_cfg.opt("rsyaNativeAdLoader");
                if(nativeAdLoader != null){
                    // Requests the next ad after showing one, so a later call can use a fresh ad.
                    nativeAdLoader.loadAd(createRsyaRequest());
                }
            }
        }
    }

    //appodeal
    private void initAppodeal(){
        Log.d(CLASS_NAME, "call initAppodeal");

        JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");
        // Same create-if-missing step as the other networks.
        if(appodeal_cfg == null){
            try {
                appodeal_cfg = new JSONObject();
                cfg.put("appodeal", appodeal_cfg);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        if (isTestMode){
            // Testing is switched on before initialize.
            Appodeal.setTesting(true);
        }

        if(appodeal_cfg.optInt("enabled", 1) > 0){
            String appKey = appodeal_cfg.optString("app_key", APPODEAL_DEFAULT_APP_KEY);
            Appodeal.disableLocationPermissionCheck();
            // The flags are combined into one bitmask so all four ad types are set up in a single
            // call.
            Appodeal.initialize(_ctx, appKey, Appodeal.BANNER
                    | Appodeal.INTERSTITIAL
                    | Appodeal.NON_SKIPPABLE_VIDEO
                    | Appodeal.NATIVE);

            if(appodeal_cfg.optInt("banner_enabled", 1) > 0){
                // The banner view is obtained once and stored; showAppodealBanner adds it to the
                // container.
                final BannerView bannerView = Appodeal.getBannerView(_ctx);
                bannerView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                Appodeal.set728x90Banners(true);
                try {
                    appodeal_cfg.put("bannerView", bannerView);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            // The callbacks registered below only log.
            if(appodeal_cfg.optInt("interstitial_enabled", 1) > 0){
                Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                    @Override
                    public void onInterstitialLoaded(boolean isPrecache) {
                        Log.d("Appodeal", "onInterstitialLoaded");
                    }

                    @Override
                    public void onInterstitialFailedToLoad() {
                        Log.d("Appodeal", "onInterstitialFailedToLoad");
                    }

                    @Override
                    public void onInterstitialShown() {
                        Log.d("Appodeal", "onInterstitialShown");
                    }

                    @Override
                    public void onInterstitialShowFailed() {
                        Log.d("Appodeal", "onInterstitialShowFailed");
                    }

                    @Override
                    public void onInterstitialClicked() {
                        Log.d("Appodeal", "onInterstitialClicked");
                    }

                    @Override
                    public void onInterstitialClosed() {
                        Log.d("Appodeal", "onInterstitialClosed");
                    }

                    @Override
                    public void onInterstitialExpired() {
                        Log.d("Appodeal", "onInterstitialExpired");
                    }
                });
            }

            if(appodeal_cfg.optInt("native_enabled", 1) > 0){
                // A missing native_type gives "", which maps to Auto.
                Appodeal.setNativeAdType(getAppodealNativeAdType(appodeal_cfg.optString("native_type")));
                // Caching starts only after the native type has been set.
                Appodeal.cache(_ctx, Appodeal.NATIVE);

                Appodeal.setNativeCallbacks(new NativeCallbacks() {
                    @Override
                    public void onNativeLoaded() {
                        Log.d(CLASS_NAME, "onNativeLoaded");
                        // Takes one ad per load callback and appends it to the list.
                        NativeAd nativeAd = Appodeal.getNativeAds(1).get(0);
                        appodealNativeAd.add(nativeAd);
                    }

                    @Override
                    public void onNativeFailedToLoad() {
                        Log.d(CLASS_NAME, "onNativeFailedToLoad");
                    }

                    @Override
                    public void onNativeShown(NativeAd nativeAd) {
                        Log.d(CLASS_NAME, "onNativeShown");
                    }

                    @Override
                    public void onNativeShowFailed(NativeAd nativeAd) {
                        Log.d(CLASS_NAME, "onNativeShowFailed");
                    }

                    @Override
                    public void onNativeClicked(NativeAd nativeAd) {
                        Log.d(CLASS_NAME, "onNativeClicked");
                    }

                    @Override
                    public void onNativeExpired() {
                        Log.d(CLASS_NAME, "onNativeExpired");
                    }
                });
            }
        }
    }

    private Native.NativeAdType getAppodealNativeAdType(String nativeType){
        Log.d(CLASS_NAME, "call getAppodealNativeAdType type:" + nativeType);

        // Matching is case-insensitive: "video" gives Video and "NoVideo" gives NoVideo; anything
        // else, including "", stays Auto.
        Native.NativeAdType result = Native.NativeAdType.Auto;

        switch (nativeType.toUpperCase()){
            case "VIDEO":
                result = Native.NativeAdType.Video;
                break;
            case "NOVIDEO":
                result = Native.NativeAdType.NoVideo;
                break;
        }

        return result;
    }

    private void showAppodealBanner(){
        Log.d(CLASS_NAME, "call showAppodealBanner");

        if(!isInitialised){
            return;
        }

        JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");
        BannerView bannerView = (BannerView) appodeal_cfg.opt("bannerView");
        // Same gate as the other banners, and the view is added only if it has no parent.
        if(appodeal_cfg.optInt("banner_enabled", 1) > 0 && bannerView != null && !isBannerShowed) {
            if (bannerView.getParent() == null) {
                adContainer.addView(bannerView);
            }

            // Asks Appodeal to show its banner in the banner view.
            Appodeal.show(_ctx, Appodeal.BANNER_VIEW);
        }
    }

    private void showAppodealInterstitial(){
        Log.d(CLASS_NAME, "call showAppodealInterstitial");

        if(!isInitialised){
            return;
        }
        JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");

        if(appodeal_cfg.optInt("interstitial_enabled", 1) > 0) {
            // Only the shared flag gates this call; whether an Appodeal ad is ready is left to
            // Appodeal.show.
            if(!isInterstitialShowed) {
                Appodeal.show(_ctx, Appodeal.INTERSTITIAL);
            } else{
                Log.d(CLASS_NAME, "Appodeal interstitial wasn't loaded or null");
            }
        } else {
            // With the Appodeal interstitial disabled, the continuation runs at once.
            if (InterstitialRun != null) {
                InterstitialRun.run();
                InterstitialRun = null;
            }
        }
    }

    private void showAppodealNative(View nativeView1, View nativeView2) {
        Log.d(CLASS_NAME, "call showRsyaNative bannerView:" + nativeView1);

        JSONObject appodeal_cfg= cfg.optJSONObject("appodeal");
        if (appodeal_cfg.optInt("native_enabled", 1) > 0) {
            // The size check matters because Random.nextInt throws on a zero bound. With three
            // cached ads, the index is 0, 1 or 2.
            if(nativeView1 != null && appodealNativeAd.size() > 0){
                int randomIndex = new Random().nextInt(appodealNativeAd.size());
                NativeAd ad = appodealNativeAd.get(randomIndex);
            }
        }
    }

}
