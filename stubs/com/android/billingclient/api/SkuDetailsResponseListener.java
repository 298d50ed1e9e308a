// Stand-in for Google Play Billing Library 3 (com.android.billingclient.api.SkuDetailsResponseListener):
// the answer to querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
