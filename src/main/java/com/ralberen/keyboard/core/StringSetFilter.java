/*
 * Matches a string only if it equals one of the constructor values; duplicates collapse and an
 * empty argument list matches nothing.
 */
package com.ralberen.keyboard.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class StringSetFilter
        implements StringMatcher {
    private final Set<String> values;

    public StringSetFilter(final String... values) {
        this.values = Collections.unmodifiableSet(new HashSet<String>(Arrays.<String>asList(values)));
    }

    @Override
    public boolean matches(final String string) {
        return values.contains(string);
    }
}
