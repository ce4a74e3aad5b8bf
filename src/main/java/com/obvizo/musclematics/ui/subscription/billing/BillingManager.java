package com.obvizo.musclematics.ui.subscription.billing;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvizo.musclematics.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing client for SubscriptionActivity: connects on creation, reports the
 * owned subscriptions, looks up SKU prices and starts purchase flows. Requests made while the
 * client is disconnected reconnect first and then run. Purchases are passed on as the store
 * reports them; the server checks them when SubscriptionActivity sends them.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    private boolean mIsServiceConnected;
    /**
     * The result of the last connection attempt. SubscriptionActivity re-queries purchases in
     * onResume only when this is OK.
     */
    private int mBillingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Callbacks to the screen, all on the main thread.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        /**
         * The owned purchases after a query or a finished purchase flow. Called with an empty list
         * when the flow was cancelled or failed, so the screen can stop waiting.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        // Once connected, the screen loads its prices and the owned subscriptions are reported.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /**
     * Called by the billing client when a purchase flow ends.
     */
    @Override
    public void onPurchasesUpdated(@BillingResponse int resultCode, @Nullable List<Purchase> purchases) {
        if (resultCode == BillingResponse.OK) {
            if (purchases != null) {
                mPurchases.addAll(purchases);
            }
            mBillingUpdatesListener.onPurchasesUpdated(new ArrayList<>(mPurchases));
        } else if (resultCode == BillingResponse.ITEM_ALREADY_OWNED) {
            // Owned but not known here yet: ask the store for the owned list, which reports it.
            Logger.i(TAG, "onPurchasesUpdated() - item already owned, querying purchases");
            queryPurchases();
        } else {
            if (resultCode == BillingResponse.USER_CANCELED) {
                Logger.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow");
            } else {
                Logger.i(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            }
            mBillingUpdatesListener.onPurchasesUpdated(new ArrayList<Purchase>());
        }
    }

    /**
     * Starts the store's purchase screen for one SKU of the given type ("subs" here).
     */
    public void initiatePurchaseFlow(final String skuId, final @SkuType String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "Launching purchase flow for " + skuId);
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(billingType)
                        .build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    /**
     * Asks the store for the details (price, currency) of the given SKUs.
     */
    public void querySkuDetailsAsync(final @SkuType String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(itemType)
                        .build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Reports the owned subscriptions to the listener. A failed query reports none.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(SkuType.SUBS);
                if (result.getResponseCode() != BillingResponse.OK) {
                    Logger.i(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
                    mBillingUpdatesListener.onPurchasesUpdated(new ArrayList<Purchase>());
                    return;
                }
                mPurchases.clear();
                if (result.getPurchasesList() != null) {
                    mPurchases.addAll(result.getPurchasesList());
                }
                mBillingUpdatesListener.onPurchasesUpdated(new ArrayList<>(mPurchases));
            }
        });
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
                Logger.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                mBillingClientResponseCode = billingResponseCode;
                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    // No store: report no purchases so the screen stops its spinner.
                    mBillingUpdatesListener.onPurchasesUpdated(new ArrayList<Purchase>());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // The connection was lost: reconnect, then run the request.
            startServiceConnection(runnable);
        }
    }
}
