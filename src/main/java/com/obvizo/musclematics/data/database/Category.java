package com.obvizo.musclematics.data.database;

import com.obvizo.musclematics.ui.filter.Filterable;

import java.io.Serializable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An exercise category such as strength, pilates, stretch or yoga (id 4).
 * Master-data row, listed by the filter dialogs and embedded in exercises and workouts. Realm
 * queries reach it through links such as "category.id", so the key field must stay named id.
 * Two instances are equal when their ids are equal, managed or not, so unmanaged server copies
 * can be looked up in Realm results and deduplicated in sets.
 */
public class Category extends RealmObject implements Filterable, Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Realm query field name.
     */
    public static final String FIELD_ID = "id";

    @PrimaryKey
    private int id;

    private String name;

    /**
     * Id of the link row on the server. Boxed, so it stays null and is left out of create
     * requests; edit requests send it back.
     */
    private Integer pkId;

    /**
     * Realm needs a public no-argument constructor.
     */
    public Category()
    {
    }

    public Category(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public Category(int id, String name, Integer pkId)
    {
        this.id = id;
        this.name = name;
        this.pkId = pkId;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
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

    public Integer getPkId()
    {
        return pkId;
    }

    public void setPkId(Integer pkId)
    {
        this.pkId = pkId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Category))
        {
            return false;
        }
        return id == ((Category) o).getId();
    }

    @Override
    public int hashCode()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "Category{id=" + id + ", name=" + name + ", pkId=" + pkId + "}";
    }
}
