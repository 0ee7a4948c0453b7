/*
 * Stand-in for the ActiveAndroid ORM library (see ActiveAndroid): a row of the table named by the
 * subclass's Table annotation.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    /**
     * Inserts a new row, or updates this model's row once it has an id. A field holding another
     * model stores that row's id.
     */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Number) {
                    // A Float lands here too and is stored as a whole number, and a Boolean falls
                    // through to text below; ActiveAndroid stores floats as reals and booleans as
                    // 1 or 0.
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase(getClass()).insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase(getClass()).update(table, values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        ActiveAndroid.getDatabase(getClass()).delete(ActiveAndroid.tableName(getClass()), "Id=?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * Builds a model from the cursor's current row through its no-arg constructor; a referenced
     * model is loaded by its id.
     */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            // Only String, int, long, double and model fields are read back; others keep their
            // constructor value, though ActiveAndroid also reads booleans, floats and enums.
            for (Field field : ActiveAndroid.columns(type)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> fieldType = field.getType();
                if (cursor.isNull(index)) {
                    if (!fieldType.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (Model.class.isAssignableFrom(fieldType)) {
                    field.set(model, new Select().from(fieldType.asSubclass(Model.class))
                            .where("Id=?", cursor.getLong(index)).executeSingle());
                } else if (fieldType == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (fieldType == double.class || fieldType == Double.class) {
                    field.set(model, cursor.getDouble(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + type.getName(), e);
        }
    }
}
