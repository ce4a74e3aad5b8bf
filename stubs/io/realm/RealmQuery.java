// Stand-in for the Realm library (io.realm), written for running the app on the JVM, where the
// real native library cannot load.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * A query over the rows of one model class (or over the rows of a RealmResults), evaluated by
 * reflection on field names when findAll/findFirst is called. A field name may be a link path such
 * as "muscleGroups.id": through a RealmList any element may match, through a single link the
 * linked object is followed. Conditions are joined by AND unless or() stands between them; AND
 * binds tighter than OR; beginGroup()/endGroup() bracket, and an empty group matches everything.
 * Field names and value types are checked when a condition is added, as the real library does.
 */
public class RealmQuery<E> {

    private interface Condition {
        boolean test(Object row);
    }

    /** OR of terms, each term an AND of conditions. */
    private static final class Group implements Condition {
        final List<List<Condition>> terms = new ArrayList<>();

        Group() {
            terms.add(new ArrayList<Condition>());
        }

        void add(Condition condition) {
            terms.get(terms.size() - 1).add(condition);
        }

        @Override
        public boolean test(Object row) {
            boolean anyTerm = false;
            for (List<Condition> term : terms) {
                if (term.isEmpty()) {
                    continue;
                }
                anyTerm = true;
                boolean all = true;
                for (Condition condition : term) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return !anyTerm;
        }
    }

    private enum Kind { BOOLEAN, NUMBER, STRING, LINK, OTHER }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> base;
    private final Group root = new Group();
    private final Deque<Group> open = new ArrayDeque<>();
    private final List<Comparator<Object>> sorts = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, List<E> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        open.push(root);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEqualTo(fieldName, value, Kind.BOOLEAN);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEqualTo(fieldName, value, Kind.NUMBER);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEqualTo(fieldName, value, Kind.NUMBER);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEqualTo(fieldName, value, Kind.STRING);
    }

    /** Matches when the field equals any of the values. */
    public RealmQuery<E> in(String fieldName, Integer[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        final String[] path = checkField(fieldName, Kind.NUMBER, false);
        final Integer[] wanted = values.clone();
        open.peek().add(new Condition() {
            @Override
            public boolean test(Object row) {
                for (Object actual : values(row, path)) {
                    for (Integer value : wanted) {
                        if (same(actual, value)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return this;
    }

    /** Matches when the string field contains the value. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required.");
        }
        final String[] path = checkField(fieldName, Kind.STRING, false);
        final boolean ignoreCase = casing == Case.INSENSITIVE;
        final String needle = ignoreCase ? value.toLowerCase(Locale.ROOT) : value;
        open.peek().add(new Condition() {
            @Override
            public boolean test(Object row) {
                for (Object actual : values(row, path)) {
                    if (actual instanceof String) {
                        String text = (String) actual;
                        if ((ignoreCase ? text.toLowerCase(Locale.ROOT) : text).contains(needle)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        open.peek().add(group);
        open.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (open.size() == 1) {
            throw new IllegalStateException("endGroup() without a matching beginGroup()");
        }
        open.pop();
        return this;
    }

    public RealmQuery<E> or() {
        open.peek().terms.add(new ArrayList<Condition>());
        return this;
    }

    /** Conditions are joined by AND anyway. */
    public RealmQuery<E> and() {
        return this;
    }

    /** Sorts the results; a later sort() takes precedence, earlier ones break its ties. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        final String[] path = checkField(fieldName, null, false);
        final boolean descending = sortOrder == Sort.DESCENDING;
        sorts.add(new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                int result = compareValues(first(values(a, path)), first(values(b, path)));
                return descending ? -result : result;
            }
        });
        return this;
    }

    /** A snapshot list of the matching stored rows themselves (live objects). */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        realm.checkOpen();
        if (open.size() != 1) {
            throw new IllegalStateException("beginGroup() without a matching endGroup()");
        }
        List<E> matches = new ArrayList<>();
        synchronized (RealmStore.LOCK) {
            List<?> rows = base != null ? base : realm.store.rows(clazz);
            for (Object row : rows) {
                if (realm.store.holds(row) && root.test(row)) {
                    matches.add((E) row);
                }
            }
            for (Comparator<Object> sort : sorts) {
                Collections.sort(matches, sort);
            }
        }
        return new RealmResults<>(realm, clazz, matches);
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    // ---- helpers ----

    private RealmQuery<E> addEqualTo(String fieldName, final Object value, Kind kind) {
        final String[] path = checkField(fieldName, kind, value == null);
        open.peek().add(new Condition() {
            @Override
            public boolean test(Object row) {
                for (Object actual : values(row, path)) {
                    if (same(actual, value)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    /**
     * Checks that the path names fields, that all but the last are links, and that the last holds
     * values of the given kind (any value kind when kind is null; not a link either way).
     */
    private String[] checkField(String fieldName, Kind kind, boolean nullValue) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty 'fieldname' required.");
        }
        String[] path = fieldName.split("\\.", -1);
        Class<?> current = clazz;
        for (int i = 0; i < path.length; i++) {
            Field field = RealmStore.field(current, path[i]);
            if (field == null) {
                throw new IllegalArgumentException("Invalid field name: '" + path[i]
                        + "' does not refer to a field of class " + current.getName());
            }
            Class<?> type = field.getType();
            if (List.class.isAssignableFrom(type)) {
                type = RealmStore.elementType(field);
                if (type == null) {
                    return path;
                }
            }
            Kind actual = kindOf(type);
            if (i < path.length - 1) {
                if (actual != Kind.LINK) {
                    throw new IllegalArgumentException("Invalid query: '" + path[i] + "' in class "
                            + current.getName() + " is not a link, so '" + fieldName
                            + "' cannot be followed");
                }
                current = type;
            } else if (actual == Kind.LINK) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName
                        + "' is a link to " + type.getName() + "; query one of its fields instead");
            } else if (kind != null && actual != kind && actual != Kind.OTHER) {
                throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch, it is "
                        + type.getName() + ", not a " + kind.name().toLowerCase(Locale.ROOT));
            } else if (nullValue && type.isPrimitive()) {
                throw new IllegalArgumentException(
                        "Field '" + fieldName + "' is not nullable; null cannot be compared with it");
            }
        }
        return path;
    }

    private static Kind kindOf(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return Kind.BOOLEAN;
        }
        if (type == String.class) {
            return Kind.STRING;
        }
        if (RealmModel.class.isAssignableFrom(type)) {
            return Kind.LINK;
        }
        if (Number.class.isAssignableFrom(type)
                || (type.isPrimitive() && type != char.class && type != void.class)) {
            return Kind.NUMBER;
        }
        return Kind.OTHER;
    }

    /** The values at the end of the path; a list (on the way or at the end) gives each element. */
    private static List<Object> values(Object row, String[] path) {
        List<Object> out = new ArrayList<>();
        collect(row, path, 0, out);
        return out;
    }

    private static void collect(Object object, String[] path, int index, List<Object> out) {
        if (object instanceof List) {
            for (Object element : (List<?>) object) {
                collect(element, path, index, out);
            }
            return;
        }
        if (index == path.length) {
            out.add(object);
            return;
        }
        if (object == null) {
            return;
        }
        Field field = RealmStore.field(object.getClass(), path[index]);
        if (field != null) {
            collect(RealmStore.get(field, object), path, index + 1, out);
        }
    }

    private static Object first(List<Object> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** Equality with numbers compared by value, whatever their boxed type. */
    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a.equals(b);
    }

    /** Nulls first; numbers by value; strings alphabetically, ignoring case first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            return integral(x) && integral(y)
                    ? Long.compare(x.longValue(), y.longValue())
                    : Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            int result = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return result != 0 ? result : ((String) a).compareTo((String) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }
}
