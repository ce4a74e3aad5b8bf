package com.obvizo.musclematics.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of POST analytics: one row per history plus six bar maxima, each the largest value of the
 * matching GraphDetailList figure (totalRepsOrTimeLimit for totalRepsOrTime and so on).
 */
public class GraphDetailResponse
{
    /**
     * Starts empty, so a response without the key reads as no rows.
     */
    private List<GraphDetailList> exerciseList;

    private int totalRepsOrTimeLimit;

    private int avgRepsOrTimeLimit;

    private int maxRepsOrTimeLimit;

    private int totalWeightLimit;

    private int avgWeightLimit;

    private int maxWeightLimit;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public GraphDetailResponse()
    {
        this.exerciseList = new ArrayList<>();
    }

    public List<GraphDetailList> getExerciseList()
    {
        return exerciseList;
    }

    public void setExerciseList(List<GraphDetailList> exerciseList)
    {
        this.exerciseList = exerciseList;
    }

    public int getTotalRepsOrTimeLimit()
    {
        return totalRepsOrTimeLimit;
    }

    public void setTotalRepsOrTimeLimit(int totalRepsOrTimeLimit)
    {
        this.totalRepsOrTimeLimit = totalRepsOrTimeLimit;
    }

    public int getAvgRepsOrTimeLimit()
    {
        return avgRepsOrTimeLimit;
    }

    public void setAvgRepsOrTimeLimit(int avgRepsOrTimeLimit)
    {
        this.avgRepsOrTimeLimit = avgRepsOrTimeLimit;
    }

    public int getMaxRepsOrTimeLimit()
    {
        return maxRepsOrTimeLimit;
    }

    public void setMaxRepsOrTimeLimit(int maxRepsOrTimeLimit)
    {
        this.maxRepsOrTimeLimit = maxRepsOrTimeLimit;
    }

    public int getTotalWeightLimit()
    {
        return totalWeightLimit;
    }

    public void setTotalWeightLimit(int totalWeightLimit)
    {
        this.totalWeightLimit = totalWeightLimit;
    }

    public int getAvgWeightLimit()
    {
        return avgWeightLimit;
    }

    public void setAvgWeightLimit(int avgWeightLimit)
    {
        this.avgWeightLimit = avgWeightLimit;
    }

    public int getMaxWeightLimit()
    {
        return maxWeightLimit;
    }

    public void setMaxWeightLimit(int maxWeightLimit)
    {
        this.maxWeightLimit = maxWeightLimit;
    }
}
