// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

/** Handle returned by {@link Realm#executeTransactionAsync}; the app never uses it. */
public interface RealmAsyncTask {
}
