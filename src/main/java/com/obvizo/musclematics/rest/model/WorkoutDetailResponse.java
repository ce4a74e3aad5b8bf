package com.obvizo.musclematics.rest.model;

import com.obvizo.musclematics.data.database.Category;
import com.obvizo.musclematics.data.database.Difficulty;
import com.obvizo.musclematics.data.database.Eqipment;
import com.obvizo.musclematics.data.database.MuscleGroup;
import com.obvizo.musclematics.data.database.WorkoutExerciseConfig;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Full workout, from GET workout/{id} and workout/save/{id}. Stored in Realm keyed by id. Unlike
 * ExerciseDetailResponse, category, equipment, difficulty and bodyParts are lists here.
 */
public class WorkoutDetailResponse extends RealmObject
{
    /**
     * Realm query field names. They name the Java fields, not the accessors.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_IS_SAVED = "isSaved";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_ADD_BY = "addBy";
    public static final String FIELD_ADD_DATE = "addDate";
    public static final String FIELD_EXERCISE_ID = "exerciseList.id";
    public static final String FIELD_CATEGORY_ID = "category.id";
    public static final String FIELD_DIFFICULTY_ID = "difficulty.id";
    public static final String FIELD_EQUIPMENT_ID = "equipment.id";
    public static final String FIELD_BODY_PART_ID = "bodyParts.id";

    /**
     * Primitive, because callers compare it with == against a Long.
     */
    @PrimaryKey
    private long id;

    private String name;

    /**
     * HTML.
     */
    private String description;

    /**
     * Rest between exercises in seconds.
     */
    private int rest;

    /**
     * True for workouts the user saved. Realm field name isSaved.
     */
    private boolean isSaved;

    private boolean premium;

    /**
     * Exercises in workout order, each with its per-workout settings.
     */
    private RealmList<ExerciseDetailResponse> exerciseList;

    /**
     * Local per-exercise settings, one per entry, added when the workout is saved.
     */
    private RealmList<WorkoutExerciseConfig> workoutExerciseConfigs;

    private RealmList<MuscleGroup> bodyParts;

    private RealmList<Category> category;

    private RealmList<Eqipment> equipment;

    private RealmList<Difficulty> difficulty;

    /**
     * Id of the user who created the workout.
     */
    private long addBy;

    /**
     * Creation time, epoch ms.
     */
    private long addDate;

    private int totalSets;

    private int totalExercises;

    /**
     * Public no-argument constructor, used by Moshi and Realm.
     */
    public WorkoutDetailResponse()
    {
        // Moshi keeps these defaults when the JSON has no such key. Callers add configs without
        // creating the list, and iterate the filter lists without a null check.
        this.workoutExerciseConfigs = new RealmList<>();
        this.bodyParts = new RealmList<>();
        this.category = new RealmList<>();
        this.equipment = new RealmList<>();
        this.difficulty = new RealmList<>();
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

    public int getRest()
    {
        return rest;
    }

    public void setRest(int rest)
    {
        this.rest = rest;
    }

    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(boolean premium)
    {
        this.premium = premium;
    }

    public RealmList<ExerciseDetailResponse> getExerciseList()
    {
        return exerciseList;
    }

    public void setExerciseList(RealmList<ExerciseDetailResponse> exerciseList)
    {
        this.exerciseList = exerciseList;
    }

    public RealmList<WorkoutExerciseConfig> getWorkoutExerciseConfigs()
    {
        return workoutExerciseConfigs;
    }

    public void setWorkoutExerciseConfigs(RealmList<WorkoutExerciseConfig> workoutExerciseConfigs)
    {
        this.workoutExerciseConfigs = workoutExerciseConfigs;
    }

    public RealmList<MuscleGroup> getBodyParts()
    {
        return bodyParts;
    }

    public void setBodyParts(RealmList<MuscleGroup> bodyParts)
    {
        this.bodyParts = bodyParts;
    }

    public RealmList<Category> getCategory()
    {
        return category;
    }

    public void setCategory(RealmList<Category> category)
    {
        this.category = category;
    }

    public RealmList<Eqipment> getEquipment()
    {
        return equipment;
    }

    public void setEquipment(RealmList<Eqipment> equipment)
    {
        this.equipment = equipment;
    }

    public RealmList<Difficulty> getDifficulty()
    {
        return difficulty;
    }

    public void setDifficulty(RealmList<Difficulty> difficulty)
    {
        this.difficulty = difficulty;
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

    public int getTotalSets()
    {
        return totalSets;
    }

    public void setTotalSets(int totalSets)
    {
        this.totalSets = totalSets;
    }

    public int getTotalExercises()
    {
        return totalExercises;
    }

    public void setTotalExercises(int totalExercises)
    {
        this.totalExercises = totalExercises;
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
