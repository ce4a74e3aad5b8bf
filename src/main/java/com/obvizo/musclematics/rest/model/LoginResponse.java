package com.obvizo.musclematics.rest.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user, returned by auth, auth/skip, social/*, signup, pwd/reset and user/profile,
 * and stored in Realm keyed by id.
 */
public class LoginResponse extends RealmObject
{
    /**
     * Realm query field names.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_IS_LOGGED_IN = "isloggedIn";

    /**
     * User id. Boxed: callers compare it null-safely and store it only when non-null.
     */
    @PrimaryKey
    private Long id;

    private String firstName;

    private String lastName;

    private String name;

    private String email;

    /**
     * Sent back in the accessToken header of later calls.
     */
    private String accessToken;

    private String deviceId;

    private Integer roleId;

    private Integer signupThrough;

    private Integer platformId;

    private Integer status;

    /**
     * True while the user has an active subscription.
     */
    private boolean subscribed;

    /**
     * Local flag, true for the user of the current session. Realm field name isloggedIn.
     */
    private boolean isloggedIn;

    private PreferenceResponse preferenceResponse;

    /**
     * Public no-argument constructor, used by Moshi and Realm.
     */
    public LoginResponse()
    {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    public Integer getRoleId()
    {
        return roleId;
    }

    public void setRoleId(Integer roleId)
    {
        this.roleId = roleId;
    }

    public Integer getSignupThrough()
    {
        return signupThrough;
    }

    public void setSignupThrough(Integer signupThrough)
    {
        this.signupThrough = signupThrough;
    }

    public Integer getPlatformId()
    {
        return platformId;
    }

    public void setPlatformId(Integer platformId)
    {
        this.platformId = platformId;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }

    public PreferenceResponse getPreferenceResponse()
    {
        return preferenceResponse;
    }

    public void setPreferenceResponse(PreferenceResponse preferenceResponse)
    {
        this.preferenceResponse = preferenceResponse;
    }

    public boolean isIsloggedIn()
    {
        return isloggedIn;
    }

    public boolean getIsloggedIn()
    {
        return isloggedIn;
    }

    public void setIsloggedIn(boolean isloggedIn)
    {
        this.isloggedIn = isloggedIn;
    }
}
