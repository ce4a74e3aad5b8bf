package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test code's hand on the billing stand-in's store, for the workout player's tests: it makes the
 * store own a monthly subscription (paid), or nothing again.
 */
public final class WorkoutPlayerStore {

    private WorkoutPlayerStore() {
    }

    /** The store owns a monthly subscription bought just now, under the given purchase token. */
    public static void ownMonthly(String purchaseToken) throws JSONException {
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + purchaseToken)
                .put("packageName", "com.obvizo.musclematics")
                .put("productId", "com.obvizo.musclematics.monthly")
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", purchaseToken)
                .put("autoRenewing", true);
        BillingStandInState.addPurchase(BillingClient.SkuType.SUBS, new Purchase(json.toString(), ""));
    }

    public static void ownNothing() {
        BillingStandInState.clear();
    }
}
