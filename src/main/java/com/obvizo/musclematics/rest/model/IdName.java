package com.obvizo.musclematics.rest.model;

/**
 * Id and name pair. Filter screens also use drawable (a resource id, 0 for none) and count (the
 * number of selected items); workout rows use it for thumbnails (name holds the URL).
 */
public class IdName
{
    private int id;

    private String name;

    private int drawable;

    private int count;

    /**
     * Public no-argument constructor, used by Moshi.
     */
    public IdName()
    {
    }

    public IdName(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public IdName(int id, String name, int drawable, int count)
    {
        this.id = id;
        this.name = name;
        this.drawable = drawable;
        this.count = count;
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

    public int getDrawable()
    {
        return drawable;
    }

    public void setDrawable(int drawable)
    {
        this.drawable = drawable;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
