// Stand-in for Realm Java (io.realm), whose database runs only on Android's native library: an
// in-memory store with the members this project calls, under the same names and signatures.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    // Objects of each model class, shared by every instance, as one on-disk file would be.
    static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    // Raised by each committed transaction; results re-run their query when it has moved.
    static long version;

    /**
     * Starts the store empty, as an in-memory Realm is at each process start.
     */
    public static synchronized void init(Context context) {
        store.clear();
        version++;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            try {
                // If the transaction throws, its writes stay and the version still rises in this
                // stub, whereas Realm cancels the transaction and rethrows.
                transaction.execute(this);
            } finally {
                version++;
            }
        }
    }

    /**
     * Runs the transaction later on this thread's looper, then the callback, as Realm calls back
     * on the caller's thread once the background write has been committed.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        new Handler(Looper.myLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeTransaction(transaction);
                if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            }
        });
    }

    /**
     * Stores a copy of an unmanaged object, replacing the stored values of the object with the same
     * primary key, and returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // This stub does not check that a transaction is open, and gives a class with no
        // @PrimaryKey a new object each time; Realm throws in both cases.
        List<RealmObject> objects = objects(object.getClass());
        if (objects.contains(object)) {
            return object;
        }
        try {
            List<Field> fields = fields(object.getClass());
            RealmObject managed = null;
            for (Field field : fields) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    for (RealmObject stored : objects) {
                        if (equal(field.get(stored), field.get(object))) {
                            managed = stored;
                        }
                    }
                }
            }
            if (managed == null) {
                managed = object.getClass().getDeclaredConstructor().newInstance();
                objects.add(managed);
            }
            for (Field field : fields) {
                field.set(managed, field.get(object));
            }
            return (E) managed;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
    }

    static synchronized List<RealmObject> objects(Class<?> clazz) {
        List<RealmObject> objects = store.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            store.put(clazz, objects);
        }
        return objects;
    }

    // Looked up once a class: every condition and sort reads fields through here.
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Object value(Object object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }

    static boolean equal(Object left, Object right) {
        return left == null ? right == null : left.equals(right);
    }
}
