package com.obvizo.musclematics.rest.model;

/**
 * Number of workouts logged on one local day of the requested month.
 */
public class CalendarResponse
{
    /**
     * Day in yyyy-MM-dd.
     */
    private String workoutDate;

    private Integer workoutCount;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public CalendarResponse()
    {
    }

    public String getWorkoutDate()
    {
        return workoutDate;
    }

    public void setWorkoutDate(String workoutDate)
    {
        this.workoutDate = workoutDate;
    }

    public Integer getWorkoutCount()
    {
        return workoutCount;
    }

    public void setWorkoutCount(Integer workoutCount)
    {
        this.workoutCount = workoutCount;
    }
}
