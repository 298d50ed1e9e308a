/*
 * Looks up the user's in-app purchases once per checkAds call and turns the ads flag of the
 * activity's MNViewModel on or off. The constructor gets that view model through
 * ViewModelProvider, so the flag lands in the instance shared by everything scoped to the same
 * activity. checkAds builds a new BillingClient and connects. Only when setup answers OK does it
 * scan the purchase list for the ads-removal SKU, and it closes the connection afterwards.
 */
package monitor.kmv.multinotes.ui.main;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Checks at start whether the ads removal (mSkuId) is purchased and sets the ads flag through
 * MNViewModel: ads on without the purchase, off with it.
 */
public class BillingHelper {
    private final FragmentActivity mActivity;
    private final MNViewModel mViewModel;
    private BillingClient mBillingClient;
    private final String mSkuId = "ads_disable";

    public BillingHelper(FragmentActivity activity) {
        mActivity = activity;
        mViewModel = new ViewModelProvider(activity).get(MNViewModel.class);
    }

    public void checkAds() {
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener((billingResult, purchases) -> {
                })
                .enablePendingPurchases()
                .build();

        // If setup fails the flag keeps the value of the last successful check.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Starts false, so a null or empty purchase list turns ads on.
                    boolean paid = false;
                    List<Purchase> res = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
                            .getPurchasesList();
                    if (res != null) {
                        for (Purchase purchase : res) {
                            // A purchase counts only when it has the matching SKU and the
                            // PURCHASED state; a pending purchase leaves ads on.
                            if (mSkuId.equals(purchase.getSku())
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                paid = true;
                            }
                        }
                    }
                    mViewModel.setAds(!paid);
                }
                // The connection is closed after every setup result, so each checkAds call works
                // on its own fresh client.
                mBillingClient.endConnection();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
