package com.ralberen.keyboard.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.xutils.db.sqlite.ColumnDbType;

import java.util.HashMap;
import java.util.Map;

/** The converter of each field type the table mapping stores. */
public final class ColumnConverterFactory {

    private static final Map<Class<?>, ColumnConverter> CONVERTERS = new HashMap<>();

    static {
        ColumnConverter text = new StringConverter();
        CONVERTERS.put(String.class, text);
        ColumnConverter integer = new IntegerConverter();
        CONVERTERS.put(int.class, integer);
        CONVERTERS.put(Integer.class, integer);
        ColumnConverter longConverter = new LongConverter();
        CONVERTERS.put(long.class, longConverter);
        CONVERTERS.put(Long.class, longConverter);
        ColumnConverter booleanConverter = new BooleanConverter();
        CONVERTERS.put(boolean.class, booleanConverter);
        CONVERTERS.put(Boolean.class, booleanConverter);
        ColumnConverter floatConverter = new FloatConverter();
        CONVERTERS.put(float.class, floatConverter);
        CONVERTERS.put(Float.class, floatConverter);
        ColumnConverter doubleConverter = new DoubleConverter();
        CONVERTERS.put(double.class, doubleConverter);
        CONVERTERS.put(Double.class, doubleConverter);
        ColumnConverter byteConverter = new ByteColumnConverter();
        CONVERTERS.put(byte.class, byteConverter);
        CONVERTERS.put(Byte.class, byteConverter);
        CONVERTERS.put(byte[].class, new BlobConverter());
    }

    private ColumnConverterFactory() {
    }

    /** The converter of a field type, or null when the type is not stored. */
    public static ColumnConverter getColumnConverter(Class<?> columnType) {
        return CONVERTERS.get(columnType);
    }

    private static final class StringConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            return defaultValueArg;
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getString(index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.TEXT;
        }
    }

    private static final class IntegerConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            return TextUtils.isEmpty(defaultValueArg) ? null : Integer.valueOf(defaultValueArg);
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getInt(index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

    private static final class LongConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            return TextUtils.isEmpty(defaultValueArg) ? null : Long.valueOf(defaultValueArg);
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getLong(index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

    /** Stored as 1 or 0. */
    private static final class BooleanConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            return TextUtils.isEmpty(defaultValueArg) ? null : Boolean.valueOf(defaultValueArg);
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue == null ? null : ((Boolean) fieldValue ? 1 : 0);
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

    private static final class FloatConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            return TextUtils.isEmpty(defaultValueArg) ? null : Float.valueOf(defaultValueArg);
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getFloat(index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.REAL;
        }
    }

    private static final class DoubleConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
            return TextUtils.isEmpty(defaultValueArg) ? null : Double.valueOf(defaultValueArg);
        }

        @Override
        public Object fromDbValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : cursor.getDouble(index);
        }

        @Override
        public Object toDbValue(Object fieldValue) {
            return fieldValue;
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.REAL;
        }
    }

    private static final class BlobConverter implements ColumnConverter {
        @Override
        public Object getDefaultValue(String defaultValueArg) {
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
