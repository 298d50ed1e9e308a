// Stand-in for Google Play Billing Library 3 (com.android.billingclient.api.AcknowledgePurchaseResponseListener):
// the answer to acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
