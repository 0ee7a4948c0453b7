/*
 * Stand-in for the ActiveAndroid ORM library (see com.activeandroid.ActiveAndroid): deletes rows.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public class Delete extends Select {

    @Override
    public Delete from(Class<? extends Model> type) {
        super.from(type);
        return this;
    }

    @Override
    public Delete where(String clause, Object... values) {
        super.where(clause, values);
        return this;
    }

    /**
     * Deletes every matching row (every row without a where clause) and returns them.
     */
    @Override
    public <T extends Model> List<T> execute() {
        List<T> rows = query(null);
        ActiveAndroid.getDatabase(type).delete(ActiveAndroid.tableName(type), where, args);
        return rows;
    }

    /**
     * Deletes the first matching row and returns it, or null when none matched.
     */
    @Override
    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        if (rows.isEmpty()) {
            return null;
        }
        rows.get(0).delete();
        return rows.get(0);
    }
}
