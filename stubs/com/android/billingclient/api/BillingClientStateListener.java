// Stand-in for Google Play Billing Library 3 (com.android.billingclient.api.BillingClientStateListener):
// the outcome of BillingClient.startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
