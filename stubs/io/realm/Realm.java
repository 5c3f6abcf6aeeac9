package io.realm;

import android.content.Context;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the Realm database, which is not served here and whose native core does not load on
 * the JVM. It keeps the tables in memory, one store per path shared by every instance and thread,
 * and works through the generated io.realm.&lt;Name&gt;RealmProxy classes: their initTable and
 * validateTable run once per store, and the objects it hands out are those proxies bound to rows.
 */
public class Realm {

    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static Realm getInstance(Context context) {
        String path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
        synchronized (stores) {
            Store store = stores.get(path);
            if (store == null) {
                store = new Store(path);
                stores.put(path, store);
            }
            return new Realm(store);
        }
    }

    public String getPath() {
        return store.transaction.getPath();
    }

    /**
     * A store is never closed here, so an instance stays usable.
     */
    public void checkIfValid() {
    }

    /**
     * An instance holds no resources of its own here; the store stays for the other instances.
     */
    public void close() {
    }

    public void beginTransaction() {
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.writeLock.unlock();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return bind(clazz, getTable(clazz).addEmptyRow());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        Table table = getTable(clazz);
        Row row = table.addEmptyRow();
        row.setString(table.getPrimaryKey(), (String) primaryKey);
        return bind(clazz, row);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            if (store.validatedClasses.add(clazz)) {
                try {
                    proxyClass(clazz).getMethod("initTable", ImplicitTransaction.class).invoke(null, store.transaction);
                    proxyClass(clazz).getMethod("validateTable", ImplicitTransaction.class).invoke(null, store.transaction);
                } catch (ReflectiveOperationException e) {
                    store.validatedClasses.remove(clazz);
                    throw new IllegalStateException("No usable proxy for " + clazz.getName(), e);
                }
            }
        }
        return store.transaction.getTable("class_" + clazz.getSimpleName());
    }

    <E extends RealmObject> E bind(Class<E> clazz, Row row) {
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No usable proxy for " + clazz.getName(), e);
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy", true, clazz.getClassLoader());
    }

    private static class Store {
        final ImplicitTransaction transaction;
        final ReentrantLock writeLock = new ReentrantLock();
        final Set<Class<?>> validatedClasses = new HashSet<>();

        Store(String path) {
            this.transaction = new ImplicitTransaction(path);
        }
    }
}
