/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Not a Realm class: the storage behind Realm,
 * RealmQuery, RealmResults and RealmObject (one store per configuration name, kept for the life
 * of the process): tables of model objects, primary keys, write transactions with rollback, and
 * the change notifications that commits post to the main looper.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class RealmStore {

    /**
     * Nothing here is written to a file, unlike Realm, which keeps its data on disk, so a store's
     * objects are gone when the process ends and a later run starts empty.
     */
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Meta> METAS = new ConcurrentHashMap<>();
    private static final Map<RealmObject, List<RealmChangeListener<RealmObject>>> OBJECT_LISTENERS = new IdentityHashMap<>();

    /** The persisted fields of a model class: not static, transient or @Ignore. */
    static final class Meta {
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        final Set<Class<?>> links = new HashSet<>(); // the model classes it links to, and itself
        Field key;

        Meta(Class<?> c) {
            links.add(c);
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0
                            || f.isAnnotationPresent(Ignore.class) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                    byName.put(f.getName(), f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        key = f;
                    }
                    Type t = f.getGenericType();
                    if (RealmModel.class.isAssignableFrom(f.getType())) {
                        links.add(f.getType());
                    } else if (t instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> e
                            && RealmModel.class.isAssignableFrom(e)) {
                        links.add(e);
                    }
                }
            }
        }
    }

    private record SavedList(RealmList<Object> list, List<Object> items) {
    }

    final ReentrantLock lock = new ReentrantLock();
    private Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmModel>> keys = new HashMap<>();
    private final Set<RealmModel> managed = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Class<?>> touched = new HashSet<>();
    private final Set<RealmResults<?>> observed = Collections.newSetFromMap(new IdentityHashMap<>());
    private Thread writer;
    private Map<Class<?>, List<RealmModel>> savedTables;
    private Map<RealmModel, Object[]> savedValues;

    static synchronized RealmStore of(String name) {
        return STORES.computeIfAbsent(name, n -> new RealmStore());
    }

    static Meta meta(Class<?> c) {
        return METAS.computeIfAbsent(c, Meta::new);
    }

    static Object get(Object o, Field f) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, Field f, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value at a field path such as "channel.order"; null if a link on the way is null. */
    static Object path(Object o, String path) {
        for (String name : path.split("\\.")) {
            if (o == null) {
                return null;
            }
            Field f = meta(o.getClass()).byName.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid field name: '" + path + "' in " + o.getClass().getSimpleName());
            }
            o = get(o, f);
        }
        return o;
    }

    /** Throws if a field path does not name persisted fields (links in between). */
    static void checkPath(Class<?> c, String path) {
        for (String name : path.split("\\.")) {
            Field f = c == null ? null : meta(c).byName.get(name);
            if (f == null) {
                throw new IllegalArgumentException("Invalid query: field '" + path + "' not found.");
            }
            c = RealmModel.class.isAssignableFrom(f.getType()) ? f.getType() : null;
        }
    }

    /** Orders two non-null values of the same kind: numbers, dates, strings or booleans. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y) {
            boolean real = x instanceof Float || x instanceof Double || y instanceof Float || y instanceof Double;
            return real ? Double.compare(x.doubleValue(), y.doubleValue()) : Long.compare(x.longValue(), y.longValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot compare " + a + " with " + b);
    }

    static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    private static Object keyOf(Object v) {
        return v instanceof Number n && !(v instanceof Float || v instanceof Double) ? (Object) n.longValue() : v;
    }

    @SuppressWarnings("unchecked")
    static <T> T newInstance(Class<T> c) {
        try {
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
    }

    /** Posts to the main looper (runs at once where there is none). */
    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    // ---- transactions

    boolean inTransaction() {
        return writer == Thread.currentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    @SuppressWarnings("unchecked")
    void begin() {
        lock.lock();
        if (writer != null) {
            lock.unlock();
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writer = Thread.currentThread();
        touched.clear();
        savedTables = new LinkedHashMap<>();
        tables.forEach((c, rows) -> savedTables.put(c, new ArrayList<>(rows)));
        savedValues = new IdentityHashMap<>();
        for (RealmModel o : managed) {
            List<Field> fields = meta(o.getClass()).fields;
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                Object v = get(o, fields.get(i));
                values[i] = v instanceof RealmList<?> l ? new SavedList((RealmList<Object>) l, new ArrayList<>(l)) : v;
            }
            savedValues.put(o, values);
        }
    }

    void commit() {
        Set<Class<?>> changed = new HashSet<>(touched);
        end();
        notifyChanged(changed);
    }

    void rollback() {
        savedValues.forEach((o, values) -> {
            List<Field> fields = meta(o.getClass()).fields;
            for (int i = 0; i < values.length; i++) {
                Object v = values[i];
                if (v instanceof SavedList s) {
                    s.list().clear();
                    s.list().addAll(s.items());
                    v = s.list();
                }
                set(o, fields.get(i), v);
            }
        });
        Map<Class<?>, List<RealmModel>> saved = savedTables;
        tables = new LinkedHashMap<>();
        managed.clear();
        keys.clear();
        saved.forEach((c, rows) -> rows.forEach(o -> index(c, o)));
        end();
    }

    private void end() {
        writer = null;
        savedTables = null;
        savedValues = null;
        touched.clear();
        lock.unlock();
    }

    // ---- reading

    private List<RealmModel> table(Class<?> c) {
        return tables.computeIfAbsent(c, k -> new ArrayList<>());
    }

    /** The stored objects of a class that match; inside a transaction the class counts as touched. */
    @SuppressWarnings("unchecked")
    <E> List<E> select(Class<E> c, Predicate<Object> where) {
        lock.lock();
        try {
            if (inTransaction()) {
                touched.add(c);
            }
            List<E> out = new ArrayList<>();
            for (RealmModel o : table(c)) {
                if (where.test(o)) {
                    out.add((E) o);
                }
            }
            return out;
        } finally {
            lock.unlock();
        }
    }

    boolean isManaged(Object o) {
        lock.lock();
        try {
            return managed.contains(o);
        } finally {
            lock.unlock();
        }
    }

    // ---- writing (inside a transaction)

    private void index(Class<?> c, RealmModel o) {
        table(c).add(o);
        managed.add(o);
        Field key = meta(c).key;
        if (key != null) {
            keys.computeIfAbsent(c, k -> new HashMap<>()).put(keyOf(get(o, key)), o);
        }
    }

    /** Stores a copy of an object and of the unmanaged objects it links to; update = upsert by primary key. */
    RealmModel copyIn(RealmModel src, boolean update, Map<Object, RealmModel> done) {
        if (src == null || managed.contains(src)) {
            return src;
        }
        RealmModel target = done.get(src);
        if (target != null) {
            return target;
        }
        Class<? extends RealmModel> c = src.getClass();
        Meta meta = meta(c);
        if (meta.key != null) {
            Object key = keyOf(get(src, meta.key));
            target = keys.getOrDefault(c, Collections.emptyMap()).get(key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + c.getSimpleName());
            }
        }
        boolean fresh = target == null;
        if (fresh) {
            target = newInstance(c);
        }
        done.put(src, target);
        for (Field f : meta.fields) {
            Object v = get(src, f);
            if (v instanceof RealmModel m) {
                v = copyIn(m, update, done);
            } else if (v instanceof RealmList<?> l) {
                RealmList<Object> copy = new RealmList<>();
                for (Object e : l) {
                    copy.add(e instanceof RealmModel m ? copyIn(m, update, done) : e);
                }
                v = copy;
            } else if (v instanceof Date d) {
                v = new Date(d.getTime());
            }
            set(target, f, v);
        }
        if (fresh) {
            index(c, target);
        }
        touched.add(c);
        return target;
    }

    /** Removes objects, and every link and list entry that points at them. */
    void delete(Collection<?> objects) {
        Set<Object> dead = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<Class<?>> deadClasses = new HashSet<>();
        for (Object o : objects) {
            if (managed.remove(o)) {
                dead.add(o);
                Class<?> c = o.getClass();
                deadClasses.add(c);
                Field key = meta(c).key;
                if (key != null) {
                    keys.get(c).remove(keyOf(get(o, key)));
                }
            }
        }
        for (Class<?> c : deadClasses) {
            table(c).removeIf(dead::contains);
            touched.add(c);
        }
        tables.forEach((c, rows) -> {
            Meta meta = meta(c);
            if (Collections.disjoint(meta.links, deadClasses)) {
                return;
            }
            for (RealmModel o : rows) {
                for (Field f : meta.fields) {
                    Object v = get(o, f);
                    if (v != null && dead.contains(v)) {
                        set(o, f, null);
                        touched.add(c);
                    } else if (v instanceof RealmList<?> l && l.removeIf(dead::contains)) {
                        touched.add(c);
                    }
                }
            }
        });
    }

    void deleteAll() {
        List<RealmModel> all = new ArrayList<>(managed);
        delete(all);
    }

    // ---- notifications

    void observe(RealmResults<?> results, boolean on) {
        lock.lock();
        try {
            if (on) {
                observed.add(results);
            } else {
                observed.remove(results);
            }
        } finally {
            lock.unlock();
        }
    }

    /** Adds (on) or removes a stored object's listener; removing null removes them all. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void listen(RealmObject o, RealmChangeListener listener, boolean on) {
        if (on) {
            boolean stored;
            synchronized (RealmStore.class) {
                stored = STORES.values().stream().anyMatch(store -> store.isManaged(o));
            }
            if (!stored) {
                throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed.");
            }
        }
        // Removing a listener, or all of them, from an object that is not stored does nothing
        // here, unlike Realm, which throws IllegalArgumentException for an unmanaged RealmObject;
        // only adding is checked above.
        synchronized (OBJECT_LISTENERS) {
            if (on) {
                OBJECT_LISTENERS.computeIfAbsent(o, k -> new ArrayList<>()).add(listener);
            } else if (listener == null) {
                OBJECT_LISTENERS.remove(o);
            } else if (OBJECT_LISTENERS.containsKey(o)) {
                OBJECT_LISTENERS.get(o).remove(listener);
            }
        }
    }

    /** After a commit: reloads each observed RealmResults whose class (or a class it links to) changed, on the main looper. */
    private void notifyChanged(Set<Class<?>> changed) {
        if (changed.isEmpty()) {
            return;
        }
        List<RealmResults<?>> results = new ArrayList<>();
        Map<RealmObject, List<RealmChangeListener<RealmObject>>> objects = new IdentityHashMap<>();
        lock.lock();
        try {
            for (RealmResults<?> r : observed) {
                if (!Collections.disjoint(meta(r.type()).links, changed)) {
                    results.add(r);
                }
            }
        } finally {
            lock.unlock();
        }
        synchronized (OBJECT_LISTENERS) {
            OBJECT_LISTENERS.forEach((o, listeners) -> {
                if (isManaged(o) && !Collections.disjoint(meta(o.getClass()).links, changed)) {
                    objects.put(o, new ArrayList<>(listeners));
                }
            });
        }
        results.forEach(RealmResults::scheduleLoad);
        if (!objects.isEmpty()) {
            post(() -> objects.forEach((o, listeners) -> listeners.forEach(l -> l.onChange(o))));
        }
    }
}
