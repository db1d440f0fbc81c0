/*
 * Stand-in for the Play Billing library's BillingClient (1.x API), which is not served here. It
 * connects at once with OK and sells from a store that holds nothing until a test's own call fills
 * STORE_PRODUCTS or STORE_PURCHASES. A billing flow answers unpaid (USER_CANCELED) unless a test
 * sets payNextFlow, which completes the next flow with a purchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static final Map<String, SkuDetails> STORE_PRODUCTS = new LinkedHashMap<>();
    public static final List<Purchase> STORE_PURCHASES = new ArrayList<>();
    public static boolean payNextFlow = false;
    private static int purchaseNumber = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the library's builder needs it to reach the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // This always reports OK on the next main-looper turn and never calls
        // onBillingServiceDisconnected. The library connects to the Play Store service, and that
        // connection can fail or drop.
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = STORE_PRODUCTS.get(sku);
            if (details != null && SkuType.INAPP.equals(params.getSkuType())) {
                found.add(details);
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    /**
     * skuType is ignored and the result has no response code: every held purchase comes back. The
     * library returns only purchases of the requested type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(STORE_PURCHASES));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.getSkuDetails();
        if (details == null) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        if (!STORE_PRODUCTS.containsKey(details.getSku())) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        if (!payNextFlow) {
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
            return BillingResponse.OK;
        }
        payNextFlow = false;
        try {
            final Purchase purchase = new Purchase(new JSONObject().put("productId", details.getSku())
                    .put("purchaseToken", "token-" + (++purchaseNumber)).toString());
            STORE_PURCHASES.add(purchase);
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
        } catch (JSONException e) {
            return BillingResponse.DEVELOPER_ERROR;
        }
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase purchase : STORE_PURCHASES) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                STORE_PURCHASES.remove(purchase);
                code = BillingResponse.OK;
                break;
            }
        }
        final int responseCode = code;
        handler.post(() -> consumeListener.onConsumeResponse(responseCode, purchaseToken));
    }
}
