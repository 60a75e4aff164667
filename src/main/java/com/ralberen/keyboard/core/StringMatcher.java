package com.ralberen.keyboard.core;

/**
 * Tells whether a string is one that the matcher accepts.
 */
interface StringMatcher {
    boolean matches(String string);
}
