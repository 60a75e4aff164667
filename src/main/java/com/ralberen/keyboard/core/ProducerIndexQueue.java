/*
 * Adds a producer index to RxJava's concurrent circular array queue. The index is read as a plain
 * volatile field and written through an Unsafe ordered (lazy) store.
 */
package com.ralberen.keyboard.core;

import rx.internal.util.unsafe.ConcurrentCircularArrayQueue;
import rx.internal.util.unsafe.UnsafeAccess;

@rx.internal.util.SuppressAnimalSniffer
abstract class ProducerIndexQueue<E>  extends ConcurrentCircularArrayQueue<E>{

    /**
     * Unsafe field offset, found by name; it must match the producerIndex field name exactly.
     */
    protected static final long PRODUCER_INDEX_OFFSET = UnsafeAccess.addressOf(ProducerIndexQueue.class, "producerIndex");

    private volatile long producerIndex;

    protected final long getProducerIndex() {
        return producerIndex;
    }
    protected final void setProducerIndexOrdered(long newProducerIndex) {
        // An ordered store makes the new index visible in order with earlier writes, without a
        // full volatile-write fence.
        UnsafeAccess.UNSAFE.putOrderedLong(this, PRODUCER_INDEX_OFFSET, newProducerIndex);
    }

    public ProducerIndexQueue(int capacity) {
        super(capacity);
    }
}
