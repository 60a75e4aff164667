/*
 * Binds one entity field to a database column. The constructor picks a converter from the field's
 * type, derives the column name and a default value, and looks up the getter and setter methods.
 * Reading a row goes through setFieldValue, which converts the cursor value and writes it with the
 * setter, or straight into the field when no setter exists. Writing goes through getDbValue, which
 * reads the field the same way and converts the value for storage. Reflection errors are logged
 * and not thrown.
 */
package com.ralberen.keyboard.core;

import android.database.Cursor;

import com.xutils.db.sqlite.ColumnDbType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 列属性
 */
public class FieldColumn {

    /**
     * 列属性对应的实体类属性字段
     */
    protected final Field field;

    /**
     * 字段列定义的类型转换器
     */
    protected final ColumnConverter converter;

    /**
     * 列属性名称name
     */
    protected final String columnName;

    /**
     * 列索引
     */
    private int columnIndex;

    /**
     * 默认值
     */
    private final Object defaultValue;

    /**
     * get方法
     */
    protected final Method getterMethod;

    /**
     * set方法
     */
    protected final Method setterMethod;

    /**
     * 所属表属性
     */
    private TableEntity owner;

    /**
     * 初始化列属性
     */
    /* package*/ FieldColumn(Class<?> clazz, Field field) {
        // Stays -1 until setFieldValue records the cursor index it read from.
        this.columnIndex = -1;
        this.field = field;
        this.converter = ColumnConverterFactory.getColumnConverter(field.getType());
        this.columnName = ColumnUtils.getColumnNameByField(field);
        // A default is derived only when a converter exists for the field's type; otherwise it
        // stays null.
        if (this.converter != null) {
            this.defaultValue = converter.getDefaultValue(ColumnUtils.getDefaultValueArg(field));
        } else {
            this.defaultValue = null;
        }
        this.getterMethod = ColumnUtils.getGetterMethod(clazz, field);
        this.setterMethod = ColumnUtils.getSetterMethod(clazz, field);
    }

    /**
     * 反射赋值
     */
    public void setFieldValue(final Object entity, final Cursor cursor, int index) {
        this.columnIndex = index;
        Object value = converter.fromDbValue(cursor, index);
        // When both the cursor value and the default are null, the field keeps its current value;
        // a null cursor value with a non-null default writes the default.
        if (value == null && defaultValue == null) return;
        if (setterMethod != null) {
            try {
                setterMethod.invoke(entity, value == null ? defaultValue : value);
            } catch (Throwable e) {
                AppLogger.e(e.getMessage(), e);
            }
        } else {
            try {
                // Direct field access is the fallback when no setter was found, and setAccessible
                // allows private fields to be written.
                field.setAccessible(true);
                field.set(entity, value == null ? defaultValue : value);
            } catch (Throwable e) {
                AppLogger.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 从对象中获取值
     */
    public Object getDbValue(final Object entity) {
        Object columnValue = getFieldValue(entity);
        // The raw field value, which may be null, is passed to the converter for storage form.
        return converter.toDbValue(columnValue);
    }

    /**
     * 反射从对象中获取值
     */
    public Object getFieldValue(final Object entity) {
        if (entity != null) {
            if (getterMethod != null) {
                try {
                    return getterMethod.invoke(entity);
                } catch (Throwable e) {
                    AppLogger.e(e.getMessage(), e);
                }
            } else {
                try {
                    field.setAccessible(true);
                    return field.get(entity);
                } catch (Throwable e) {
                    AppLogger.e(e.getMessage(), e);
                }
            }
        }

        // Null comes back for a null entity, after a logged reflection failure, and for a field
        // that holds null, so callers can't tell these apart.
        return null;
    }

    public TableEntity getOwner() {
        return owner;
    }

    void setOwner(TableEntity owner) {
        this.owner = owner;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public Field getField() {
        return field;
    }

    public ColumnConverter getConverter() {
        return converter;
    }

    public ColumnDbType getColumnDbType() {
        return converter.getColumnDbType();
    }

}
