/*
 * Holds one analytics row as decoded from JSON. Its ids and date are boxed Longs that stay null
 * when the key is absent. The counts and weights are primitive ints that stay 0 instead, so a
 * missing figure reads as zero and cannot be told apart from a real zero.
 */
package com.obvizo.musclematics.rest.model;

/**
 * One row of the analytics list: the sets of one exercise in one workout history.
 */
public class GraphDetailList
{
    /**
     * Workout history id.
     */
    private Long workHisId;

    private Long exerciseId;

    private String exerciseName;

    private String workoutName;

    /**
     * When the history was logged, epoch ms.
     */
    private Long addDate;

    /**
     * Number of sets of this exercise logged in the history.
     */
    private int sets;

    /**
     * Total reps, or seconds for timed exercises, of the history.
     */
    private int totalRepsOrTime;

    /**
     * Average reps or seconds, in the same unit as totalRepsOrTime; it arrives from the server and
     * is not computed here.
     */
    private int avgRepsOrTime;

    /**
     * Largest value in the same unit as totalRepsOrTime.
     */
    private int maxRepsOrTime;

    /**
     * Total weight lifted in the history.
     */
    private int totalWeight;

    /**
     * Average weight, in the same unit as totalWeight.
     */
    private int avgWeight;

    /**
     * Largest weight, in the same unit as totalWeight.
     */
    private int maxWeight;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public GraphDetailList()
    {
    }

    /**
     * May return null; assigning it to a long unboxes it and throws NullPointerException, so check
     * it first.
     */
    public Long getWorkHisId()
    {
        return workHisId;
    }

    public void setWorkHisId(Long workHisId)
    {
        this.workHisId = workHisId;
    }

    public Long getExerciseId()
    {
        return exerciseId;
    }

    public void setExerciseId(Long exerciseId)
    {
        this.exerciseId = exerciseId;
    }

    public String getExerciseName()
    {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName)
    {
        this.exerciseName = exerciseName;
    }

    public String getWorkoutName()
    {
        return workoutName;
    }

    public void setWorkoutName(String workoutName)
    {
        this.workoutName = workoutName;
    }

    /**
     * May return null; unboxing it into a long, for example to build a Date, throws
     * NullPointerException.
     */
    public Long getAddDate()
    {
        return addDate;
    }

    public void setAddDate(Long addDate)
    {
        this.addDate = addDate;
    }

    public int getSets()
    {
        return sets;
    }

    public void setSets(int sets)
    {
        this.sets = sets;
    }

    public int getTotalRepsOrTime()
    {
        return totalRepsOrTime;
    }

    public void setTotalRepsOrTime(int totalRepsOrTime)
    {
        this.totalRepsOrTime = totalRepsOrTime;
    }

    public int getAvgRepsOrTime()
    {
        return avgRepsOrTime;
    }

    public void setAvgRepsOrTime(int avgRepsOrTime)
    {
        this.avgRepsOrTime = avgRepsOrTime;
    }

    public int getMaxRepsOrTime()
    {
        return maxRepsOrTime;
    }

    public void setMaxRepsOrTime(int maxRepsOrTime)
    {
        this.maxRepsOrTime = maxRepsOrTime;
    }

    public int getTotalWeight()
    {
        return totalWeight;
    }

    public void setTotalWeight(int totalWeight)
    {
        this.totalWeight = totalWeight;
    }

    public int getAvgWeight()
    {
        return avgWeight;
    }

    public void setAvgWeight(int avgWeight)
    {
        this.avgWeight = avgWeight;
    }

    public int getMaxWeight()
    {
        return maxWeight;
    }

    public void setMaxWeight(int maxWeight)
    {
        this.maxWeight = maxWeight;
    }
}
