package com.ralberen.keyboard.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <Pre>
 * 反射工具
 * </Pre>
 */
public class ReflectUtils {

    /** The method of that name without parameters, declared by cls, made accessible. */
    public static Method getMethod(Class<?> cls, String name) throws IllegalAccessException {
        try {
            Method method = cls.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalAccessException(cls.getName() + "." + name + "(): " + e);
        }
    }

    /** The field of that name declared by cls. */
    public static Field getField(Class<?> cls, String name) throws IllegalAccessException {
        try {
            return cls.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalAccessException(cls.getName() + "." + name + ": " + e);
        }
    }
}
