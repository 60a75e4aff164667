package com.ralberen.keyboard.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** How an entity field maps to its column: the column's name and the field's accessors. */
public final class ColumnUtils {

    private ColumnUtils() {
    }

    /** The name given by the field's {@link ColumnName}, else the field's own name. */
    public static String getColumnNameByField(Field field) {
        ColumnName column = field.getAnnotation(ColumnName.class);
        return column != null ? column.value() : field.getName();
    }

    /** The column's default value text; {@link ColumnName} gives none. */
    public static String getDefaultValueArg(Field field) {
        return null;
    }

    /** The public getter of the field (getX, or isX for a boolean), or null to read the field. */
    public static Method getGetterMethod(Class<?> entityType, Field field) {
        String name = capitalize(field.getName());
        boolean isBoolean = field.getType() == boolean.class || field.getType() == Boolean.class;
        Method method = findMethod(entityType, (isBoolean ? "is" : "get") + name);
        if (method == null && isBoolean) {
            method = findMethod(entityType, "get" + name);
        }
        return method != null && method.getReturnType() == field.getType() ? method : null;
    }

    /** The public setter of the field (setX), or null to write the field. */
    public static Method getSetterMethod(Class<?> entityType, Field field) {
        return findMethod(entityType, "set" + capitalize(field.getName()), field.getType());
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String capitalize(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
