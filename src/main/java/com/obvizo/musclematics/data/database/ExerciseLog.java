package com.obvizo.musclematics.data.database;

import io.realm.RealmObject;

/**
 * One logged exercise of a workout log, stored only as an element of WorkoutLog.exerciseLogs
 * (JSON workoutExeHistory). It has no primary key because it is never queried on its own. Field
 * names are the JSON keys sent to workout/logs/offline.
 */
public class ExerciseLog extends RealmObject
{
    /**
     * Realm query field name of the saved flag. It names the field, not the accessors.
     */
    public static final String FIELD_IS_SAVED = "isSaved";

    private long exerciseId;

    private long workoutExerciseMappingId;

    private int configurationTypeId;

    /**
     * Boxed, because the log sheet passes it on as a nullable value.
     */
    private Integer weight;

    private Integer reps;

    private String notes;

    /**
     * True once the user saved the log sheet for this exercise. Only saved logs are uploaded.
     */
    private boolean isSaved;

    /**
     * 1 metric, 2 imperial; stamped on the unmanaged copies just before upload.
     */
    private int measurementId;

    /**
     * Realm needs a public no-argument constructor.
     */
    public ExerciseLog()
    {
    }

    public long getExerciseId()
    {
        return exerciseId;
    }

    public void setExerciseId(long exerciseId)
    {
        this.exerciseId = exerciseId;
    }

    public long getWorkoutExerciseMappingId()
    {
        return workoutExerciseMappingId;
    }

    public void setWorkoutExerciseMappingId(long workoutExerciseMappingId)
    {
        this.workoutExerciseMappingId = workoutExerciseMappingId;
    }

    public int getConfigurationTypeId()
    {
        return configurationTypeId;
    }

    public void setConfigurationTypeId(int configurationTypeId)
    {
        this.configurationTypeId = configurationTypeId;
    }

    public Integer getWeight()
    {
        return weight;
    }

    public void setWeight(Integer weight)
    {
        this.weight = weight;
    }

    public Integer getReps()
    {
        return reps;
    }

    public void setReps(Integer reps)
    {
        this.reps = reps;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    /**
     * Kotlin reads and writes this as the property isSaved.
     */
    public boolean isSaved()
    {
        return isSaved;
    }

    public void setSaved(boolean saved)
    {
        this.isSaved = saved;
    }

    public int getMeasurementId()
    {
        return measurementId;
    }

    public void setMeasurementId(int measurementId)
    {
        this.measurementId = measurementId;
    }
}
