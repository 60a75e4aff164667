package com.ralberen.keyboard.core;

import java.util.AbstractQueue;

/**
 * Root of the padded queue field classes: the padding keeps the fields of the classes below it
 * off the cache line of the object header.
 */
abstract class BaseQueue<E> extends AbstractQueue<E> {
    long p00, p01, p02, p03, p04, p05, p06, p07;
    long p10, p11, p12, p13, p14, p15, p16;
}
