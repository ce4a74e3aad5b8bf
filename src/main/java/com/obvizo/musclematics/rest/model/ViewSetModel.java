package com.obvizo.musclematics.rest.model;

/**
 * One logged set. Rows of GET history/exercise/{hid}/{eid} carry id; PUT history/exercise sends and
 * returns the same id as noteId.
 */
public class ViewSetModel
{
    /**
     * Set id in lists.
     */
    private Long id;

    /**
     * Set id in edit requests and responses.
     */
    private Long noteId;

    /**
     * Repetitions, or seconds for timed exercises.
     */
    private Integer reps;

    private Integer weight;

    private String notes;

    /**
     * 1 metric, 2 imperial.
     */
    private Integer measurementId;

    /**
     * 11 time, 12 reps.
     */
    private int configTypeId;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public ViewSetModel()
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

    public Long getNoteId()
    {
        return noteId;
    }

    public void setNoteId(Long noteId)
    {
        this.noteId = noteId;
    }

    public Integer getReps()
    {
        return reps;
    }

    public void setReps(Integer reps)
    {
        this.reps = reps;
    }

    public Integer getWeight()
    {
        return weight;
    }

    public void setWeight(Integer weight)
    {
        this.weight = weight;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public Integer getMeasurementId()
    {
        return measurementId;
    }

    public void setMeasurementId(Integer measurementId)
    {
        this.measurementId = measurementId;
    }

    public int getConfigTypeId()
    {
        return configTypeId;
    }

    public void setConfigTypeId(int configTypeId)
    {
        this.configTypeId = configTypeId;
    }
}
