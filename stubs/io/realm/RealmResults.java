// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The result of a query: a read-only list of the stored rows themselves (live objects), taken when
 * the query ran. It does not follow later changes to the store, except that deleteAllFromRealm()
 * empties it. contains/indexOf use the models' equals().
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** False once the Realm that made these results is closed. */
    public boolean isValid() {
        return !realm.isClosed();
    }

    /** A query over these rows (those still stored), e.g. to sort them. */
    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, clazz, rows);
    }

    /** Deletes these rows from the store (inside a transaction); true if there were any. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (rows.isEmpty()) {
            return false;
        }
        realm.store.delete(rows);
        rows.clear();
        modCount++;
        return true;
    }
}
