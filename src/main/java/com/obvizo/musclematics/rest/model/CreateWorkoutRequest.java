package com.obvizo.musclematics.rest.model;

import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleGroup;

import java.util.List;

/**
 * Body of POST workout (create) and PUT workout (edit, with id). It holds plain lists only, because
 * it is also logged with a Moshi that has no RealmList adapter.
 */
public class CreateWorkoutRequest
{
    /**
     * Only set when editing; null is left out of the JSON.
     */
    private Long id;

    private String name;

    /**
     * Rest between exercises in seconds.
     */
    private Integer rest;

    private List<MuscleGroup> bodyParts;

    private List<Difficulty> difficulty;

    private List<Category> category;

    private List<Eqipment> equipment;

    /**
     * Exercises in workout order.
     */
    private List<ExerciseListCreateWorkout> exerciseList;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public CreateWorkoutRequest()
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getRest()
    {
        return rest;
    }

    public void setRest(Integer rest)
    {
        this.rest = rest;
    }

    public List<MuscleGroup> getBodyParts()
    {
        return bodyParts;
    }

    public void setBodyParts(List<MuscleGroup> bodyParts)
    {
        this.bodyParts = bodyParts;
    }

    public List<Difficulty> getDifficulty()
    {
        return difficulty;
    }

    public void setDifficulty(List<Difficulty> difficulty)
    {
        this.difficulty = difficulty;
    }

    public List<Category> getCategory()
    {
        return category;
    }

    public void setCategory(List<Category> category)
    {
        this.category = category;
    }

    public List<Eqipment> getEquipment()
    {
        return equipment;
    }

    public void setEquipment(List<Eqipment> equipment)
    {
        this.equipment = equipment;
    }

    public List<ExerciseListCreateWorkout> getExerciseList()
    {
        return exerciseList;
    }

    public void setExerciseList(List<ExerciseListCreateWorkout> exerciseList)
    {
        this.exerciseList = exerciseList;
    }
}
