// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

/** Marker for classes that can be stored; {@link RealmObject} implements it. */
public interface RealmModel {
}
