// Stand-in for the Play Billing Library 1.x (com.android.billingclient.api.BillingClient). No
// store is contacted and it answers unpaid: it lists the SKUs asked for (prices from a small
// table keyed by the period named in the SKU, in USD), owns no purchase, and a purchase flow ends
// with USER_CANCELED and no purchases. Only test code in this package can give it an owned
// purchase, through BillingStandInState. Callbacks arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BillingClient {

    @IntDef({BillingResponse.FEATURE_NOT_SUPPORTED, BillingResponse.SERVICE_DISCONNECTED,
            BillingResponse.OK, BillingResponse.USER_CANCELED, BillingResponse.SERVICE_UNAVAILABLE,
            BillingResponse.BILLING_UNAVAILABLE, BillingResponse.ITEM_UNAVAILABLE,
            BillingResponse.DEVELOPER_ERROR, BillingResponse.ERROR,
            BillingResponse.ITEM_ALREADY_OWNED, BillingResponse.ITEM_NOT_OWNED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @StringDef({SkuType.INAPP, SkuType.SUBS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String TAG = "BillingClient";
    private static final String CURRENCY = "USD";

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int CLOSED = 3;

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return state == CONNECTED;
    }

    /** Connects; the listener hears OK on the main looper (DEVELOPER_ERROR once the client was ended). */
    public void startConnection(final BillingClientStateListener listener) {
        if (state == CONNECTED) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            });
            return;
        }
        if (state == CLOSED) {
            Log.w(TAG, "Client was already closed and can't be reused. Please create another instance.");
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResponse.DEVELOPER_ERROR);
                }
            });
            return;
        }
        state = CONNECTING;
        post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return;
                }
                state = CONNECTED;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Closes the client for good; callbacks not yet delivered are dropped. */
    public void endConnection() {
        state = CLOSED;
    }

    /** The purchases owned of the given type (none unless a test added some). */
    public Purchase.PurchasesResult queryPurchases(@SkuType String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        if (skuType == null || skuType.isEmpty()) {
            Log.w(TAG, "Please provide a valid SKU type.");
            return new Purchase.PurchasesResult(BillingResponse.DEVELOPER_ERROR, null);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK,
                BillingStandInState.purchases(skuType, packageName));
    }

    /** Details for each SKU asked for, delivered on the main looper. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            deliverSkuDetails(listener, BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        String skuType = params.getSkuType();
        List<String> skus = params.getSkusList();
        if (skuType == null || skuType.isEmpty() || skus == null) {
            Log.w(TAG, "Please fix the input params. SKU type and SKU list can't be empty.");
            deliverSkuDetails(listener, BillingResponse.DEVELOPER_ERROR, null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            // Every SKU asked for gets made-up details, so the list always matches the request in
            // length; the real library leaves out SKUs that the Play Store does not know.
            details.add(skuDetails(sku, skuType));
        }
        deliverSkuDetails(listener, BillingResponse.OK, details);
    }

    /**
     * Starts a purchase flow. It ends unpaid: the PurchasesUpdatedListener hears USER_CANCELED
     * with no purchases, or ITEM_ALREADY_OWNED when the SKU is owned already.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used and no purchase screen appears, unlike the real library,
        // which opens the Play purchase dialog over that activity and reports what the user did.
        if (!isReady()) {
            deliverPurchasesUpdated(BillingResponse.SERVICE_DISCONNECTED);
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        String sku = params.getSku();
        String skuType = params.getSkuType();
        if (sku == null || sku.isEmpty() || skuType == null || skuType.isEmpty()) {
            Log.w(TAG, "Please fix the input params. SKU and SKU type can't be empty.");
            deliverPurchasesUpdated(BillingResponse.DEVELOPER_ERROR);
            return BillingResponse.DEVELOPER_ERROR;
        }
        if (BillingStandInState.owns(sku)) {
            deliverPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED);
        } else {
            Log.i(TAG, "Purchase flow for " + sku + " ends unpaid.");
            deliverPurchasesUpdated(BillingResponse.USER_CANCELED);
        }
        return BillingResponse.OK;
    }

    private void deliverSkuDetails(final SkuDetailsResponseListener listener, final int code, final List<SkuDetails> details) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(code, details);
            }
        });
    }

    private void deliverPurchasesUpdated(final int code) {
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(code, null);
            }
        });
    }

    /** Runs on the main looper unless the client has been ended by then. */
    private void post(final Runnable delivery) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CLOSED) {
                    delivery.run();
                }
            }
        });
    }

    private static SkuDetails skuDetails(String sku, String skuType) {
        long micros = priceMicros(sku);
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", skuType);
            json.put("price", String.format(Locale.US, "$%.2f", micros / 1_000_000.0));
            json.put("price_amount_micros", micros);
            json.put("price_currency_code", CURRENCY);
            // The title and description are only the SKU, and the price comes from the name-based
            // table below; in the real library all of these come from the item's listing in the
            // store.
            json.put("title", sku);
            json.put("description", sku);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The price table: by the period the SKU's name mentions. */
    private static long priceMicros(String sku) {
        String s = sku.toLowerCase(Locale.US);
        if (s.contains("year") || s.contains("annual")) {
            return 59_990_000L;
        }
        if (s.contains("six") || s.contains("6month") || s.contains("half")) {
            return 39_990_000L;
        }
        if (s.contains("month")) {
            return 9_990_000L;
        }
        if (s.contains("week")) {
            return 2_990_000L;
        }
        return 4_990_000L;
    }
}
