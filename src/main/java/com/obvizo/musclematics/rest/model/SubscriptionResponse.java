package com.obvizo.musclematics.rest.model;

/**
 * Data of POST subscription/android.
 */
public class SubscriptionResponse
{
    /**
     * 1 new subscription, 3 store account linked to another user, 4 old subscription renewed, 7
     * expired.
     */
    private int code;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public SubscriptionResponse()
    {
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }
}
