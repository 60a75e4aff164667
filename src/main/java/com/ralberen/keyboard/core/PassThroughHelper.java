package com.ralberen.keyboard.core;

import rx.Observable;

/**
 * Every method returns its argument unchanged, so only an overriding subclass can change what
 * passes through.
 */
public abstract class PassThroughHelper {

    /**
     * This method does nothing, it returns {@code throwable}.
     *
     * @param throwable
     *            the Throwable object
     * @return the Throwable object
     */
    @Deprecated
    public <T> Throwable identityThrowable(Throwable throwable) {
        return throwable;
    }

    /**
     * This method does nothing, it returns {@code operator}.
     *
     * @param operator
     *            the {@link Observable.Operator} to pass-through
     * @return the {@link Observable.Operator} passed as parameter
     */
    @Deprecated
    public <T, R> Observable.Operator<? extends R, ? super T> identityOperator(
            Observable.Operator<? extends R, ? super T> operator) {
        return operator;
    }

    /**
     * This method does nothing, it returns {@code subscriber}.
     *
     * @param subscriber
     *            the {@link Observable.OnSubscribe} to pass-through
     * @return the {@link Observable.OnSubscribe} passed as parameter
     */
    @Deprecated
    public <T> Observable.OnSubscribe<T> identitySubscriber(Observable.OnSubscribe<T> subscriber) {
        return subscriber;
    }

    /**
     * This method does nothing, it returns {@code subscriber}.
     *
     * @param source
     *          the source of subscription
     * @param subscriber
     *            the {@link Observable.OnSubscribe} to pass-through
     * @return the {@link Observable.OnSubscribe} passed as parameter
     */
    @Deprecated
    public <T> Observable.OnSubscribe<T> identitySubscriberWithSource(Observable<? extends T> source
            , Observable.OnSubscribe<T> subscriber) {

        // source is not used; only subscriber is returned.
        return subscriber;
    }

    /**
     * This method does nothing, it returns {@code subscription}.
     *
     * @param subscription
     *            the subscription to pass-through
     * @return the subscription passed as parameter
     */
    @Deprecated
    public rx.Subscription identitySubscription(rx.Subscription subscription) {
        return subscription;
    }

}
