// Stand-in for Google Play Billing Library 3 (com.android.billingclient.api.PurchasesUpdatedListener):
// purchases reported after a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
