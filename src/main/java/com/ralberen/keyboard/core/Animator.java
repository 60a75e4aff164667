package com.ralberen.keyboard.core;

/**
 * A drawing kept for a motion state, holding the drawn object of type T.
 */
public interface Animator<T> {
}
