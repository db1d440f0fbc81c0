/*
 * Robolectric tests of MainActivity's ad setup, run against a config that ConfigServer serves on
 * localhost. Most tests go through launch, which serves the config, sets up the activity and pumps
 * the main looper until adm reports initialised. They then look up banner views by type in
 * adContainer, or count log lines. The HTTP server and the static AdRequest.failLoads both outlive
 * a single test, so @After closes the one and resets the other.
 */
package ru.dalnoto.quiz

import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import com.appodeal.ads.BannerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.yandex.mobile.ads.nativeads.template.NativeBannerView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import ru.dalnoto.quiz.ads.Ads
import java.io.File
import com.yandex.mobile.ads.AdView as YandexAdView

/** Ads as MainActivity creates them, with the config served on this machine by the test. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private var server: ConfigServer? = null

    @After
    fun stopServerAndLetAdsLoad() {
        server?.close()
        // failLoads is static, so leaving it true would make admob loads fail in every later test.
        AdRequest.failLoads = false
    }

    /**
     * Reads stubs/config.json relative to the working directory, then applies the test's edit, for
     * example setting banner_size to large_banner.
     */
    private fun config(change: JSONObject.() -> Unit = {}) = JSONObject(File("stubs/config.json").readText()).apply(change)

    /** Serves the config, launches the app and runs until the config has loaded and the ads with it. */
    private fun launch(config: JSONObject = config()): ActivityController<MainActivity> {
        server = ConfigServer(config.toString())
        val controller = launcherActivity().setup()
        // Setup only starts the config request. Volley answers from its own threads, so the looper
        // is pumped until adm has taken the config.
        idleUntil { controller.get().adm!!.isInitialised }
        return controller
    }

    /**
     * The first child of adContainer with type T, or null when that banner was never added.
     */
    private inline fun <reified T : View> MainActivity.adView(): T? =
        (0 until adContainer.childCount).map { adContainer.getChildAt(it) }.filterIsInstance<T>().firstOrNull()

    /**
     * Matches by prefix, so one message can match longer log lines that begin with it.
     */
    private fun logged(message: String) = ShadowLog.getLogs().count { it.msg.startsWith(message) }

    /**
     * Callers clear ShadowLog first, so shows from before the test's own calls are not counted.
     */
    private fun interstitialsShown() =
        logged("mInterstitialAd.onAdOpened") + logged("onInterstitialShown Ya.Interstitial") + logged("onInterstitialShown")

    @Test
    fun configComesFromTheNextUrlWhenTheFirstFailsThenAdsAreSetUpAndShown() {
        // No server runs yet, so the startup request fails and logs onErrorResponse. The log is
        // then cleared and the request retried with a comma-separated list whose port-1 address
        // fails. That should log exactly one error before the second address answers.
        val activity = launcherActivity().setup().get()
        idleUntil { logged("call stringRequest.onErrorResponse") > 0 }
        server = ConfigServer(config().toString())
        ShadowLog.clear()
        activity.initAdvertising("OnLoad", "http://localhost:1/config.json, " + activity.getString(R.string.serverConfig))
        idleUntil { activity.adm!!.isInitialised }
        assertEquals(1, logged("call stringRequest.onErrorResponse"))
        assertNotNull(activity.adm!!.cfg.getJSONObject("admob").opt("mInterstitialAd"))
        assertEquals(VISIBLE, activity.adView<AdView>()!!.visibility)
    }

    @Test
    fun admobBannerShowsInTheConfiguredSizeAndRsyaStaysHidden() {
        // The config value large_banner is expected to come out as AdSize.LARGE_BANNER. While
        // admob shows, the Yandex banner stays GONE.
        val activity = launch(config { getJSONObject("admob").put("banner_size", "large_banner") }).get()
        val admob = activity.adView<AdView>()!!
        assertEquals(VISIBLE, admob.visibility)
        assertSame(AdSize.LARGE_BANNER, admob.adSize)
        assertEquals(GONE, activity.adView<YandexAdView>()!!.visibility)
    }

    @Test
    fun rsyaBannerShowsWhenAdmobFails() {
        // Every admob load now fails, so the Yandex banner is expected to take the slot.
        AdRequest.failLoads = true
        val activity = launch().get()
        assertEquals(GONE, activity.adView<AdView>()!!.visibility)
        assertEquals(VISIBLE, activity.adView<YandexAdView>()!!.visibility)
    }

    @Test
    fun disabledSectionOrBannerKeepsThatBannerOut() {
        // banner_enabled 0 and rsya enabled 0 keep both views out of the container, but the
        // Appodeal BannerView is still added.
        val activity = launch(config {
            getJSONObject("admob").put("banner_enabled", 0)
            getJSONObject("rsya").put("enabled", 0)
        }).get()
        assertNull(activity.adView<AdView>())
        assertNull(activity.adView<YandexAdView>())
        assertNotNull(activity.adView<BannerView>())
    }

    @Test
    fun pageFromTheBridgeShowsOneInterstitialAndADisabledPageNone() {
        val activity = launch().get()
        ShadowLog.clear()
        // The served config enables interstitials for index but not for shop, so the count stays
        // at 1 after the second call.
        activity.fromPage { showAds("index") }
        assertEquals(1, interstitialsShown())
        activity.fromPage { showAds("shop") }
        assertEquals(1, interstitialsShown())
    }

    @Test
    fun callersRunnableRunsAtOnceOnADisabledPageAndOnceWhenTheAdCloses() {
        val ads = launch().get().adm!!
        var runs = 0
        // On shop the runnable runs at once. On index it waits for the interstitial's close
        // callback, which is posted to the main looper, so it only counts after idle(). The last
        // call passes no runnable, and the earlier one must not run again.
        ads.showAds("shop") { runs++ }
        assertEquals(1, runs)
        ads.showAds("index") { runs++ }
        assertEquals(1, runs)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, runs)
        ads.showAds("index")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, runs)
    }

    @Test
    fun nativeAdShowsOnEnabledPagesOnceTheConfigHasLoaded() {
        val activity = launch().get()
        val views = List(3) { NativeBannerView(activity).apply { visibility = GONE } }
        // A new Ads that has not loaded any config leaves views[0] GONE, shop leaves views[1]
        // GONE, and only index on the launched adm fills views[2].
        Ads(activity, "").showNativeAd("index", views[0], null, null)
        activity.adm!!.showNativeAd("shop", views[1], null, null)
        activity.adm!!.showNativeAd("index", views[2], null, null)
        assertEquals(listOf(GONE, GONE, VISIBLE), views.map { it.visibility })
        assertNotNull(views[2].ad)
    }

    @Test
    fun resumeShowsTheAppodealBannerAgain() {
        val controller = launch()
        val banner = controller.get().adView<BannerView>()!!
        banner.visibility = GONE
        // The Appodeal stub's onResume makes the banner visible again only when it has children,
        // that is, when it was shown before.
        controller.pause().resume()
        assertEquals(VISIBLE, banner.visibility)
    }

    @Test
    fun pageAdsCounterComesFromTheConfigElseThree() {
        val ads = launch().get().adm!!
        // index has its own counter in the served config (5). shop has none and falls back to 3.
        assertEquals(5, ads.getPageAdsCounter("index"))
        assertEquals(3, ads.getPageAdsCounter("shop"))
    }

    @Test
    fun testModeGivesTheNetworksTestUnitsInsteadOfTheConfigs() {
        val activity = launch().get()
        // In test mode the banners carry each network's test unit IDs, not the IDs from the
        // config.
        assertEquals("ca-app-pub-3940256099942544/6300978111", activity.adView<AdView>()!!.adUnitId)
        assertEquals("R-M-DEMO-320x50", activity.adView<YandexAdView>()!!.blockId)
    }
}
