/*
 * Stand-in for the ActiveAndroid ORM library (see com.activeandroid.ActiveAndroid): reads rows.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public class Select {

    Class<? extends Model> type;
    String where;
    String[] args;

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /**
     * Each ? in the clause is bound to the next argument as a parameter.
     */
    public Select where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query(null);
    }

    /**
     * The first matching row, or null.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    <T extends Model> List<T> query(String limit) {
        List<T> rows = new ArrayList<T>();
        // Rows always come back ordered by Id here, while ActiveAndroid adds no ORDER BY unless
        // orderBy is called.
        Cursor cursor = ActiveAndroid.getDatabase(type).query(ActiveAndroid.tableName(type), null,
                where, args, null, null, "Id", limit);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
