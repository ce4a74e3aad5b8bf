/*
 * Realm record of settings for one exercise, keyed by its own id and pointing at the exercise
 * through exerciseId. The rest, typeCount and configTypeId fields are plain ints with no range
 * checks, and without Json annotations any Moshi parsing would use the field names.
 */
package com.obvizo.musclematics.data.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class WorkoutExerciseConfig extends RealmObject
{
	@PrimaryKey
	private long id;
	private long exerciseId;
	private int rest;
	private int typeCount;

	private int configTypeId;

	public WorkoutExerciseConfig()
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

	public long getExerciseId()
	{
		return exerciseId;
	}

	public void setExerciseId(long exerciseId)
	{
		this.exerciseId = exerciseId;
	}

	public int getRest()
	{
		return rest;
	}

	public void setRest(int rest)
	{
		this.rest = rest;
	}

	public int getTypeCount()
	{
		return typeCount;
	}

	public void setTypeCount(int typeCount)
	{
		this.typeCount = typeCount;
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
