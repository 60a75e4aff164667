package com.ralberen.keyboard.core;

@rx.internal.util.SuppressAnimalSniffer
abstract class ProducerBufferBase<E> extends ArrayQueueBase<E> {
    /**
     * Field offset of producerIndex, looked up once when the class loads.
     */
    protected static final long PRODUCER_INDEX_OFFSET = FieldOffsets.offsetOf(ProducerBufferBase.class,"producerIndex");
    protected long producerIndex;
    protected long consumerIndex;

    public ProducerBufferBase(int capacity) {
        super(capacity);
    }

}
