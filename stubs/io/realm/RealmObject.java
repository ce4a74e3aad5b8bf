// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

/**
 * Base class of the stored models. It has no instance fields at all (Moshi serialises the models by
 * walking their superclasses); whether an object is managed or deleted is kept in {@link RealmStore}.
 */
public abstract class RealmObject implements RealmModel {

    /** True for an unmanaged object or a stored row; false once the row has been deleted. */
    public final boolean isValid() {
        return RealmStore.isValid(this);
    }
}
