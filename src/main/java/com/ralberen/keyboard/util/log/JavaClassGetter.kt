/*
 * Returns the runtime Java class of a LatinIMEShadowImpl object.
 */
package com.ralberen.keyboard.util.log

internal object JavaClassGetter {
    fun get(o: Any?): Any? {
        // The cast throws if o is null or another type.
        return (o as LatinIMEShadowImpl)::class.java
    }
}
