// Stand-in for LitePal's org.litepal.crud.DataSupport: base class of the app's database models.
// One table per model class (its lower-case simple name) in the database LitePal opens, with an
// "id" INTEGER PRIMARY KEY AUTOINCREMENT column and one column per non-static, non-transient field.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DataSupport {
    private static final Set<String> sReadyTables = new HashSet<>();

    /**
     * Row id of this object, 0 while it has not been saved.
     */
    private transient long baseObjId;

    /**
     * Inserts this object, or updates its row when it was saved or loaded before.
     */
    public synchronized boolean save() {
        Class<?> c = getClass();
        SQLiteDatabase db = openTable(c);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columnFields(c)) {
                putValue(values, f.getName(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (baseObjId > 0) {
            db.update(quote(tableName(c)), values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            long id = db.insert(quote(tableName(c)), null, values);
            if (id == -1) {
                return false;
            }
            setBaseObjId(this, id);
        }
        return true;
    }

    /**
     * conditions[0] is the where clause with "?" placeholders, the rest are the placeholders' values.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.US);
    }

    static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    /**
     * The stored fields of the class and its superclasses below DataSupport. A field named "id"
     * is not a column of its own: it mirrors the id column.
     */
    static List<Field> columnFields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // Only String, int, long, short, boolean, float and double fields and their boxed
                // forms get a column in this stub. Fields of other types, such as java.util.Date,
                // byte or char, are never saved or loaded, and neither are fields that hold other
                // models. LitePal stores such types and turns model-typed fields into
                // associations.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.getName().equalsIgnoreCase("id")
                        || columnType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> c) {
        for (Class<?> k = c; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void putValue(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Boolean) {
            values.put(key, (Boolean) v ? 1 : 0);
        } else if (v instanceof Float || v instanceof Double) {
            values.put(key, ((Number) v).doubleValue());
        } else {
            values.put(key, ((Number) v).longValue());
        }
    }

    /**
     * Opens the database and makes sure the class's table exists with a column for every field.
     */
    static synchronized SQLiteDatabase openTable(Class<?> c) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = tableName(c);
        if (sReadyTables.contains(table)) {
            return db;
        }
        // Each table is created the first time its class is used and afterwards only gains columns
        // for new fields. LitePal builds tables from the litepal.xml mapping, and when that
        // version rises it also drops columns whose fields were removed. Here the version stays 1
        // and removed fields leave their columns in place.
        List<Field> fields = columnFields(c);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(quote(f.getName())).append(' ').append(columnType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            cursor.close();
        }
        for (Field f : fields) {
            if (!existing.contains(f.getName().toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(f.getName()) + " " + columnType(f.getType()));
            }
        }
        sReadyTables.add(table);
        return db;
    }

    /**
     * Builds an object of the class from the cursor's current row.
     */
    static <T> T fromCursor(Cursor cursor, Class<T> c) {
        try {
            java.lang.reflect.Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            T obj = constructor.newInstance();
            for (Field f : columnFields(c)) {
                int index = cursor.getColumnIndex(f.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(obj, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    f.set(obj, cursor.getShort(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(obj, cursor.getInt(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(obj, cursor.getFloat(index));
                } else {
                    f.set(obj, cursor.getDouble(index));
                }
            }
            setBaseObjId((DataSupport) obj, cursor.getLong(cursor.getColumnIndex("id")));
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setBaseObjId(DataSupport obj, long id) {
        obj.baseObjId = id;
        Field idField = idField(obj.getClass());
        if (idField == null) {
            return;
        }
        try {
            if (idField.getType() == int.class || idField.getType() == Integer.class) {
                idField.set(obj, (int) id);
            } else if (idField.getType() == long.class || idField.getType() == Long.class) {
                idField.set(obj, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
