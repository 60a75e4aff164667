package com.ralberen.keyboard.core;

import android.database.Cursor;

import com.xutils.db.sqlite.ColumnDbType;

/** Turns one field type into its column value and back. */
public interface ColumnConverter {

    /** The field value a column's default value text stands for; null for none. */
    Object getDefaultValue(String defaultValueArg);

    /** The field value stored at {@code index} of the cursor's row; null for SQL NULL. */
    Object fromDbValue(Cursor cursor, int index);

    /** The value to store for a field value: a number, a string, bytes or null. */
    Object toDbValue(Object fieldValue);

    ColumnDbType getColumnDbType();
}
