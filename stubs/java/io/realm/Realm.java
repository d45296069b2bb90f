// Stand-in for Realm's io.realm.Realm (the native library does not load here): a small object store
// that keeps each model class's objects in memory and writes them all, as JSON, to
// files/default.realm at commitTransaction. The file is read on the first getDefaultInstance().
// Objects handed out by findFirst()/createObject() are the stored ones ("managed"): changes made to
// them inside a transaction are saved at commit. Each getDefaultInstance() is given back with close(); the
// last close drops the store from memory (with what an unfinished transaction changed), so the next
// getDefaultInstance() reads the file again.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final String FILE_NAME = "default.realm";

    private static Context sContext;
    private static Realm sInstance;

    private final Gson mGson = new Gson();
    private final File mFile;
    /** Class name -> stored JSON array, for the classes not yet read into objects. */
    private final JsonObject mStored;
    private final Map<Class<?>, List<RealmModel>> mObjects = new HashMap<>();
    private boolean mInTransaction;
    /** getDefaultInstance() calls not yet given back with close(). */
    private int mOpen;

    private Realm(File file) {
        mFile = file;
        JsonObject stored = new JsonObject();
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                stored = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        mStored = stored;
    }

    /**
     * Must be called once from Application.onCreate() before getDefaultInstance(); opens that application's store.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sInstance = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sInstance == null) {
            if (sContext == null) {
                throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
            }
            sInstance = new Realm(new File(sContext.getFilesDir(), FILE_NAME));
        }
        sInstance.mOpen++;
        // Every thread gets this same instance, unlike Realm, whose instances may only be used on
        // the thread that opened them.
        return sInstance;
    }

    public void close() {
        synchronized (Realm.class) {
            if (--mOpen == 0 && sInstance == this) {
                sInstance = null;
            }
        }
    }

    public synchronized void beginTransaction() {
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        mInTransaction = true;
    }

    /**
     * Writes every class's objects to the file.
     */
    public synchronized void commitTransaction() {
        checkInTransaction();
        JsonObject all = new JsonObject();
        for (Map.Entry<String, JsonElement> e : mStored.entrySet()) {
            all.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<Class<?>, List<RealmModel>> e : mObjects.entrySet()) {
            JsonArray array = new JsonArray();
            for (RealmModel obj : e.getValue()) {
                array.add(mGson.toJsonTree(obj));
            }
            all.add(e.getKey().getName(), array);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8")) {
            mGson.toJson(all, writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mInTransaction = false;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Creates and stores an object whose @PrimaryKey field holds primaryKeyValue.
     */
    public synchronized <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field pk = primaryKey(clazz);
        List<RealmModel> list = objects(clazz);
        if (indexOf(list, pk, primaryKeyValue) >= 0) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E obj = constructor.newInstance();
            pk.set(obj, primaryKeyValue);
            list.add(obj);
            // Its fields can be set even outside a transaction, where a managed Realm object
            // throws IllegalStateException.
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores a copy of an unmanaged object, replacing the stored one with the same primary key.
     * A managed object is already stored.
     */
    public synchronized void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        List<RealmModel> list = objects(object.getClass());
        for (RealmModel stored : list) {
            if (stored == object) {
                return;
            }
        }
        RealmModel copy = copyFromRealm(object);
        Field pk = primaryKey(object.getClass());
        int index;
        try {
            index = indexOf(list, pk, pk.get(object));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (index >= 0) {
            list.set(index, copy);
        } else {
            list.add(copy);
        }
    }

    /**
     * A detached copy: changes to it are not stored.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        // Unmanaged objects are copied as well; Realm throws IllegalArgumentException for them.
        return (E) mGson.fromJson(mGson.toJsonTree(realmObject), realmObject.getClass());
    }

    /**
     * The stored objects of a class, read from the file on first use.
     */
    synchronized List<RealmModel> objects(Class<?> clazz) {
        List<RealmModel> list = mObjects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            JsonElement stored = mStored.remove(clazz.getName());
            if (stored != null) {
                for (JsonElement e : stored.getAsJsonArray()) {
                    list.add((RealmModel) mGson.fromJson(e, clazz));
                }
            }
            mObjects.put(clazz, list);
        }
        return list;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> k = clazz; k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> k = clazz; k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalStateException(clazz.getSimpleName() + " has no @PrimaryKey field");
    }

    private static int indexOf(List<RealmModel> list, Field pk, Object value) {
        try {
            for (int i = 0; i < list.size(); i++) {
                Object v = pk.get(list.get(i));
                // Keys match by their text, so 1, 1L and "1" count as the same key here; Realm
                // rejects a value whose type differs from the key field.
                if (v == null ? value == null : value != null && String.valueOf(v).equals(String.valueOf(value))) {
                    return i;
                }
            }
            return -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void checkInTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }
}
