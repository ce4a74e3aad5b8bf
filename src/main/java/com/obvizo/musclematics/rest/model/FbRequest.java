package com.obvizo.musclematics.rest.model;

/**
 * Body of POST social/fbAuth.
 */
public class FbRequest
{
    /**
     * Facebook access token.
     */
    private String accessToken;

    /**
     * Despite the name, the token's expiry instant in epoch ms.
     */
    private long expiryDays;

    /**
     * 13 for Android.
     */
    private int platformId;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public FbRequest()
    {
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public long getExpiryDays()
    {
        return expiryDays;
    }

    public void setExpiryDays(long expiryDays)
    {
        this.expiryDays = expiryDays;
    }

    public int getPlatformId()
    {
        return platformId;
    }

    public void setPlatformId(int platformId)
    {
        this.platformId = platformId;
    }
}
