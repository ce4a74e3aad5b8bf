/*
 * Realm record for one workout session: which workout, when it started and completed, free notes
 * and a list of per-exercise logs. Moshi reads and writes it as JSON, and ApiInterface.logWorkout
 * uploads a list of these in one request.
 */
package com.obvizo.musclematics.data.database;

import com.squareup.moshi.Json;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WorkoutLog extends RealmObject
{
    public static final String FIELD_WORKOUT_ID = "workoutId";
    /**
     * Names the Java field workHisId for Realm queries; in JSON the same value travels under the
     * key id.
     */
    public static final String FIELD_WORKOUT_HIS_ID = "workHisId";

    @Json(name = "workoutId")
    private long workoutId;

    @Json(name = "completeDate")
    private long completeDate;

    @Json(name = "startDate")
    private long startDate;

    /**
     * Serialized under workoutExeHistory, so JSON payloads use that key for the exercise logs.
     */
    @Json(name = "workoutExeHistory")
    private RealmList<ExerciseLog> exerciseLogs;

    @Json(name = "notes")
    private String notes;

    @Json(name = "id")
    @PrimaryKey
    private long workHisId;

    public WorkoutLog()
    {
        // Starts as an empty list, so a new log can take exercise entries without a null check.
        this.exerciseLogs = new RealmList<ExerciseLog>();
    }

    public long getWorkoutId()
    {
        return workoutId;
    }

    public void setWorkoutId(long workoutId)
    {
        this.workoutId = workoutId;
    }

    public long getCompleteDate()
    {
        return completeDate;
    }

    public void setCompleteDate(long completeDate)
    {
        this.completeDate = completeDate;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public void setStartDate(long startDate)
    {
        this.startDate = startDate;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public RealmList<ExerciseLog> getExerciseLogs()
    {
        return exerciseLogs;
    }

    public void setExerciseLogs(RealmList<ExerciseLog> exerciseLogs)
    {
        this.exerciseLogs = exerciseLogs;
    }

    public long getWorkHisId() {
        return workHisId;
    }

    public void setWorkHisId(long workHisId) {
        this.workHisId = workHisId;
    }
}
