package com.ralberen.keyboard.core;

import rx.functions.Action;

/**
 * An action that takes two arguments and returns nothing.
 */
public interface BiAction<T1, T2> extends Action {

    /**
     * Receives both values and returns nothing.
     */
    void call(T1 t1, T2 t2);
}
