/*
 * Each stored field type maps to a converter built once in the static block, and
 * getColumnConverter returns it by exact class. A primitive and its boxed type share one
 * converter, so both read and write the same way. Every converter yields null for an SQL NULL
 * column and passes strings, numbers and bytes through unchanged on the way in. The one exception
 * is boolean, which is written as 1 or 0.
 */
package com.ralberen.keyboard.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.xutils.db.sqlite.ColumnDbType;

import java.util.HashMap;
import java.util.Map;

/** The converter of each field type the table mapping stores. */
public final class ColumnConverterFactory {

    /**
     * Keyed by the exact Class object. There is no subclass or interface matching, so any type not
     * put here has no converter.
     */
    private static final Map<Class<?>, ColumnConverter> CONVERTERS = new HashMap<>();

    static {
        ColumnConverter text = new StringConverter();
        CONVERTERS.put(String.class, text);
        // Integer::valueOf parses a default value text, so "5" gives 5. Cursor::getInt reads the
        // stored value.
        ColumnConverter integer = new ValueConverter(Integer::valueOf, Cursor::getInt, ColumnDbType.INTEGER);
        CONVERTERS.put(int.class, integer);
        CONVERTERS.put(Integer.class, integer);
        ColumnConverter longConverter = new ValueConverter(Long::valueOf, Cursor::getLong, ColumnDbType.INTEGER);
        CONVERTERS.put(long.class, longConverter);
        CONVERTERS.put(Long.class, longConverter);
        // The default text goes through Boolean.valueOf: "true" in any case gives true, and any
        // other text, "1" included, gives false.
        ColumnConverter booleanConverter = new BooleanConverter();
        CONVERTERS.put(boolean.class, booleanConverter);
        CONVERTERS.put(Boolean.class, booleanConverter);
        ColumnConverter floatConverter = new ValueConverter(Float::valueOf, Cursor::getFloat, ColumnDbType.REAL);
        CONVERTERS.put(float.class, floatConverter);
        CONVERTERS.put(Float.class, floatConverter);
        ColumnConverter doubleConverter = new ValueConverter(Double::valueOf, Cursor::getDouble, ColumnDbType.REAL);
        CONVERTERS.put(double.class, doubleConverter);
        CONVERTERS.put(Double.class, doubleConverter);
        ColumnConverter byteConverter = new ByteColumnConverter();
        CONVERTERS.put(byte.class, byteConverter);
        CONVERTERS.put(Byte.class, byteConverter);
        // Only byte[] is mapped for arrays; Byte[] or any other array type gets null from
        // getColumnConverter.
        CONVERTERS.put(byte[].class, new BlobConverter());
    }

    private ColumnConverterFactory() {
    }

    /** The converter of a field type, or null when the type is not stored. */
    public static ColumnConverter getColumnConverter(Class<?> columnType) {
        // A plain map lookup, so for example Short.class returns null because it is not registered
        // above.
        return CONVERTERS.get(columnType);
    }

    private static final class StringConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            // The default text is the field value as it stands; null stays null.
            return defaultValueArg;
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            // The NULL check comes first, so an SQL NULL always reads as a null field value.
            return cursor.isNull(index) ? null : cursor.getString(index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            // Strings pass through; DbHelper.put stores them as text.
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.TEXT;
        }
    }

    /** Turns a column's default value text into a field value. */
    private interface ValueParser {
        Object parse(String text);
    }

    /** Reads a non-null column value from the cursor's row. */
    private interface ValueReader {
        Object read(Cursor cursor, int index);
    }

    /** A number field stored as it is; the types differ only in their parse and read calls. */
    private static class ValueConverter implements ColumnConverter {
        private final ValueParser parser;
        private final ValueReader reader;
        private final ColumnDbType dbType;

        ValueConverter(ValueParser parser, ValueReader reader, ColumnDbType dbType) {
            this.parser = parser;
            this.reader = reader;
            this.dbType = dbType;
        }

        @Override
        public Object getDefaultValue(String defaultValueArg) {
            // TextUtils.isEmpty covers null as well, so no parse is tried and the field has no
            // default.
            return TextUtils.isEmpty(defaultValueArg) ? null : parser.parse(defaultValueArg);
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            // The NULL check is needed because getInt, getLong and the like report 0 for NULL.
            // Without it a NULL column would read back as 0 instead of null.
            return cursor.isNull(index) ? null : reader.read(cursor, index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            // Numbers pass unchanged; DbHelper.put then writes Float and Double as double and
            // other numbers as long.
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return dbType;
        }
    }

    /** Stored as 1 or 0. */
    private static final class BooleanConverter extends ValueConverter {
        BooleanConverter() {
            // Reads only a stored 1 as true; 0, 2 or -1 all read as false. NULL still gives null
            // through the inherited fromDbValue.
            super(Boolean::valueOf, (cursor, index) -> cursor.getInt(index) == 1, ColumnDbType.INTEGER);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            // null stays SQL NULL, true becomes 1 and false becomes 0, matching the reader above.
            return fieldValue == null ? null : ((Boolean) fieldValue ? 1 : 0);
        }
    }

    private static final class BlobConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            // Blob columns never get a default, whatever text is given.
            return null;
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getBlob(index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.BLOB;
        }
    }
}
