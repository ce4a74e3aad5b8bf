package com.obvizo.musclematics.rest.model;

import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleCategory;

import java.util.List;

/**
 * Body of POST exercise (create) and PUT exercise (edit, with id). Each MuscleCategory carries the
 * sub-category id and its selected groups and muscles (JSON key bodyParts).
 */
public class CreateExerciseRequest
{
    /**
     * Only set when editing; null is left out of the JSON.
     */
    private Long id;

    private Integer languageId;

    private String name;

    private List<MuscleCategory> muscleCategories;

    private Category category;

    private Eqipment equipment;

    private Difficulty difficulty;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public CreateExerciseRequest()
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

    public Integer getLanguageId()
    {
        return languageId;
    }

    public void setLanguageId(Integer languageId)
    {
        this.languageId = languageId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<MuscleCategory> getMuscleCategories()
    {
        return muscleCategories;
    }

    public void setMuscleCategories(List<MuscleCategory> muscleCategories)
    {
        this.muscleCategories = muscleCategories;
    }

    public Category getCategory()
    {
        return category;
    }

    public void setCategory(Category category)
    {
        this.category = category;
    }

    public Eqipment getEquipment()
    {
        return equipment;
    }

    public void setEquipment(Eqipment equipment)
    {
        this.equipment = equipment;
    }

    public Difficulty getDifficulty()
    {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty)
    {
        this.difficulty = difficulty;
    }
}
