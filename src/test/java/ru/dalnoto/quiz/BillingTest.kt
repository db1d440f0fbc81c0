/*
 * Robolectric tests of in-app billing through MainActivity, run against the stubbed BillingClient.
 * Its static STORE_PRODUCTS, STORE_PURCHASES and payNextFlow are filled by each test and emptied
 * in @After. Results are read from the scripts the activity loads into the WebView (sentToPage)
 * and from the latest toast.
 */
package ru.dalnoto.quiz

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Billing through MainActivity, with the stand-in store filled by the tests. */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    @After
    fun emptyStore() {
        // These are static, so products or a pending payNextFlow would otherwise leak into the
        // next test.
        BillingClient.STORE_PRODUCTS.clear()
        BillingClient.STORE_PURCHASES.clear()
        BillingClient.payNextFlow = false
    }

    private fun sell(sku: String, title: String, micros: Long, currency: String, description: String) {
        // Builds the JSON with the fields the SkuDetails stub reads. Prices are in micros, so
        // 79_490_000 means 79.49.
        BillingClient.STORE_PRODUCTS[sku] = SkuDetails(JSONObject().put("productId", sku).put("title", title)
            .put("price_amount_micros", micros).put("price_currency_code", currency)
            .put("description", description).toString())
    }

    private fun launch() = launcherActivity().setup().get()

    /**
     * The stub returns a copy of the held purchases, so an empty list means every purchase was
     * consumed.
     */
    private fun MainActivity.storePurchases() = mBillingClient!!.queryPurchases(BillingClient.SkuType.INAPP).purchasesList

    @Test
    fun storeTitlesPricesAndCountsReplaceTheLocalOnes() {
        sell("monets_100", "100 монет (Quiz)", 79_490_000, "RUB", "100 монет")
        sell("monets_500", "Мешок монет (Quiz)", 12_600_000, "UAH", "Мешок монет")
        sell("monets_1000", "1200 монет (Quiz)", 4_990_000, "USD", "1200 монет")
        // The last script is the renderInAppBox call. Stripping its wrapper leaves the product
        // JSON array.
        val sent = launch().sentToPage().last()
        val products = JSONArray(sent.removePrefix("javascript:app.renderInAppBox('").removeSuffix("')"))
        val shown = (0 until products.length()).map { products.getJSONObject(it) }
            .map { listOf(it.getString("text"), it.getString("price"), it.getString("count")) }
        // Prices round to whole units (79.49 becomes 79, 12.6 becomes 13, 4.99 becomes 5). Counts
        // follow the number in the store title when it has one: "1200 монет" gives 1200 for
        // monets_1000, and the title with no number keeps 500.
        assertEquals(listOf(
            listOf("100 монет", "79 руб.", "100"),
            listOf("Мешок монет", "13 грн", "500"),
            listOf("1200 монет", "5 USD", "1200")), shown)
    }

    @Test
    fun buyingIsUnpaidUntilThePurchaseCompletesThenCoinsAreAddedAndConsumed() {
        sell("monets_500", "500 монет (Quiz)", 299_000_000, "RUB", "500 монет")
        val activity = launch()
        activity.sentToPage().clear()
        // payNextFlow is false, so the stub answers USER_CANCELED. No coins are sent and no toast
        // appears.
        activity.pageCalls("buy=1")
        assertEquals(emptyList<String>(), activity.sentToPage())
        assertNull(ShadowToast.getLatestToast())

        // The next flow now completes. The app should send 500 coins, show the completed toast and
        // consume the purchase, which leaves the store empty.
        BillingClient.payNextFlow = true
        activity.pageCalls("buy=1")
        assertEquals(listOf("javascript:app.changeUserMonets(500)"), activity.sentToPage())
        assertEquals(activity.getString(R.string.msgBuyCompleted), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.storePurchases().isEmpty())
    }

    @Test
    fun purchaseHeldAtStartIsRestored() {
        // A purchase the store already holds at launch should be credited (1000 coins for
        // monets_1000) and consumed during startup.
        BillingClient.STORE_PURCHASES.add(Purchase("""{"productId":"monets_1000","purchaseToken":"t1"}"""))
        val activity = launch()
        assertTrue(activity.sentToPage().contains("javascript:app.changeUserMonets(1000)"))
        assertEquals(activity.getString(R.string.msgBuyCompleted), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.storePurchases().isEmpty())
    }

    @Test
    fun buyOutsideTheListOrBeforeTheStoreKnowsTheProductChangesNothing() {
        BillingClient.payNextFlow = true
        val activity = launch()
        activity.sentToPage().clear()
        // Out of range, not a number, and a listed product the empty store does not know. The stub
        // only clears payNextFlow when it completes a flow, so payNextFlow still being true shows
        // that no flow was paid.
        activity.pageCalls("buy=7", "buy=x", "buy=0")
        assertEquals(emptyList<String>(), activity.sentToPage())
        assertTrue(activity.storePurchases().isEmpty())
        assertTrue(BillingClient.payNextFlow)
    }
}
