/*
 * Maps a Byte field to an INTEGER database column in both directions and parses a default value
 * from the field's string form.
 */
package com.ralberen.keyboard.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.xutils.db.sqlite.ColumnDbType;

public class ByteColumnConverter implements ColumnConverter {

    public Byte readByte(Cursor cursor, int index) {
        // SQL NULL becomes null; otherwise the int is narrowed to a byte, so a stored 200 reads
        // back as -56.
        return cursor.isNull(index) ? null : (byte) cursor.getInt(index);
    }

    @Override
    public Object fromDbValue(Cursor cursor, int index) {
        return readByte(cursor, index);
    }

    public Byte parseByte(String fieldStringValue) {
        // A null or empty string gives no default; other text goes to Byte.valueOf, which throws
        // NumberFormatException for input such as "300" or "abc".
        if (TextUtils.isEmpty(fieldStringValue)) {
            return null;
        }
        return Byte.valueOf(fieldStringValue);
    }

    @Override
    public Object getDefaultValue(String fieldStringValue) {
        return parseByte(fieldStringValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object toDbValue(Object fieldValue) {
        // A non-Byte value makes the cast throw ClassCastException; null passes through unchanged.
        return byteToDbValue((Byte) fieldValue);
    }

    public Object byteToDbValue(Byte fieldValue) {
        return fieldValue;
    }

}
