/* Stand-in for ActiveAndroid (not served): a row of a @Table class, saved and deleted by its Id. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Model {
    private Long id;

    public final Long getId() {
        return id;
    }

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : info.getColumns().entrySet()) {
                Object v = e.getValue().get(this);
                // Other Model objects and types such as Date are stored here as their toString()
                // text. ActiveAndroid stores a related Model by its Id and converts other types
                // through its serializers.
                if (v == null) values.putNull(e.getKey());
                else if (v instanceof Boolean) values.put(e.getKey(), (Boolean) v ? 1 : 0);
                else if (v instanceof Number && !(v instanceof Double || v instanceof Float)) values.put(e.getKey(), ((Number) v).longValue());
                else if (v instanceof Number) values.put(e.getKey(), ((Number) v).doubleValue());
                else values.put(e.getKey(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id == null) {
            id = Cache.openDatabase().insert(info.getTableName(), null, values);
        } else {
            Cache.openDatabase().update(info.getTableName(), values, "Id = ?", new String[]{id.toString()});
        }
        return id;
    }

    public final void delete() {
        if (id != null) {
            Cache.openDatabase().delete(Cache.getTableInfo(getClass()).getTableName(), "Id = ?", new String[]{id.toString()});
            id = null;
        }
    }

    /** Reads the cursor's current row into a new instance of the class. */
    public static <T extends Model> T load(TableInfo info, Cursor c) {
        try {
            @SuppressWarnings("unchecked")
            T m = (T) info.getType().getDeclaredConstructor().newInstance();
            ((Model) m).id = c.getLong(c.getColumnIndexOrThrow("Id"));
            for (Map.Entry<String, Field> e : info.getColumns().entrySet()) {
                int i = c.getColumnIndex(e.getKey());
                Field f = e.getValue();
                Class<?> t = f.getType();
                // Fields of types not listed below stay unset here, whereas ActiveAndroid also
                // loads related Models and serialized types.
                if (i < 0 || (c.isNull(i) && !t.isPrimitive())) continue;
                if (t == String.class) f.set(m, c.getString(i));
                else if (t == long.class || t == Long.class) f.set(m, c.getLong(i));
                else if (t == int.class || t == Integer.class) f.set(m, c.getInt(i));
                else if (t == boolean.class || t == Boolean.class) f.set(m, c.getInt(i) != 0);
                else if (t == double.class || t == Double.class) f.set(m, c.getDouble(i));
                else if (t == float.class || t == Float.class) f.set(m, c.getFloat(i));
            }
            return m;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
