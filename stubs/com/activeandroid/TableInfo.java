/* Stand-in for ActiveAndroid (not served): a Model class's table, read from its annotations. */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {
    private final Class<? extends Model> type;
    private final String tableName;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        // A class without @Table throws NullPointerException here, whereas ActiveAndroid falls
        // back to the class's simple name.
        this.tableName = type.getAnnotation(Table.class).name();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                if (col != null) {
                    f.setAccessible(true);
                    columns.put(col.name(), f);
                }
            }
        }
    }

    public String getTableName() {
        return tableName;
    }

    Class<? extends Model> getType() {
        return type;
    }

    Map<String, Field> getColumns() {
        return columns;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            sql.append(", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "INTEGER";
    }
}
