package com.obvizo.musclematics.rest.model;

import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleGroup;
import com.obvizo.musclematics.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One exercise row of the exercise lists (exercise/search, analytics/exercises,
 * history/exerciselist) or built from a stored ExerciseDetailResponse. Serializable, because the
 * selection is passed in a Bundle, and Cloneable, because a workout may repeat an exercise. It
 * keeps identity equality.
 */
public class ExerciseList implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String thumbnail;

    /**
     * Muscle groups (body parts) the exercise works.
     */
    private List<MuscleGroup> bodyPart;

    private Category category;

    private Eqipment equipment;

    private Difficulty difficulty;

    private int categoryId;

    private int difficultyId;

    private int equipmentId;

    /**
     * Id of the user who created the exercise.
     */
    private Long addBy;

    private boolean premium;

    /**
     * Set by the client only: 0 saved, 1 saving, 2 not saved (the default).
     */
    private int saveType;

    /**
     * Set by the client only: picked for the workout being built.
     */
    private boolean selected;

    /**
     * 11 time, 12 reps.
     */
    private int configTypeId;

    private int typeCount;

    private int rest;

    /**
     * Number of logged sets, in history/exerciselist rows.
     */
    private Long sets;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public ExerciseList()
    {
        this.saveType = Constants.IS_NOT_SAVED;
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

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public List<MuscleGroup> getBodyPart()
    {
        return bodyPart;
    }

    public void setBodyPart(List<MuscleGroup> bodyPart)
    {
        this.bodyPart = bodyPart;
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

    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public int getDifficultyId()
    {
        return difficultyId;
    }

    public void setDifficultyId(int difficultyId)
    {
        this.difficultyId = difficultyId;
    }

    public int getEquipmentId()
    {
        return equipmentId;
    }

    public void setEquipmentId(int equipmentId)
    {
        this.equipmentId = equipmentId;
    }

    public Long getAddBy()
    {
        return addBy;
    }

    public void setAddBy(Long addBy)
    {
        this.addBy = addBy;
    }

    public boolean getPremium()
    {
        return premium;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(boolean premium)
    {
        this.premium = premium;
    }

    public int getSaveType()
    {
        return saveType;
    }

    public void setSaveType(int saveType)
    {
        this.saveType = saveType;
    }

    public boolean getSelected()
    {
        return selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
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

    public Long getSets()
    {
        return sets;
    }

    public void setSets(Long sets)
    {
        this.sets = sets;
    }

    /**
     * Copies the row; the copy gets its own bodyPart list but shares the master-data objects.
     */
    @Override
    public ExerciseList clone()
    {
        try
        {
            ExerciseList copy = (ExerciseList) super.clone();
            if (bodyPart != null)
            {
                copy.bodyPart = new ArrayList<>(bodyPart);
            }
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new AssertionError(e);
        }
    }
}
