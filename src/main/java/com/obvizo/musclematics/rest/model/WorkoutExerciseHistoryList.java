package com.obvizo.musclematics.rest.model;

/**
 * One exercise of a WorkoutHistoryList row; only its image is shown.
 */
public class WorkoutExerciseHistoryList
{
    /**
     * Exercise thumbnail URL.
     */
    private String imgUrl;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public WorkoutExerciseHistoryList()
    {
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }
}
