/*
 * A SparseBooleanArray that can be written to a Parcel and rebuilt from it, for example to keep
 * checked list positions in a Bundle. writeToParcel and createFromParcel share one layout: the
 * entry count, then all keys as an int array, then all values as a boolean array. The two must
 * stay in the same order and types.
 */
package com.obvizo.musclematics.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable
{
    public SparseBooleanArrayParcelable()
    {
    }

    /**
     * Copies the source entries by index, which runs in ascending key order.
     */
    public SparseBooleanArrayParcelable(SparseBooleanArray source)
    {
        super();
        for (int i = 0; i < source.size(); i++)
        {
            put(source.keyAt(i), source.valueAt(i));
        }
    }

    @Override public int describeContents()
    {
        // No file descriptors are written.
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        int[] keys = new int[size()];
        boolean[] values = new boolean[size()];

        for (int i = 0; i < size(); i++)
        {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }

        // writeIntArray and writeBooleanArray each also write their own length ahead of their
        // elements, in addition to this count.
        dest.writeInt(size());
        dest.writeIntArray(keys);
        dest.writeBooleanArray(values);
    }

    /**
     * The framework finds the rebuilding code through a static field that must be named CREATOR.
     */
    public static Creator<SparseBooleanArrayParcelable> CREATOR = new Creator<SparseBooleanArrayParcelable>()
    {
        @Override public SparseBooleanArrayParcelable createFromParcel(Parcel source)
        {
            final SparseBooleanArrayParcelable sparseBooleanArrayParcelable = new SparseBooleanArrayParcelable();

            int size = source.readInt();
            final int[] keys = new int[size];
            final boolean[] values = new boolean[size];

            // The read methods check the stored length against the array passed in and throw if
            // they differ. The arrays are therefore sized from the count read just before.
            source.readIntArray(keys);
            source.readBooleanArray(values);

            for (int i = 0; i < size; i++)
            {
                sparseBooleanArrayParcelable.put(keys[i], values[i]);
            }

            return sparseBooleanArrayParcelable;
        }

        @Override public SparseBooleanArrayParcelable[] newArray(int size)
        {
            return new SparseBooleanArrayParcelable[size];
        }
    };
}
