package com.obvizo.musclematics.ui.subscription.billing;

import java.util.Arrays;
import java.util.List;

/**
 * Billing values like product IDs (SKUs).
 */
public final class BillingConstants {
    public static final String SKU_PRODUCT1 = "com.musclematics.product1";

    private BillingConstants() {}

    /**
     * SKU of the half-yearly subscription item in google play store.
     */
    public static final String SKU_SUBS_HALF_YEARLY = "com.obvizo.musclematics.sixmonth";

    /**
     * SKU of the monthly subscription item in google play store.
     */
    public static final String SKU_SUBS_MONTHLY = "com.obvizo.musclematics.monthly";

    /**
     * Order is monthly, then half-yearly. Arrays.asList wraps this array as a fixed-size list: add
     * and remove throw, and set writes through to this array.
     */
    private static final String[] SUBSCRIPTIONS_SKUS = new String[] {
           SKU_SUBS_MONTHLY,
            SKU_SUBS_HALF_YEARLY};



    /**
     * Returns the list of SKUs.
     * @param itemType the SKU type, e.g. "subs"
     * @return list of SKUs
     */
    public static final List<String> getSkuList(String itemType) {

        return itemType == "subs"
                ? Arrays.asList(SUBSCRIPTIONS_SKUS)
                : Arrays.asList(SUBSCRIPTIONS_SKUS);
    }
}
