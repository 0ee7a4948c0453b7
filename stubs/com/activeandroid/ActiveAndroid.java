/*
 * Stand-in for the ActiveAndroid ORM library, which no registry serves. It holds only the members
 * this app calls and does their work on Android's SQLiteDatabase.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "Application.db";
    private static SQLiteDatabase database;
    private static final Set<Class<?>> created = Collections.synchronizedSet(new HashSet<Class<?>>());

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        created.clear();
    }

    /**
     * A rollback also undoes the tables created in the transaction, so each is created again on its
     * next use.
     */
    public static void beginTransaction() {
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onCommit() {
            }

            @Override
            public void onRollback() {
                created.clear();
            }
        });
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    /**
     * Rows are always read from the database, so there is no cache to drop.
     */
    public static void clearCache() {
    }

    /**
     * The database with the table of the given model created: an "Id" key and a column per
     * {@link Column} field.
     */
    public static synchronized SQLiteDatabase getDatabase(Class<?> type) {
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
                if (Model.class.isAssignableFrom(field.getType())) {
                    sql.append(" REFERENCES ").append(tableName(field.getType())).append("(Id)");
                    if (column.onDelete() == Column.ForeignKeyAction.CASCADE) {
                        sql.append(" ON DELETE CASCADE");
                    }
                }
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static Set<Field> columns(Class<?> type) {
        Set<Field> fields = new HashSet<Field>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        return type == String.class ? "TEXT" : "INTEGER";
    }
}
