// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

import java.io.File;

/**
 * Names a store. The path is "default.realm" under the files dir given to {@link Realm#init}; the
 * in-memory store is keyed by that path, so a fresh files dir (each Robolectric test) gets a fresh
 * store. Nothing is written to disk.
 */
public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {

        private final File directory;

        /** Needs {@link Realm#init(android.content.Context)} first, as the real library does. */
        public Builder() {
            directory = Realm.filesDir();
        }

        /** Nothing to migrate in memory: accepted and ignored. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, "default.realm").getAbsolutePath());
        }
    }
}
