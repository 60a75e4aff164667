package com.ralberen.keyboard.core;

/**
 * The arguments of a BaseFunction: a first and a second value and a fraction between them.
 */
public class FunctionArgs<T> {
    private final T first;
    private final T second;
    private final float third;

    public FunctionArgs(T first, T second, float third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public T getFirst() {
        return first;
    }

    public T getSecond() {
        return second;
    }

    public float getThird() {
        return third;
    }
}
