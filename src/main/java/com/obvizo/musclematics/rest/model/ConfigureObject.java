package com.obvizo.musclematics.rest.model;

import java.io.Serializable;

/**
 * Values edited in the configure dialog for one exercise of a workout. Passed in a Bundle, so it is
 * Serializable.
 */
public class ConfigureObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * 11 time, 12 reps.
     */
    private int configTypeId;

    /**
     * Seconds for type 11, repetitions for type 12.
     */
    private int typeCount;

    /**
     * Rest in seconds after the exercise.
     */
    private int restTime;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public ConfigureObject()
    {
    }

    public int getConfigTypeId()
    {
        return configTypeId;
    }

    public void setConfigTypeId(int configTypeId)
    {
        this.configTypeId = configTypeId;
    }

    public int getTypeCount()
    {
        return typeCount;
    }

    public void setTypeCount(int typeCount)
    {
        this.typeCount = typeCount;
    }

    public int getRestTime()
    {
        return restTime;
    }

    public void setRestTime(int restTime)
    {
        this.restTime = restTime;
    }
}
