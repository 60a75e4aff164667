/*
 * Method annotation kept in class files but not visible at runtime, carrying an optional flag
 * (default false) and a string value (default empty).
 */
package com.ralberen.keyboard.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
@Documented
public @interface MethodInfo {
    boolean optional() default false;

    String value() default "";
}
