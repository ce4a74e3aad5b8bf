package com.obvizo.musclematics.rest.model;

/**
 * One workout history: the data of GET history/{id} and the body and data of PUT history/log. Dates
 * are epoch ms; all fields are boxed so unset values are left out.
 */
public class WorkoutLogInfo
{
    /**
     * Workout history id.
     */
    private Long workHisId;

    private Long workoutId;

    private Long startDate;

    private Long completeDate;

    private String notes;

    private String workoutName;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public WorkoutLogInfo()
    {
    }

    public Long getWorkHisId()
    {
        return workHisId;
    }

    public void setWorkHisId(Long workHisId)
    {
        this.workHisId = workHisId;
    }

    public Long getWorkoutId()
    {
        return workoutId;
    }

    public void setWorkoutId(Long workoutId)
    {
        this.workoutId = workoutId;
    }

    public Long getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Long startDate)
    {
        this.startDate = startDate;
    }

    public Long getCompleteDate()
    {
        return completeDate;
    }

    public void setCompleteDate(Long completeDate)
    {
        this.completeDate = completeDate;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public String getWorkoutName()
    {
        return workoutName;
    }

    public void setWorkoutName(String workoutName)
    {
        this.workoutName = workoutName;
    }
}
