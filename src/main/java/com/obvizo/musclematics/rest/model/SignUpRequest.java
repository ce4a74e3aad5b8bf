package com.obvizo.musclematics.rest.model;

/**
 * Body of POST auth (email, password, platformId), auth/skip (platformId, deviceId) and signup
 * (names, email, password, platformId). Unset fields are null and left out of the JSON.
 */
public class SignUpRequest
{
    private String firstName;

    private String lastName;

    private String email;

    /**
     * MD5 hex of the typed password, from CommonUtils.hashMD5.
     */
    private String password;

    /**
     * 13 for Android.
     */
    private Integer platformId;

    /**
     * ANDROID_ID, for guest login.
     */
    private String deviceId;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public SignUpRequest()
    {
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public Integer getPlatformId()
    {
        return platformId;
    }

    public void setPlatformId(Integer platformId)
    {
        this.platformId = platformId;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }
}
