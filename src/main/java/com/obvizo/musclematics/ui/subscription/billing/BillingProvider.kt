package com.obvizo.musclematics.ui.subscription.billing

/**
 * Exposes the BillingManager and the monthly and half-yearly subscription flags.
 *
 * Kotlin, so that SubscriptionActivity can implement the members as properties
 * (`override val billingManager`); a Kotlin property cannot override a Java getter method.
 */
interface BillingProvider {
    val billingManager: BillingManager
    val isMonthlySubscribed: Boolean
    val isHalfYearlySubscribed: Boolean
}
