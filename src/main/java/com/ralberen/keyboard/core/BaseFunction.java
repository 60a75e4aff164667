package com.ralberen.keyboard.core;

/**
 * A function of FunctionArgs; subclasses may add defaultValue to what they compute.
 */
public abstract class BaseFunction<T> {
    protected T defaultValue;

    public abstract T apply(FunctionArgs<T> args);
}
