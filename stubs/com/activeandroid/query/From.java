/* Stand-in for ActiveAndroid (not served): the table, condition and limit of a Select or Delete. */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final boolean delete;
    private final TableInfo table;
    private String where;
    private Object[] args = new Object[0];
    private Integer limit;

    From(Class<? extends Model> type, boolean delete) {
        this.table = Cache.getTableInfo(type);
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The matching rows; a Delete removes them and returns what it removed. */
    public <T extends Model> List<T> execute() {
        // A Delete here selects the rows, deletes each by Id and returns them. ActiveAndroid runs
        // one DELETE statement, and its execute() returns null.
        List<T> rows = select(limit);
        if (delete) {
            for (T row : rows) {
                row.delete();
            }
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = select(1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> select(Integer max) {
        String sql = "SELECT * FROM " + table.getTableName() + (where != null ? " WHERE " + where : "")
                + (max != null ? " LIMIT " + max : "");
        // The values are bound with their own types, so numbers compare as numbers.
        SQLiteDatabase.CursorFactory binder = new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                // ActiveAndroid passes every argument as a string instead.
                for (int i = 0; i < args.length; i++) {
                    Object a = args[i];
                    if (a == null) query.bindNull(i + 1);
                    else if (a instanceof Boolean) query.bindLong(i + 1, (Boolean) a ? 1 : 0);
                    else if (a instanceof Double || a instanceof Float) query.bindDouble(i + 1, ((Number) a).doubleValue());
                    else if (a instanceof Number) query.bindLong(i + 1, ((Number) a).longValue());
                    else query.bindString(i + 1, a.toString());
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        };
        List<T> rows = new ArrayList<>();
        Cursor c = Cache.openDatabase().rawQueryWithFactory(binder, sql, null, table.getTableName());
        try {
            while (c.moveToNext()) {
                rows.add(Model.<T>load(table, c));
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
