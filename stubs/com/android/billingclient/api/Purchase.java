// Stand-in for Google Play Billing Library 3 (com.android.billingclient.api.Purchase): one owned
// in-app product and the result of BillingClient.queryPurchases.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String mSku;
    private final int mPurchaseState;
    private final String mPurchaseToken;
    boolean acknowledged;

    Purchase(String sku, int purchaseState, boolean acknowledged, String purchaseToken) {
        mSku = sku;
        mPurchaseState = purchaseState;
        mPurchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    /**
     * The library's PurchasesResult also offers getBillingResult and getResponseCode; this one
     * only exposes the purchase list.
     */
    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            mBillingResult = billingResult;
            mPurchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
