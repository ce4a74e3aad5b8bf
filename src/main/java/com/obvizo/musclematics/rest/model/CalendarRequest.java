package com.obvizo.musclematics.rest.model;

/**
 * Body of POST workout/logs/calendar (a whole month) and workout/logs/fetch (one day, optionally
 * filtered by workout name). Dates are epoch ms.
 */
public class CalendarRequest
{
    private long fromDate;

    private long toDate;

    /**
     * Device offset from UTC as returned by CommonUtils.getTimeZone(), e.g. "+05:30".
     */
    private String utcOffset;

    /**
     * Workout name filter for workout/logs/fetch; null or empty matches all.
     */
    private String name;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public CalendarRequest()
    {
    }

    public long getFromDate()
    {
        return fromDate;
    }

    public void setFromDate(long fromDate)
    {
        this.fromDate = fromDate;
    }

    public long getToDate()
    {
        return toDate;
    }

    public void setToDate(long toDate)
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
