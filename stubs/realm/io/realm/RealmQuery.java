/*
 * In-memory stand-in for Realm (io.realm) used by the Play app on the JVM; the real
 * realm-android-library needs its native library. Only the members the app calls.
 */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions on field paths ("channel.order" follows a link), joined by AND unless or() stands
 * between two of them (AND binds first); beginGroup/endGroup nest, not() negates the next
 * condition or group. Sorting puts nulls first in ascending order.
 */
public class RealmQuery<E> {

    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> predicate() {
            Predicate<Object> p = o -> alternatives.stream().anyMatch(all -> all.stream().allMatch(c -> c.test(o)));
            return negated ? p.negate() : p;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean not;
    private String[] sortFields = new String[0];
    private Sort[] sortOrders = new Sort[0];

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group(false));
    }

    Class<E> type() {
        return clazz;
    }

    Realm realm() {
        return realm;
    }

    private RealmQuery<E> where(Predicate<Object> condition) {
        if (not) {
            condition = condition.negate();
            not = false;
        }
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> test(String field, Predicate<Object> valueTest) {
        RealmStore.checkPath(clazz, field);
        return where(o -> valueTest.test(RealmStore.path(o, field)));
    }

    private RealmQuery<E> compare(String field, Object value, Predicate<Integer> sign) {
        return test(field, v -> v != null && value != null && sign.test(RealmStore.compare(v, value)));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(not));
        not = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subquery/grouping not started: endGroup() without beginGroup().");
        }
        Predicate<Object> group = groups.pop().predicate();
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(group);
        return this;
    }

    public RealmQuery<E> not() {
        not = true;
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return test(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return test(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return test(fieldName, v -> RealmStore.same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return test(fieldName, v -> Arrays.stream(values).anyMatch(x -> RealmStore.same(v, x)));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        // With Case.INSENSITIVE this stub lowercases both the field value and the searched text
        // with the root locale, so any letter that has a lowercase form matches regardless of
        // case, unlike Realm, whose case-insensitive string matching covers only Latin-1
        // characters.
        String part = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
        return test(fieldName, v -> v != null
                && (casing == Case.INSENSITIVE ? v.toString().toLowerCase(Locale.ROOT) : v.toString()).contains(part));
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compare(fieldName, value, s -> s > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, value, s -> s >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, value, s -> s >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compare(fieldName, value, s -> s < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compare(fieldName, value, s -> s < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compare(fieldName, value, s -> s <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compare(fieldName, value, s -> s <= 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return test(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return test(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[] {fieldName}, new Sort[] {Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        for (String f : fieldNames) {
            RealmStore.checkPath(clazz, f);
        }
        this.sortFields = fieldNames.clone();
        this.sortOrders = sortOrders.clone();
        return this;
    }

    /** Runs the query: the matching stored objects, sorted. */
    List<E> run() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing right-parenthesis, 'endGroup()' call.");
        }
        Predicate<Object> where = groups.peek().predicate();
        List<E> rows = realm.store().select(clazz, where);
        Comparator<Object> order = null;
        for (int i = 0; i < sortFields.length; i++) {
            String field = sortFields[i];
            Comparator<Object> c = (a, b) -> {
                Object x = RealmStore.path(a, field);
                Object y = RealmStore.path(b, field);
                return x == null || y == null ? Boolean.compare(x != null, y != null) : RealmStore.compare(x, y);
            };
            c = sortOrders[i] == Sort.DESCENDING ? c.reversed() : c;
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(this, run());
    }

    /** Results that load on the main looper, then call their change listeners. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        RealmResults<E> results = new RealmResults<>(this, null);
        results.scheduleLoad();
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        realm.checkOpen();
        return run().size();
    }

    /** The largest value of a numeric field (a Long, or a Double for float fields), or null with no rows. */
    public Number max(String fieldName) {
        Number max = (Number) maxValue(fieldName);
        if (max == null) {
            return null;
        }
        return max instanceof Float || max instanceof Double ? (Number) max.doubleValue() : (Number) max.longValue();
    }

    public Date maximumDate(String fieldName) {
        return (Date) maxValue(fieldName);
    }

    private Object maxValue(String fieldName) {
        realm.checkOpen();
        Object max = null;
        for (E row : run()) {
            Object v = RealmStore.path(row, fieldName);
            if (v != null && (max == null || RealmStore.compare(v, max) > 0)) {
                max = v;
            }
        }
        return max;
    }
}
