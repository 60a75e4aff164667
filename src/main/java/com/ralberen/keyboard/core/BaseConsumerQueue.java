/*
 * Gives queue subclasses a consumer index field on top of BaseQueue.
 */
package com.ralberen.keyboard.core;

abstract class BaseConsumerQueue<E> extends BaseQueue<E> {

    protected long consumerIndex;
}
