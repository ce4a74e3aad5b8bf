// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory store of one configuration path (one table per model class, rows in insertion
 * order, indexed by @PrimaryKey where the class has one), the managed state of objects, and the
 * reflection helpers. Not part of the real library's API. All state is guarded by {@link #LOCK}.
 */
final class RealmStore {

    static final Object LOCK = new Object();

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private static final class Table {
        final List<Object> rows = new ArrayList<>();
        final Map<Object, Object> byKey = new HashMap<>();
    }

    private final Map<Class<?>, Table> tables = new HashMap<>();

    /** Whether a write transaction on this store is running on the current thread. */
    private final ThreadLocal<Boolean> writing = new ThreadLocal<>();

    static RealmStore forPath(String path) {
        synchronized (LOCK) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore();
                STORES.put(path, store);
            }
            return store;
        }
    }

    boolean inTransaction() {
        return Boolean.TRUE.equals(writing.get());
    }

    void setInTransaction(boolean value) {
        if (value) {
            writing.set(Boolean.TRUE);
        } else {
            writing.remove();
        }
    }

    // ---- managed state: object identity -> owning store, or DELETED (weakly held) ----

    private static final Object DELETED = new Object();
    private static final Map<IdentityRef, Object> STATE = new HashMap<>();
    private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();

    private static final class IdentityRef extends WeakReference<Object> {
        private final int hash;

        IdentityRef(Object referent, ReferenceQueue<Object> queue) {
            super(referent, queue);
            hash = System.identityHashCode(referent);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof IdentityRef)) {
                return false;
            }
            Object mine = get();
            return mine != null && mine == ((IdentityRef) other).get();
        }
    }

    private static Object state(Object object) {
        synchronized (LOCK) {
            return STATE.get(new IdentityRef(object, null));
        }
    }

    private static void setState(Object object, Object state) {
        synchronized (LOCK) {
            Reference<?> stale;
            while ((stale = QUEUE.poll()) != null) {
                STATE.remove(stale);
            }
            STATE.put(new IdentityRef(object, QUEUE), state);
        }
    }

    /** Unmanaged objects and stored rows are valid; deleted rows are not. */
    static boolean isValid(Object object) {
        return state(object) != DELETED;
    }

    /** True if the object is a row currently stored here. */
    boolean holds(Object object) {
        return state(object) == this;
    }

    // ---- rows ----

    /** A snapshot of the rows of exactly this class, in insertion order. */
    List<Object> rows(Class<?> clazz) {
        synchronized (LOCK) {
            Table table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table.rows);
        }
    }

    /**
     * Stores a deep copy of an unmanaged object and returns the stored instance. A class with a
     * @PrimaryKey updates the stored row with the same key in place (so it stays live for whoever
     * holds it), or inserts; a class without one is inserted. Linked objects go to their own tables
     * the same way; objects already stored here are linked as they are.
     */
    Object upsert(Object source) {
        synchronized (LOCK) {
            return toManaged(source, new java.util.IdentityHashMap<>());
        }
    }

    private Object toManaged(Object source, Map<Object, Object> seen) {
        if (!(source instanceof RealmModel) || holds(source)) {
            return source;
        }
        Object done = seen.get(source);
        if (done != null) {
            return done;
        }
        Class<?> clazz = source.getClass();
        Table table = tables.get(clazz);
        if (table == null) {
            table = new Table();
            tables.put(clazz, table);
        }
        Field key = primaryKey(clazz);
        Object keyValue = key == null ? null : get(key, source);
        Object target = key == null ? null : table.byKey.get(keyValue);
        if (target == null) {
            target = newInstance(clazz);
            table.rows.add(target);
            if (key != null) {
                table.byKey.put(keyValue, target);
            }
            setState(target, this);
        }
        seen.put(source, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, source);
            if (value instanceof List && field.getType().isAssignableFrom(RealmList.class)) {
                List<Object> items = new ArrayList<>((List<?>) value);
                Object current = get(field, target);
                @SuppressWarnings("unchecked")
                List<Object> list = current instanceof RealmList
                        ? (RealmList<Object>) current : new RealmList<>();
                list.clear();
                for (Object item : items) {
                    list.add(toManaged(item, seen));
                }
                set(field, target, list);
            } else {
                set(field, target, toManaged(value, seen));
            }
        }
        return target;
    }

    /** A deep unmanaged copy; objects met twice are copied once, so cycles end. */
    static Object copyOut(Object source, Map<Object, Object> seen) {
        if (!(source instanceof RealmModel)) {
            return source;
        }
        Object done = seen.get(source);
        if (done != null) {
            return done;
        }
        Object copy = newInstance(source.getClass());
        seen.put(source, copy);
        synchronized (LOCK) {
            for (Field field : fields(source.getClass())) {
                Object value = get(field, source);
                if (value instanceof List && field.getType().isAssignableFrom(RealmList.class)) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object item : (List<?>) value) {
                        list.add(copyOut(item, seen));
                    }
                    set(field, copy, list);
                } else {
                    set(field, copy, copyOut(value, seen));
                }
            }
        }
        return copy;
    }

    void delete(Iterable<?> rows) {
        synchronized (LOCK) {
            for (Object row : rows) {
                if (!holds(row)) {
                    continue;
                }
                Table table = tables.get(row.getClass());
                for (int i = 0; i < table.rows.size(); i++) {
                    if (table.rows.get(i) == row) {
                        table.rows.remove(i);
                        break;
                    }
                }
                table.byKey.entrySet().removeIf(entry -> entry.getValue() == row);
                setState(row, DELETED);
            }
        }
    }

    void deleteClass(Class<?> clazz) {
        delete(rows(clazz));
    }

    void deleteAll() {
        synchronized (LOCK) {
            for (Class<?> clazz : new ArrayList<>(tables.keySet())) {
                deleteClass(clazz);
            }
        }
    }

    // ---- reflection ----

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /** The persisted fields: declared instance fields of the class and its superclasses. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                result.add(field);
            }
        }
        FIELDS.put(clazz, result);
        return result;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** The element class of a list field, or null when it cannot be told. */
    static Class<?> elementType(Field field) {
        Type type = field.getGenericType();
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (arguments.length == 1 && arguments[0] instanceof Class) {
                return (Class<?>) arguments[0];
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(
                    clazz.getName() + " needs a no-argument constructor to be stored", e);
        }
    }
}
