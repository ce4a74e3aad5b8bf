package com.obvizo.musclematics.utils;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Set;

import io.realm.RealmList;

/**
 * Lets Moshi read and write RealmList fields as JSON arrays. Elements go through the adapter Moshi
 * has for the element type, so RealmList&lt;String&gt; and lists of model objects both work. A
 * null list is written as null and read back as null. Every other type is left to the other
 * factories.
 */
public final class RealmListJsonAdapterFactory implements JsonAdapter.Factory
{
    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi)
    {
        if (!annotations.isEmpty())
        {
            return null;
        }
        if (Types.getRawType(type) != RealmList.class)
        {
            return null;
        }
        // A raw RealmList gives Object elements, which Moshi maps to maps, lists and primitives.
        Type elementType = Types.collectionElementType(type, RealmList.class);
        JsonAdapter<Object> elementAdapter = moshi.adapter(elementType);
        return new RealmListJsonAdapter<>(elementAdapter).nullSafe();
    }

    private static final class RealmListJsonAdapter<E> extends JsonAdapter<RealmList<E>>
    {
        private final JsonAdapter<E> elementAdapter;

        RealmListJsonAdapter(JsonAdapter<E> elementAdapter)
        {
            this.elementAdapter = elementAdapter;
        }

        @Override
        public RealmList<E> fromJson(JsonReader reader) throws IOException
        {
            RealmList<E> result = new RealmList<>();
            reader.beginArray();
            while (reader.hasNext())
            {
                result.add(elementAdapter.fromJson(reader));
            }
            reader.endArray();
            return result;
        }

        @Override
        public void toJson(JsonWriter writer, RealmList<E> value) throws IOException
        {
            writer.beginArray();
            for (E element : value)
            {
                elementAdapter.toJson(writer, element);
            }
            writer.endArray();
        }

        @Override
        public String toString()
        {
            return elementAdapter + ".realmList()";
        }
    }
}
