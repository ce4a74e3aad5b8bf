package com.obvizo.musclematics.rest.model;

/**
 * Body of POST social/googleAuth.
 */
public class GmailRequest
{
    /**
     * Google server auth code; null when Google returned none.
     */
    private String authCode;

    /**
     * 13 for Android.
     */
    private int platformId;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public GmailRequest()
    {
    }

    public String getAuthCode()
    {
        return authCode;
    }

    public void setAuthCode(String authCode)
    {
        this.authCode = authCode;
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
