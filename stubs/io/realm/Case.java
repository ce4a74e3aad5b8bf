// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

/** Case sensitivity for {@link RealmQuery#contains(String, String, Case)}. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
