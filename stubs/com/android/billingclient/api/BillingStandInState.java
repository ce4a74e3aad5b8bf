// Part of the stand-in for the Play Billing Library 1.x: the store's record of what is owned.
// It starts empty and is package-private on purpose: only test code placed in this package
// (com.android.billingclient.api under src/test/java) can add a purchase; nothing in the app can.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class BillingStandInState {

    private static final List<Owned> OWNED = new ArrayList<>();
    private static int counter;

    private BillingStandInState() {
    }

    /** Owns the SKU from now on; for SUBS it is an auto-renewing subscription. */
    static synchronized void addPurchase(@BillingClient.SkuType String skuType, String sku) {
        int n = ++counter;
        OWNED.add(new Owned(skuType, sku, null, "GPA.0000-0000-0000-" + String.format(java.util.Locale.US, "%05d", n),
                "token-" + sku + "-" + n, System.currentTimeMillis(),
                BillingClient.SkuType.SUBS.equals(skuType)));
    }

    /** Owns exactly this purchase (its JSON as given) from now on. */
    static synchronized void addPurchase(@BillingClient.SkuType String skuType, Purchase purchase) {
        OWNED.add(new Owned(skuType, purchase.getSku(), purchase, null, null, 0, false));
    }

    /** Owns nothing again. */
    static synchronized void clear() {
        OWNED.clear();
        counter = 0;
    }

    static synchronized boolean owns(String sku) {
        for (Owned o : OWNED) {
            if (o.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<Purchase> purchases(String skuType, String packageName) {
        List<Purchase> result = new ArrayList<>();
        for (Owned o : OWNED) {
            if (o.skuType.equals(skuType)) {
                result.add(o.toPurchase(packageName));
            }
        }
        return result;
    }

    private static final class Owned {
        final String skuType;
        final String sku;
        final Purchase purchase;
        final String orderId;
        final String token;
        final long time;
        final boolean autoRenewing;

        Owned(String skuType, String sku, Purchase purchase, String orderId, String token, long time, boolean autoRenewing) {
            if (skuType == null || sku == null) {
                throw new NullPointerException("SKU type and SKU must not be null");
            }
            this.skuType = skuType;
            this.sku = sku;
            this.purchase = purchase;
            this.orderId = orderId;
            this.token = token;
            this.time = time;
            this.autoRenewing = autoRenewing;
        }

        Purchase toPurchase(String packageName) {
            if (purchase != null) {
                return purchase;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", orderId);
                json.put("packageName", packageName);
                json.put("productId", sku);
                json.put("purchaseTime", time);
                json.put("purchaseState", 0);
                json.put("purchaseToken", token);
                json.put("autoRenewing", autoRenewing);
                return new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
