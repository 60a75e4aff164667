/*
 * Bridges the standard kotlin.coroutines API and the older kotlin.coroutines.experimental API in
 * both directions, for continuations, interceptors, whole contexts and suspend lambdas. Each
 * converter first checks whether its receiver is a wrapper made by the opposite converter and, if
 * so, returns the wrapped object, so a round trip gives back the original instead of a wrapper of
 * a wrapper.
 */
package com.ralberen.keyboard.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@SinceKotlin("1.3")
public fun <T> Continuation<T>.toExperimentalContinuation(): kotlin.coroutines.experimental.Continuation<T> = when (this) {
    is ExperimentalToStandardContinuation -> continuation
    else -> StandardToExperimentalContinuation(this)
}

@SinceKotlin("1.3")
public fun <T> kotlin.coroutines.experimental.Continuation<T>.toContinuation(): Continuation<T> = when (this) {
    is StandardToExperimentalContinuation -> continuation
    else -> ExperimentalToStandardContinuation(this)
}

@SinceKotlin("1.3")
public fun ContinuationInterceptor.toExperimentalContinuationInterceptor(): kotlin.coroutines.experimental.ContinuationInterceptor =
        when (this) {
            is ExperimentalToStandardContinuationInterceptor -> interceptor
            else -> StandardToExperimentalContinuationInterceptor(this)
        }

@SinceKotlin("1.3")
public fun kotlin.coroutines.experimental.ContinuationInterceptor.toContinuationInterceptor(): ContinuationInterceptor =
        when (this) {
            is StandardToExperimentalContinuationInterceptor -> interceptor
            else -> ExperimentalToStandardContinuationInterceptor(this)
        }

@SinceKotlin("1.3")
public fun kotlin.coroutines.experimental.CoroutineContext.toCoroutineContext(): CoroutineContext {
    // The interceptor is taken out first and converted on its own instead of being folded into the
    // wrapped remainder.
    val interceptor = this[kotlin.coroutines.experimental.ContinuationInterceptor]
    // A bridging element found here means this context came from toExperimentalCoroutineContext,
    // so the standard context it carries becomes the base of the result.
    var result: CoroutineContext =
            (this[StandardToExperimentalContext.Key] as? StandardToExperimentalContext)?.context ?: EmptyCoroutineContext
    val left = this.minusKey(kotlin.coroutines.experimental.ContinuationInterceptor).minusKey(StandardToExperimentalContext.Key)
    // Identity check against the empty singleton: if only the interceptor and the bridging element
    // were present, no wrapper element is added, e.g. a context holding just an interceptor
    // converts to just the converted interceptor.
    if (left !== kotlin.coroutines.experimental.EmptyCoroutineContext) {
        result += ExperimentalToStandardContext(left)
    }
    if (interceptor != null) {
        // Added last, so under plus semantics it replaces any interceptor already present in the
        // restored base context.
        result += interceptor.toContinuationInterceptor()
    }

    return result
}

@SinceKotlin("1.3")
public fun CoroutineContext.toExperimentalCoroutineContext(): kotlin.coroutines.experimental.CoroutineContext {
    val interceptor = this[ContinuationInterceptor]
    var result: kotlin.coroutines.experimental.CoroutineContext =
            (this[ExperimentalToStandardContext.Key] as? ExperimentalToStandardContext)?.context ?: kotlin.coroutines.experimental.EmptyCoroutineContext
    // Mirror of toCoroutineContext: the interceptor and the experimental-side bridging element are
    // removed before the rest is wrapped.
    val left = this.minusKey(ContinuationInterceptor).minusKey(ExperimentalToStandardContext.Key)
    if (left !== EmptyCoroutineContext) {
        result += StandardToExperimentalContext(left)
    }
    if (interceptor != null) {
        result += interceptor.toExperimentalContinuationInterceptor()
    }

    return result
}

/**
 * The returned function takes the experimental continuation as an extra trailing argument, and the
 * one- and two-parameter overloads below keep the same shape.
 */
public fun <R> (suspend () -> R).toExperimentalSuspendFunction(): (kotlin.coroutines.experimental.Continuation<R>) -> Any? =
        StandardToExperimentalSuspendFunction0(this)

public fun <T1, R> (suspend (T1) -> R).toExperimentalSuspendFunction(): (T1, kotlin.coroutines.experimental.Continuation<R>) -> Any? =
        StandardToExperimentalSuspendFunction1(this)

public fun <T1, T2, R> (suspend (T1, T2) -> R).toExperimentalSuspendFunction(): (T1, T2, kotlin.coroutines.experimental.Continuation<R>) -> Any? =
        StandardToExperimentalSuspendFunction2(this)
