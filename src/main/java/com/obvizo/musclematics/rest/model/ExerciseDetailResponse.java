package com.obvizo.musclematics.rest.model;

import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleCategory;
import com.obvizo.musclematics.data.database.MuscleGroup;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Full exercise, from GET exercise/{id} and as an entry of a workout's exerciseList. Stored in
 * Realm keyed by id; a stored workout's exercises become saved exercises. The per-workout fields
 * (configTypeId, typeCount, rest, workoutExerciseMappingId) are only meaningful inside a workout.
 */
public class ExerciseDetailResponse extends RealmObject
{
    /**
     * Realm query field names. They name the Java fields, not the accessors.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_IS_SAVED = "isSaved";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_ADD_BY = "addBy";
    public static final String FIELD_ADD_DATE = "addDate";
    public static final String FIELD_CATEGORY_ID = "categoryId";
    public static final String FIELD_DIFFICULTY_ID = "difficultyId";
    public static final String FIELD_EQUIPMENT_ID = "equipmentId";
    public static final String FIELD_MUSCLE_GROUP_ID = "muscleGroups.id";

    @PrimaryKey
    private long id;

    private String name;

    private String description;

    /**
     * Image URL, replaced by a local file path once downloaded.
     */
    private String thumbnail;

    /**
     * Image URLs, replaced by local file paths once downloaded.
     */
    private RealmList<String> images;

    /**
     * True for exercises the user saved. Realm field name isSaved.
     */
    private boolean isSaved;

    private boolean premium;

    /**
     * 11 time, 12 reps.
     */
    private int configTypeId;

    /**
     * Seconds for type 11, repetitions for type 12.
     */
    private int typeCount;

    /**
     * Rest in seconds after the exercise.
     */
    private int rest;

    /**
     * Id of this exercise's entry in a workout; 0 outside a workout.
     */
    private long workoutExerciseMappingId;

    private Category category;

    private Eqipment equipment;

    private Difficulty difficulty;

    /**
     * Same id as category, flat for Realm queries.
     */
    private int categoryId;

    private int difficultyId;

    private int equipmentId;

    /**
     * Muscle groups (body parts) the exercise works.
     */
    private RealmList<MuscleGroup> muscleGroups;

    /**
     * Sub-categories with their groups and muscles.
     */
    private RealmList<MuscleCategory> muscleCategories;

    /**
     * Id of the user who created the exercise.
     */
    private long addBy;

    /**
     * Creation time, epoch ms.
     */
    private long addDate;

    /**
     * Public no-argument constructor, used by Moshi and Realm.
     */
    public ExerciseDetailResponse()
    {
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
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

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public RealmList<String> getImages()
    {
        return images;
    }

    public void setImages(RealmList<String> images)
    {
        this.images = images;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(boolean premium)
    {
        this.premium = premium;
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

    public long getWorkoutExerciseMappingId()
    {
        return workoutExerciseMappingId;
    }

    public void setWorkoutExerciseMappingId(long workoutExerciseMappingId)
    {
        this.workoutExerciseMappingId = workoutExerciseMappingId;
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

    public RealmList<MuscleGroup> getMuscleGroups()
    {
        return muscleGroups;
    }

    public void setMuscleGroups(RealmList<MuscleGroup> muscleGroups)
    {
        this.muscleGroups = muscleGroups;
    }

    public RealmList<MuscleCategory> getMuscleCategories()
    {
        return muscleCategories;
    }

    public void setMuscleCategories(RealmList<MuscleCategory> muscleCategories)
    {
        this.muscleCategories = muscleCategories;
    }

    public long getAddBy()
    {
        return addBy;
    }

    public void setAddBy(long addBy)
    {
        this.addBy = addBy;
    }

    public long getAddDate()
    {
        return addDate;
    }

    public void setAddDate(long addDate)
    {
        this.addDate = addDate;
    }

    /**
     * Java callers use isSaved(); Kotlin's property saved uses getSaved() and setSaved().
     */
    public boolean isSaved()
    {
        return isSaved;
    }

    public boolean getSaved()
    {
        return isSaved;
    }

    public void setSaved(boolean saved)
    {
        this.isSaved = saved;
    }
}
