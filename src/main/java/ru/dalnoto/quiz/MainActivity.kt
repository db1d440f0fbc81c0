/*
 * Hosts a full-screen WebView quiz page loaded from the app assets, with an ad area, and sells
 * in-app coin packs through the Play Billing library. onCreate loads a product list from a JSON
 * asset, pushes it to the page, and starts billing. Billing then fills in localized titles, prices
 * and counts and pushes the list again. The page sends commands as name=value strings to exec,
 * which can launch a purchase, share, send email or record the current page name. Each completed
 * or restored purchase credits coins to the page through JavaScript and is then consumed so it can
 * be bought again.
 */
package ru.dalnoto.quiz

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import org.json.JSONArray
import org.json.JSONObject

import ru.dalnoto.quiz.ads.Ads
import ru.dalnoto.quiz.utils.Utility
import ru.dalnoto.quiz.webviewComponents.MyJavaInterface
import ru.dalnoto.quiz.webviewComponents.MyWebChromeClient
import ru.dalnoto.quiz.webviewComponents.MyWebViewClient

import timber.log.Timber

class MainActivity : AppCompatActivity()  {
    /**
     * Set in onCreate before any other method uses it; every script call into the page goes
     * through loadUrl on this view.
     */
    lateinit var webView: WebView
    lateinit var adContainer: FrameLayout
    var adm: Ads? = null
    /**
     * Product list read from the JSON asset; each entry has an id matching a Play SKU plus text,
     * price and count fields, which billing callbacks overwrite in place.
     */
    lateinit var jsonPurchases: JSONArray
    var mBillingClient: BillingClient? = null
    /**
     * SKU details from the last successful query, keyed by SKU id; launchBilling looks products up
     * here.
     */
    var mSkuDetailsMap: MutableMap<String, SkuDetails> = HashMap()
    /**
     * Name of the page currently shown, as last reported through exec's page command;
     * onBackPressed decides by it.
     */
    var page: String = "index"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        setContentView(R.layout.activity_main)
        webView = findViewById(R.id.WebView)
        adContainer = findViewById(R.id.adContainer)
        // Order matters: adContainer must be found before it is handed to the ad manager, and
        // jsonPurchases must be loaded before initWebView and initBilling read it.
        initAdvertising("MainActivity", getString(R.string.serverConfig))
        loadJsonPurchases()
        initWebView()
        initBilling()
    }

    fun initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets the page be inspected with remote debugging tools on KitKat and later.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webChromeClient = MyWebChromeClient()
        webView.webViewClient = MyWebViewClient()
        // Exposes MyJavaInterface to page scripts under the global name jsi.
        webView.addJavascriptInterface(MyJavaInterface(this), "jsi")
        webView.loadUrl("file:///android_asset/index.html")
    }

    fun loadJsonPurchases() {
        // The asset name comes from a string resource; a JSON parse failure is only logged and
        // leaves jsonPurchases unset.
        val jsonPurchasesFile = getString(R.string.jsonPurchases)
        val jsonStr = readAssetFileAsString(jsonPurchasesFile)
        try {
            jsonPurchases = JSONArray(jsonStr)
            setJsonPurchasesToWebview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        if (Timber.treeCount() > 0) Timber.d("onBackPressed page: $page")
        // On the index page the normal back action runs; on any other page the page's own
        // app.goBack() handles it and the activity stays open.
        if (page == "index") {
            super.onBackPressed()
        } else {
            webView.loadUrl("javascript:app.goBack()")
        }
    }

    override fun onResume() {
        super.onResume()
        adm?.onResume()
    }

    private fun readAssetFileAsString(sourceHtmlLocation: String): String {
        // use closes the reader after the whole asset has been read as text.
        return application.assets.open(sourceHtmlLocation)
            .bufferedReader().use { it.readText() }
    }

    fun initAdvertising(pagename: String, cfg_url: String?) {
        if (Timber.treeCount() > 0) Timber.d("call initAdvertising cfg_url:$cfg_url")
        // A null config URL becomes an empty string before it reaches Ads.
        adm = Ads(
            this,
            cfg_url ?: ""
        )
        adm?.setTestMode(Constants.TEST_MODE)
        adm?.setAdContainer(this.adContainer)
        adm?.showAds(pagename)
    }

    fun showAds(pagename: String) {
        adm?.showAds(pagename)
    }


    /**
     * Универсальная функция из JavaScript
     * @param args String
     */
    fun exec(args: String) {
        if (Timber.treeCount() > 0) Timber.d("exec $args")

        // Commands come as name or name=value, e.g. "buy=2" splits into ["buy", "2"]; names not
        // listed below are ignored.
        val arr = args.split('=')

        when (arr[0]) {
            "getInapp" -> {
                setJsonPurchasesToWebview()
            }
            "buy"   -> {
                try {
                    // The value is an index into jsonPurchases: "buy=2" takes the third product's
                    // id and starts its billing flow; a bad number or index is caught and only
                    // logged.
                    val idx = arr[1].toInt()
                    val item = jsonPurchases.getJSONObject(idx)
                    val sku = item.getString("id")
                    launchBilling(sku)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "share" -> {
                // The {package_name} placeholder in the share message is replaced with this app's
                // package name.
                Utility.share(
                    this,
                    getString(R.string.shareTitle),
                    getString(R.string.shareSubj),
                    getString(R.string.shareMessage).replace("{package_name}", applicationContext.packageName)
                )
            }
            "email" -> {
                Utility.sendEmail(
                    this,
                    getString(R.string.support),
                    getString(R.string.mailSubject),
                    getString(R.string.mailText),
                    getString(R.string.mailTitle)
                )
            }
            "page"  -> {
                // Recorded for onBackPressed.
                page = arr[1]
                if (Timber.treeCount() > 0) Timber.d("PAGE: $page")
            }
        }
    }

    /*************************************
     * Виджет покупок
     ************************************/

    private fun initBilling() {
        // Receives results of purchase flows started by launchBilling; only OK results with a
        // non-null list are credited.
        val purchaseUpdateListener = PurchasesUpdatedListener { responseCode, purchases ->
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                processPurchasesList(purchases)
            }
        }
        mBillingClient = BillingClient.newBuilder(this).setListener(purchaseUpdateListener).build()

        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                // After a successful connection, product details are fetched asynchronously, while
                // purchases already owned but not yet consumed are restored and credited right
                // away.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    // получение деталей продуктов
                    querySkuDetails()
                    // восстановление покупок
                    val purchases = queryPurchases()
                    processPurchasesList(purchases)
                }
            }

            // Nothing is done on disconnect; later billing calls go to the same client.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun querySkuDetails() {
        val params = SkuDetailsParams.newBuilder()
        val skuList: MutableList<String> = ArrayList()

        // Every product id from the JSON list is queried as an in-app SKU.
        for (item in jsonPurchases) {
            val sku = item.getString("id")
            skuList.add(sku)
        }

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        mBillingClient?.querySkuDetailsAsync(
            params.build()
        ) { responseCode, skuDetailsList ->
            // Process the result.
            when (responseCode) {
                BillingClient.BillingResponse.OK -> {
                    // Each returned SKU is cached and its JSON entry updated, and the list is sent
                    // to the page once after all updates; other response codes leave the list as
                    // loaded.
                    for (skuDetails in skuDetailsList) {
                        mSkuDetailsMap[skuDetails.sku] = skuDetails
                        updateProductInfoFromGP(skuDetails)
                    }
                    setJsonPurchasesToWebview()
                }
                else -> {
                }
            }
        }
    }

    private fun updateProductInfoFromGP(skuDetails: SkuDetails) {
        val id = skuDetails.sku
        val item = findProductById(id)
        if (item != null) {
            // Название покупки
            val sku_title = skuDetails.title.replace(Regex(" \\(.*\$"), "");
            item.put("text", sku_title)
        }

        // Стоимость покупки
        val price_value: Int = Math.round((skuDetails.priceAmountMicros.toDouble() / 1e6).toFloat())
        var currency: String? = skuDetails.priceCurrencyCode
        // RUB and UAH show a localized currency string from resources; any other code is shown
        // raw, e.g. "150 USD".
        when (skuDetails.priceCurrencyCode) {
            "RUB" -> currency = getString(R.string.currency_rub)
            "UAH" -> currency = getString(R.string.currency_uah)
        }
        if (item != null) {
            item.put("price", "$price_value $currency")
        }

        // Размер покупки
        val count = skuDetails.description.replace(Regex("[^\\d]*"), "");
        // With no digits the existing count is kept as text; either way count is stored as a
        // string.
        var count_value: String? = if (count.isEmpty()) item?.getInt("count").toString() else count;
        if (item != null) {
            item.put("count", count_value);
        }
    }


    private fun queryPurchases(): List<Purchase> {
        val purchasesResult = mBillingClient?.queryPurchases(BillingClient.SkuType.INAPP)
        // Synchronous query of the owned in-app purchases.
        return purchasesResult!!.purchasesList
    }

    fun launchBilling(skuId: String) {
        // Uses details cached by querySkuDetails, so the flow depends on that query having
        // returned this SKU first.
        val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetailsMap[skuId])
                .build()
        mBillingClient?.launchBillingFlow(this, flowParams)
    }

    fun findProductById(skuId: String) : JSONObject? {
        // Linear scan returning the first entry whose id equals skuId, or null when none does.
        for (item in jsonPurchases) {
            val id = item.getString("id");
            if (TextUtils.equals(skuId, id)) {
                return item;
            }
        }
        return null;
    }


    fun processPurchasesList(purchases: List<Purchase>) {
        // Purchases whose SKU is not in the JSON list are skipped: they are neither credited nor
        // consumed.
        for (i in purchases.indices) {
            val id = purchases[i].sku
            val item = findProductById(id)
            if (item != null) {
                // что-то покупалось
                payComplete(purchases[i]);
            }
        }
    }

    private fun payComplete(purchase: Purchase) {
        if (Timber.treeCount() > 0) Timber.d("payComplete")
        val id = purchase.sku
        val item = findProductById(id)
        if (item != null) {
            Toast.makeText(this, getString(R.string.msgBuyCompleted), Toast.LENGTH_SHORT).show()
            // Credits the entry's count to the page, or 100 if count is missing; optInt also
            // parses the string count written by updateProductInfoFromGP.
            val script = String.format("javascript:app.changeUserMonets(%d)", item.optInt("count", 100))
            webView.loadUrl(script)
        }

        // Consume the purchase so it can be bought again
        val purchaseToken = purchase.purchaseToken
        // Consumption follows crediting so the same pack can be bought again.
        usePurchase(purchaseToken)
    }

    private fun usePurchase(purchaseToken: String) {
        // Consume the purchase async
        mBillingClient?.consumeAsync(purchaseToken) { responseCode, purchaseToken ->
            val toastAction = { Toast.makeText(this, "использовано", Toast.LENGTH_SHORT).show() }
        }
    }

    private fun setJsonPurchasesToWebview() {
        // Передать список покупок (с локализованной стоимостью)
        webView.post(object : Runnable {
            override fun run() {
                // renderInAppBox - общая функция отображения списка покупок
                val script = String.format("javascript:app.renderInAppBox('%s')", jsonPurchases.toString())
                webView.loadUrl(script)
            }
        })
    }


}
