// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * One open handle on the in-memory store of a configuration. Every getDefaultInstance() returns a
 * new handle; all handles of one configuration path share the same store, and rows handed out by
 * queries are the stored instances themselves (live). Writes (copyToRealmOrUpdate, delete...) must
 * happen inside a transaction running on the same thread for the same store, as with the real
 * library, whose handles on one thread are one shared instance. There is no rollback when a
 * transaction throws, and readers see a transaction's changes at once.
 */
public class Realm {

    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final RealmStore store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forPath(configuration.getPath());
    }

    /** Remembers the app's files dir (for configuration paths) and sets a default configuration. */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        synchronized (Realm.class) {
            filesDir = context.getFilesDir();
        }
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    static synchronized File filesDir() {
        if (filesDir == null) {
            throw new IllegalStateException(
                    "Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(configuration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    /** Runs the transaction on this thread; an exception from it is rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        if (store.inTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.setInTransaction(true);
        try {
            transaction.execute(this);
        } finally {
            store.setInTransaction(false);
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction,
            Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction at once on this thread, with a Realm of its own, then posts onSuccess (or
     * onError with the throwable) to this thread's Looper. The callbacks run even if this Realm is
     * closed right after the call. A failure with no onError is rethrown from the Looper.
     */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction,
            final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null && (onSuccess != null || onError != null)) {
            throw new IllegalStateException("Callback cannot be delivered on current thread.");
        }
        Throwable failure = null;
        Realm background = new Realm(configuration);
        try {
            background.executeTransaction(transaction);
        } catch (Throwable t) {
            failure = t;
        } finally {
            background.close();
        }
        final Throwable error = failure;
        if (looper == null) {
            if (error != null) {
                throw unchecked(error);
            }
        } else if (error != null || onSuccess != null) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        onSuccess.onSuccess();
                    } else if (onError != null) {
                        onError.onError(error);
                    } else {
                        throw unchecked(error);
                    }
                }
            });
        }
        return new RealmAsyncTask() {
        };
    }

    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException
                ? (RuntimeException) t : new RuntimeException("Async transaction failed", t);
    }

    /** Stores a deep copy (see {@link RealmStore#upsert}) and returns the stored instance. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return (E) store.upsert(object);
    }

    /** Deep unmanaged copies of stored rows; changing them leaves the store unchanged. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        List<E> copies = new ArrayList<>();
        Map<Object, Object> seen = new IdentityHashMap<>();
        for (E object : realmObjects) {
            if (object == null || !store.holds(object)) {
                throw new IllegalArgumentException(
                        "Only valid managed objects can be copied from Realm.");
            }
            copies.add((E) RealmStore.copyOut(object, seen));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.deleteClass(clazz);
    }

    public void deleteAll() {
        checkInTransaction();
        store.deleteAll();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException(
                    "This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!store.inTransaction()) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The body of a write transaction. */
    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
