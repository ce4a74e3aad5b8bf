/*
 * Realm record for one muscle group, keyed by id and linking to its muscles; with no Json
 * annotations, Moshi parsing uses the field names as keys.
 */
package com.obvizo.musclematics.data.database;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MuscleGroupWithMuscles extends RealmObject
{
	@PrimaryKey
	private long id;

	private String name;

	private RealmList<Muscles> muscles;

	public MuscleGroupWithMuscles()
	{
		// Null until set, so getMuscles can return null.
		this.muscles = null;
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

	public RealmList<Muscles> getMuscles()
	{
		return muscles;
	}

	public void setMuscles(RealmList<Muscles> muscles)
	{
		this.muscles = muscles;
	}
}
