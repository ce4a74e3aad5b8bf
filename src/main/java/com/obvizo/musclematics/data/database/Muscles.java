/*
 * Realm record for a single muscle, keyed by an int id and tied to its group through bodyPartId.
 * It is marked Filterable and is also the payload of the masterData muscle endpoint.
 */
package com.obvizo.musclematics.data.database;

import com.obvizo.musclematics.ui.filter.Filterable;
import com.squareup.moshi.Json;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Muscles extends RealmObject implements Filterable {

    /**
     * Field names for Realm queries. FIELD_MUSCLE_GROUP_ID matches the stored field bodyPartId,
     * not the accessor name getMuscleGroupid.
     */
    public static final String FIELD_MUSCLE_ID = "id";
    public static final String FIELD_MUSCLE_GROUP_ID = "bodyPartId";

    @Json(name = "id")
    @PrimaryKey
    private int id;

    @Json(name = "name")
    private String name;

    @Json(name = "bodyPartId")
    private int bodyPartId;

    public Muscles()
    {
    }

    public Muscles(int id, String name, int bodyPartId)
    {
        this.id = id;
        this.name = name;
        this.bodyPartId = bodyPartId;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMuscleGroupid()
    {
        return bodyPartId;
    }

    public void setMuscleGroupid(int bodyPartId) {
        this.bodyPartId = bodyPartId;
    }
}
