package com.obvizo.musclematics.rest.model;

import io.realm.RealmObject;

/**
 * User preferences, the body and data of user/preferences. Stored in Realm as a link of
 * LoginResponse, without a primary key.
 */
public class PreferenceResponse extends RealmObject
{
    private long id;

    private long userId;

    private int languageId;

    /**
     * 1 metric, 2 imperial, 0 not chosen.
     */
    private int measurementId;

    private boolean allowWorkout;

    /**
     * Public no-argument constructor, used by Moshi and Realm.
     */
    public PreferenceResponse()
    {
    }

    public PreferenceResponse(long id, long userId, int languageId, int measurementId,
            boolean allowWorkout)
    {
        this.id = id;
        this.userId = userId;
        this.languageId = languageId;
        this.measurementId = measurementId;
        this.allowWorkout = allowWorkout;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public int getLanguageId()
    {
        return languageId;
    }

    public void setLanguageId(int languageId)
    {
        this.languageId = languageId;
    }

    public int getMeasurementId()
    {
        return measurementId;
    }

    public void setMeasurementId(int measurementId)
    {
        this.measurementId = measurementId;
    }

    public boolean getAllowWorkout()
    {
        return allowWorkout;
    }

    public void setAllowWorkout(boolean allowWorkout)
    {
        this.allowWorkout = allowWorkout;
    }
}
