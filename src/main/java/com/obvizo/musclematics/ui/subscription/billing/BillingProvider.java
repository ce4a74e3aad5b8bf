package com.obvizo.musclematics.ui.subscription.billing;

/**
 * Exposes the BillingManager and the monthly and half-yearly subscription flags.
 */
public interface BillingProvider {
        BillingManager getBillingManager();
        boolean isMonthlySubscribed();
        boolean isHalfYearlySubscribed();
}
