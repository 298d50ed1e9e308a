/*
 * Dialog with a store-page link, a share action and an in-app purchase that turns ads off, built
 * on the Play Billing Library. onCreateView creates a BillingClient whose purchase listener sends
 * each successful ads-off purchase to payComplete, then connects. Once connected, it checks owned
 * in-app purchases and loads the product's SkuDetails to show the offer when nothing is owned or a
 * purchase is not a completed ads-off one. launchBilling needs those loaded details. payComplete
 * hides the offer and acknowledges new purchases, and the ads flag in MNViewModel changes on the
 * acknowledgement result.
 */
package monitor.kmv.multinotes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import monitor.kmv.multinotes.ui.main.MNViewModel;

public class SettingGPFragment extends DialogFragment {
    private ImageButton mGPButton;
    private ImageButton mShareButton;
    private ImageButton mAdsButton;
    private LinearLayout mAdsLayout;
    private TextView mPurchaseText;
    private BillingClient mBillingClient;
    /**
     * Details loaded by querySkuDetails, keyed by product id; launchBilling reads from here.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Product id of the ads-off item. It is used for the detail query, for matching purchases and
     * by the ads button.
     */
    private String mSkuId = "ads_disable";
    private MNViewModel mViewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the activity, so the ads flag set here is the instance the
        // activity's other fragments get.
        mViewModel = new ViewModelProvider(requireActivity()).get(MNViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gp_setting, container, false);
        mGPButton = rootView.findViewById(R.id.google_play);
        mShareButton = rootView.findViewById(R.id.share_app);
        mAdsButton = rootView.findViewById(R.id.ads_off);
        mAdsLayout = rootView.findViewById(R.id.ads_layout);
        mPurchaseText = rootView.findViewById(R.id.ads_off_text);

        mBillingClient = BillingClient.newBuilder(requireContext())
                .setListener((billingResult, purchases) -> {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            String sku = purchase.getSku();
                            if (mSkuId.equals(sku)) {
                                payComplete(purchase);
                            }
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Nothing is queried when setup fails, and onBillingServiceDisconnected does
                // nothing.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    List<Purchase> res = queryPurchases();
                    // A null or empty list of owned in-app purchases means the offer details are
                    // loaded.
                    if (res == null || res.size() == 0){
                        querySkuDetails();
                    }
                    if (res != null) {
                        for (Purchase purchase : res) {
                            String sku = purchase.getSku();
                            // Each owned purchase is checked separately. A completed ads-off
                            // purchase goes to payComplete. Any other one, such as another product
                            // or a pending purchase, turns the ads flag on and loads the offer, so
                            // two such purchases give two detail queries.
                            if (mSkuId.equals(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                payComplete(purchase);
                            } else {
                                mViewModel.setAds(true);
                                querySkuDetails();
                            }
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        mGPButton.setOnClickListener(v -> {
            String appPackageName = requireActivity().getPackageName();

            try {
                // The market: scheme targets the store app. If no activity handles it,
                // ActivityNotFoundException sends the same listing to an https web URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });

        mShareButton.setOnClickListener(v -> {
            try {
                String appPackageName = requireActivity().getPackageName();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_msg string followed by the store web link for this
                // package.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        requireActivity().getResources().getString(R.string.share_msg) +
                                " https://play.google.com/store/apps/details?id=" + appPackageName);
                sendIntent.setType("text/plain");
                // An explicit intent is built for every activity that takes plain text, except
                // those in this app's own package.
                List<ResolveInfo> resInfoList = requireActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
                List<Intent> targetIntents = new ArrayList<>();
                if (!resInfoList.isEmpty()) {
                    for (ResolveInfo resolveInfo : resInfoList) {
                        Intent intent = new Intent(sendIntent);
                        if (!resolveInfo.activityInfo.packageName.equalsIgnoreCase(requireActivity().getApplicationContext().getPackageName())) {
                            intent.setPackage(resolveInfo.activityInfo.packageName);
                            intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            targetIntents.add(intent);
                        }
                    }
                    // The first target becomes the chooser's main intent, and the rest go in
                    // EXTRA_INITIAL_INTENTS. Any exception in this handler is only printed.
                    Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), getString(R.string.share_note));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Works only after details for mSkuId have been cached.
        mAdsButton.setOnClickListener(v -> launchBilling(mSkuId));

        ImageButton back = rootView.findViewById(R.id.back_arrow);
        back.setOnClickListener(v -> dismiss());

        return rootView;
    }


    /**
     * Requests details for the single in-app product mSkuId. The callback runs when the library
     * answers.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(mSkuId);
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                (billingResult, skuDetailsList) -> {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Each returned item is cached for launchBilling and makes the offer
                        // visible. Description Remove ads and price $0.99 give Remove ads <b>
                        // $0.99</b>, rendered by Html.fromHtml.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                            //product exists
                            mAdsLayout.setVisibility(View.VISIBLE);
                            String text = String.format("%s <b> %s</b>", skuDetails.getDescription(), skuDetails.getPrice());
                            mPurchaseText.setText(Html.fromHtml(text));
                        }
                    }
                });
    }

    public void launchBilling(String id) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(Objects.requireNonNull(mSkuDetailsMap.get(id))).build();
        mBillingClient.launchBillingFlow(requireActivity(), flowParams);
    }

    private List<Purchase> queryPurchases() {
        // The returned list may be null; the setup callback checks for that.
        Purchase.PurchasesResult queryAlreadyPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
        return alreadyPurchases;
    }

    private void payComplete(Purchase purchase) {
        // The offer is hidden for any purchase passed in, whatever its state. Only a PURCHASED one
        // not yet acknowledged is acknowledged.
        mAdsLayout.setVisibility(View.GONE);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        billingResult -> {
                            int responseCode = billingResult.getResponseCode();
                            // 0 is BillingResponseCode.OK, and only then is the ads flag turned
                            // off. An already acknowledged purchase hides the offer without
                            // changing the flag here.
                            if (responseCode == 0){
                                mViewModel.setAds(false);
                            }
                            String debugMessage = billingResult.getDebugMessage();
                        });
            }
        }
    }

    @Override
    public void onResume() {
        Display displayMetrics = requireActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        displayMetrics.getSize(point);
        // Same sizing as SettingAlarmFragment: two thirds of the display width in landscape, full
        // width in portrait, height wrapping the content.
        int displayWidth = (int) (point.x / 1.5);
        int orientation = requireActivity().getResources().getConfiguration().orientation;
        int width = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? displayWidth : ViewGroup.LayoutParams.MATCH_PARENT;

        Objects.requireNonNull(this.requireDialog().getWindow()).setLayout(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }
}
