// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

import java.util.ArrayList;

/** The list type of model fields: a plain ArrayList. Stored copies hold their own RealmList. */
public class RealmList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public RealmList() {
        super();
    }
}
