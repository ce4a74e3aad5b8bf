package com.obvizo.musclematics.rest.model;

import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleGroup;
import com.obvizo.musclematics.data.database.Muscles;

import java.util.List;

/**
 * Data of GET masterData: the localized master lists that are inserted into Realm after login and
 * at start-up.
 */
public class MasterData
{
    private List<Category> categories;

    private List<Eqipment> equipments;

    private List<Difficulty> difficulties;

    /**
     * Muscle groups.
     */
    private List<MuscleGroup> bodyParts;

    /**
     * Muscles; each bodyPartId is the id of a muscle group.
     */
    private List<Muscles> muscles;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public MasterData()
    {
    }

    public List<Category> getCategories()
    {
        return categories;
    }

    public void setCategories(List<Category> categories)
    {
        this.categories = categories;
    }

    public List<Eqipment> getEquipments()
    {
        return equipments;
    }

    public void setEquipments(List<Eqipment> equipments)
    {
        this.equipments = equipments;
    }

    public List<Difficulty> getDifficulties()
    {
        return difficulties;
    }

    public void setDifficulties(List<Difficulty> difficulties)
    {
        this.difficulties = difficulties;
    }

    public List<MuscleGroup> getBodyParts()
    {
        return bodyParts;
    }

    public void setBodyParts(List<MuscleGroup> bodyParts)
    {
        this.bodyParts = bodyParts;
    }

    public List<Muscles> getMuscles()
    {
        return muscles;
    }

    public void setMuscles(List<Muscles> muscles)
    {
        this.muscles = muscles;
    }
}
