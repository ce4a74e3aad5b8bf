// Stand-in for the Play Billing Library 1.x (com.android.billingclient.api.Purchase): an owned
// product, held as the JSON the store would send, with its signature.
package com.android.billingclient.api;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Unlike the library's Purchase, this stub offers no getOriginalJson or getSignature, so callers
 * cannot read back the raw JSON or its signature; both are used only in equals.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public String getPackageName() {
        return parsedJson.optString("packageName");
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public long getPurchaseTime() {
        return parsedJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    public boolean isAutoRenewing() {
        return parsedJson.optBoolean("autoRenewing");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Purchase)) {
            return false;
        }
        Purchase other = (Purchase) o;
        return originalJson.equals(other.originalJson)
                && (signature == null ? other.signature == null : signature.equals(other.signature));
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    /** The answer of BillingClient.queryPurchases. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        @BillingClient.BillingResponse
        public int getResponseCode() {
            return responseCode;
        }

        /** The purchases owned, or null when the query failed. */
        @Nullable
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
