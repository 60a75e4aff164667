/*
 * Abstract base for a concurrent circular-array queue that adds producer and consumer index fields
 * and passes the capacity straight to ConcurrentCircularArrayQueue.
 */
package com.ralberen.keyboard.core;

import rx.internal.util.unsafe.ConcurrentCircularArrayQueue;
import rx.internal.util.unsafe.UnsafeAccess;

@rx.internal.util.SuppressAnimalSniffer
abstract class ProducerBufferBase<E> extends ConcurrentCircularArrayQueue<E> {
    /**
     * Offset of producerIndex obtained through UnsafeAccess; the string must match the field name
     * below.
     */
    protected static final long PRODUCER_INDEX_OFFSET = UnsafeAccess.addressOf(ProducerBufferBase.class,"producerIndex");
    protected long producerIndex;
    protected long consumerIndex;

    public ProducerBufferBase(int capacity) {
        super(capacity);
    }

}
