/*
 * Adds a preset default value to the result MathUtils.compute gives for the first three arguments;
 * apply forwards to sum.
 */
package com.ralberen.keyboard.core;

public class SumFunction extends BaseFunction {

    @Override
    public Object apply(FunctionArgs args) {
        return this.sum(args);
    }

    public Integer sum(FunctionArgs<Integer> args) {
        int res = MathUtils.compute(args.getFirst(), args.getSecond(), args.getThird());
        return res + getDefaultValue(args);
    }

    public Integer getDefaultValue(FunctionArgs<Integer> args) {
        // A null default throws IllegalArgumentException, and a non-Integer default fails at the
        // cast.
        if (defaultValue == null) {
            throw new IllegalArgumentException(
                    "You must provide a static value in the constructor , call setValue, or override getValue.");
        }
        return (Integer) defaultValue;
    }

}
