package com.ralberen.keyboard.core;

/**
 * Base of builders whose second type argument is the builder's own type.
 */
public class SelfTypedBase<T, S extends SelfTypedBase<T, S>> {
}
