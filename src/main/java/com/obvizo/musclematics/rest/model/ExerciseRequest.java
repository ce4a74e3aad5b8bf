package com.obvizo.musclematics.rest.model;

/**
 * Body of the search calls (exercise/search, workout/search, analytics/exercises) and of
 * workout/exerciselist (id = workout id). Every field is boxed, so unset values are left out of the
 * JSON. The id lists are comma-separated, e.g. "3,7".
 */
public class ExerciseRequest
{
    /**
     * Workout id, for workout/exerciselist only.
     */
    private Long id;

    private String categoryIds;

    private String difficultyIds;

    private String equipmentIds;

    private String muscleGroupIds;

    private Integer languageId;

    /**
     * True: every filter kind must match; false: any kind may match.
     */
    private Boolean exact;

    /**
     * Only rows added by the calling user.
     */
    private Boolean createdByMe;

    /**
     * 8 name A-Z, 9 name Z-A, 10 most recent.
     */
    private Integer sortBy;

    /**
     * Case-insensitive name filter.
     */
    private String name;

    private Integer limit;

    private Integer offset;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public ExerciseRequest()
    {
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getCategoryIds()
    {
        return categoryIds;
    }

    public void setCategoryIds(String categoryIds)
    {
        this.categoryIds = categoryIds;
    }

    public String getDifficultyIds()
    {
        return difficultyIds;
    }

    public void setDifficultyIds(String difficultyIds)
    {
        this.difficultyIds = difficultyIds;
    }

    public String getEquipmentIds()
    {
        return equipmentIds;
    }

    public void setEquipmentIds(String equipmentIds)
    {
        this.equipmentIds = equipmentIds;
    }

    public String getMuscleGroupIds()
    {
        return muscleGroupIds;
    }

    public void setMuscleGroupIds(String muscleGroupIds)
    {
        this.muscleGroupIds = muscleGroupIds;
    }

    public Integer getLanguageId()
    {
        return languageId;
    }

    public void setLanguageId(Integer languageId)
    {
        this.languageId = languageId;
    }

    public Boolean getExact()
    {
        return exact;
    }

    public void setExact(Boolean exact)
    {
        this.exact = exact;
    }

    public Boolean getCreatedByMe()
    {
        return createdByMe;
    }

    public void setCreatedByMe(Boolean createdByMe)
    {
        this.createdByMe = createdByMe;
    }

    public Integer getSortBy()
    {
        return sortBy;
    }

    public void setSortBy(Integer sortBy)
    {
        this.sortBy = sortBy;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getLimit()
    {
        return limit;
    }

    public void setLimit(Integer limit)
    {
        this.limit = limit;
    }

    public Integer getOffset()
    {
        return offset;
    }

    public void setOffset(Integer offset)
    {
        this.offset = offset;
    }
}
