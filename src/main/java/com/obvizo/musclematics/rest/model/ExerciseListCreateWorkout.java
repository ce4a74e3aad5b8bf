package com.obvizo.musclematics.rest.model;

/**
 * One exercise entry of a CreateWorkoutRequest. Create requests send id, rest, typeCount and
 * configTypeId; edit requests also send name, thumbnail and premium.
 */
public class ExerciseListCreateWorkout
{
    /**
     * Exercise id.
     */
    private Long id;

    /**
     * 11 time, 12 reps.
     */
    private int configTypeId;

    private int typeCount;

    private int rest;

    /**
     * Boxed, so create requests leave it out.
     */
    private Boolean premium;

    private String name;

    private String thumbnail;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public ExerciseListCreateWorkout()
    {
    }

    public ExerciseListCreateWorkout(Long id, int rest, int typeCount, int configTypeId)
    {
        this.id = id;
        this.rest = rest;
        this.typeCount = typeCount;
        this.configTypeId = configTypeId;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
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

    public int getRest()
    {
        return rest;
    }

    public void setRest(int rest)
    {
        this.rest = rest;
    }

    public Boolean getPremium()
    {
        return premium;
    }

    public void setPremium(Boolean premium)
    {
        this.premium = premium;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }
}
