package com.obvizo.musclematics.rest.model;

import java.util.List;

/**
 * One workout history row of POST workout/logs/fetch.
 */
public class WorkoutHistoryList
{
    /**
     * Workout history id.
     */
    private Long workHisId;

    private String workoutName;

    /**
     * Total logged sets.
     */
    private int exeHisSet;

    /**
     * Exercises of the history, in order.
     */
    private List<WorkoutExerciseHistoryList> exeList;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public WorkoutHistoryList()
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

    public String getWorkoutName()
    {
        return workoutName;
    }

    public void setWorkoutName(String workoutName)
    {
        this.workoutName = workoutName;
    }

    public int getExeHisSet()
    {
        return exeHisSet;
    }

    public void setExeHisSet(int exeHisSet)
    {
        this.exeHisSet = exeHisSet;
    }

    public List<WorkoutExerciseHistoryList> getExeList()
    {
        return exeList;
    }

    public void setExeList(List<WorkoutExerciseHistoryList> exeList)
    {
        this.exeList = exeList;
    }
}
