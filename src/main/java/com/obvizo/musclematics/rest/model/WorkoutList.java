package com.obvizo.musclematics.rest.model;

import com.obvizo.musclematics.utils.Constants;

import java.util.List;

/**
 * One row of the workout list, from POST workout/search or built from a stored
 * WorkoutDetailResponse.
 */
public class WorkoutList
{
    private long id;

    /**
     * Id of the user who created the workout.
     */
    private long addBy;

    private String name;

    /**
     * Set by the client only: 0 saved, 1 saving, 2 not saved (the default).
     */
    private int saveType;

    private boolean premium;

    /**
     * Exercise thumbnails; name holds the URL.
     */
    private List<IdName> images;

    private int totalSets;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public WorkoutList()
    {
        this.saveType = Constants.IS_NOT_SAVED;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getAddBy()
    {
        return addBy;
    }

    public void setAddBy(long addBy)
    {
        this.addBy = addBy;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getSaveType()
    {
        return saveType;
    }

    public void setSaveType(int saveType)
    {
        this.saveType = saveType;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(boolean premium)
    {
        this.premium = premium;
    }

    public List<IdName> getImages()
    {
        return images;
    }

    public void setImages(List<IdName> images)
    {
        this.images = images;
    }

    public int getTotalSets()
    {
        return totalSets;
    }

    public void setTotalSets(int totalSets)
    {
        this.totalSets = totalSets;
    }
}
