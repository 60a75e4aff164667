package com.ralberen.keyboard.core;

import rx.functions.Function;

/**
 * Function variant whose call takes five arguments and returns one result.
 */
public interface FiveArgFunction<T1, T2, T3, T4, T5, R> extends Function {
    /**
     * Applies this function to the given arguments.
     *
     * @param t1 the first function argument
     * @param t2 the second function argument
     * @param t3 the third function argument
     * @param t4 the fourth function argument
     * @param t5 the fifth function argument
     * @return the function result
     */
    R call(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
}
