package com.obvizo.musclematics.rest.model;

/**
 * Body of POST subscription/android, copied from a Play Billing purchase. Also logged with a plain
 * Moshi.
 */
public class SubscriptionRequest
{
    private String purchaseToken;

    private String orderId;

    /**
     * JSON key autoRenewing; Kotlin reads and writes it as isAutoRenewing.
     */
    private boolean autoRenewing;

    private String packageName;

    /**
     * The purchased SKU.
     */
    private String productId;

    /**
     * Epoch ms.
     */
    private Long purchaseTime;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public SubscriptionRequest()
    {
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public boolean isAutoRenewing()
    {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing)
    {
        this.autoRenewing = autoRenewing;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public Long getPurchaseTime()
    {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime)
    {
        this.purchaseTime = purchaseTime;
    }
}
