/*
 * Binds SelfTypedBase's second type argument to SelfTypedBuilder<T> itself and adds no members of
 * its own.
 */
package com.ralberen.keyboard.core;

public class SelfTypedBuilder<T> extends SelfTypedBase<T, SelfTypedBuilder<T>> {
}
