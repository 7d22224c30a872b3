// Stand-in for io.realm.RealmQuery: conditions and sort order over the objects of one model class
// in the Realm stand-in, matched by field name.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(final String fieldName, final String value) {
        // Unlike Realm, which rejects an unknown field name when the condition is added, this stub
        // throws IllegalArgumentException only once the query runs over a stored object, so a
        // query on an empty class never fails.
        conditions.add(object -> Realm.equal(Realm.value(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> equalTo(final String fieldName, final Boolean value) {
        conditions.add(object -> Realm.equal(Realm.value(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> in(final String fieldName, final String[] values) {
        conditions.add(object -> Arrays.asList(values).contains(Realm.value(object, fieldName)));
        return this;
    }

    public RealmQuery<E> contains(final String fieldName, final String value, final Case casing) {
        conditions.add(object -> {
            Object field = Realm.value(object, fieldName);
            if (field == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                // Lowercases any character here, while Realm's case-insensitive matching covers
                // only Latin-1 characters.
                return field.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return field.toString().contains(value);
        });
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(final String[] fieldNames, final Sort[] sortOrders) {
        order = (left, right) -> {
            for (int i = 0; i < fieldNames.length; i++) {
                Comparable a = (Comparable) Realm.value(left, fieldNames[i]);
                Comparable b = (Comparable) Realm.value(right, fieldNames[i]);
                int result = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
                if (result != 0) {
                    return sortOrders[i] == Sort.DESCENDING ? -result : result;
                }
            }
            return 0;
        };
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run().size();
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : Realm.objects(clazz)) {
            boolean matches = true;
            for (Condition condition : conditions) {
                matches &= condition.matches(object);
            }
            if (matches) {
                found.add((E) object);
            }
        }
        if (order != null) {
            Collections.sort(found, order);
        }
        return found;
    }
}
