/*
 * Realm-stored category of muscles that Moshi also parses from JSON; it holds a display color and
 * a nested list of muscle groups, each with its own muscles.
 */
package com.obvizo.musclematics.data.database;

import com.squareup.moshi.Json;

import io.realm.RealmList;
import io.realm.RealmObject;

public class MuscleCategory extends RealmObject
{
	@Json(name = "id")
	private long id;

	@Json(name = "name")
	private String name;

	@Json(name = "color")
	private String color;

	/**
	 * The JSON key is bodyParts, not muscleGroups, so server payloads fill this list under that
	 * name.
	 */
	@Json(name = "bodyParts")
	private RealmList<MuscleGroupWithMuscles> muscleGroups;

	public MuscleCategory()
	{
		// Starts null rather than empty, so callers must check before iterating.
		this.muscleGroups = null;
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

	public RealmList<MuscleGroupWithMuscles> getMuscleGroups()
	{
		return muscleGroups;
	}

	public void setMuscleGroups(RealmList<MuscleGroupWithMuscles> muscleGroups)
	{
		this.muscleGroups = muscleGroups;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
