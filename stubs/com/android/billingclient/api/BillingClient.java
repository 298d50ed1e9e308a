// Stand-in for Google Play Billing Library 3 (com.android.billingclient.api.BillingClient).
// No Play Store here: it connects, has no purchases (unpaid), lists the one product `ads_disable`
// with a price, and a purchase attempt does not complete. Nothing here records a purchase; only
// test code can, in the tests' own sources.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The catalogue of in-app products this stand-in offers: SKU -> {description, price}.
    private static final Map<String, String[]> PRODUCTS = new LinkedHashMap<>();
    static {
        PRODUCTS.put("ads_disable", new String[]{"Turn off ads for good", "$1.99"});
    }

    // Purchases owned by the account, by SKU; empty unless a test records one.
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!mReady)
            return new Purchase.PurchasesResult(
                    new BillingResult(BillingResponseCode.ERROR, "not connected"), null);
        List<Purchase> list;
        synchronized (OWNED) {
            list = SkuType.INAPP.equals(skuType) ? new ArrayList<>(OWNED.values()) : new ArrayList<>();
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                String[] product = PRODUCTS.get(sku);
                if (product != null) details.add(new SkuDetails(sku, product[0], product[1]));
            }
        }
        int code = mReady ? BillingResponseCode.OK : BillingResponseCode.ERROR;
        mHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code, ""), details));
    }

    /** There is no store to pay in, so the purchase never completes and the listener hears nothing. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no Play Store");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ERROR;
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        BillingResult result = new BillingResult(code, "");
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
