package com.obvizo.musclematics.rest.model;

/**
 * Body of POST analytics: the logged sets of one exercise between fromDate and toDate (epoch ms).
 * Boxed fields, so unset values are left out of the JSON.
 */
public class AnalyticsRequest
{
    /**
     * 11 time, 12 reps.
     */
    private Integer configurationTypeId;

    private Long exerciseId;

    private Long fromDate;

    private Long toDate;

    /**
     * Device offset from UTC as returned by CommonUtils.getTimeZone(), e.g. "+05:30".
     */
    private String utcOffset;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public AnalyticsRequest()
    {
    }

    public Integer getConfigurationTypeId()
    {
        return configurationTypeId;
    }

    public void setConfigurationTypeId(Integer configurationTypeId)
    {
        this.configurationTypeId = configurationTypeId;
    }

    public Long getExerciseId()
    {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId)
    {
        this.exerciseId = exerciseId;
    }

    public Long getFromDate()
    {
        return fromDate;
    }

    public void setFromDate(Long fromDate)
    {
        this.fromDate = fromDate;
    }

    public Long getToDate()
    {
        return toDate;
    }

    public void setToDate(Long toDate)
    {
        this.toDate = toDate;
    }

    public String getUtcOffset()
    {
        return utcOffset;
    }

    public void setUtcOffset(String utcOffset)
    {
        this.utcOffset = utcOffset;
    }
}
