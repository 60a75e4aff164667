package com.ralberen.keyboard.core;

import rx.functions.Func1;

/**
 * A mapping step of an Observable chain; ApiClient's implementations hand each value on unchanged.
 */
public interface IdentityFunc<T, R> extends Func1<T, R> {
}
