package com.ralberen.keyboard.core;

import com.google.zxing.common.BitArray;

/**
 * One step of an encoded Aztec symbol's token chain: each token keeps the one before it and
 * appends its own bits.
 */
abstract class Token {

    private final Token previous;

    Token(Token previous) {
        this.previous = previous;
    }

    public abstract void appendTo(BitArray bitArray, byte[] text);
}
