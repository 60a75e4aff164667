/*
 * Writes length bytes of text, from start, into a zxing BitArray as binary-shift segments: each
 * segment header is a 5-bit 31 plus a byte count, followed by 8 bits per byte.
 */
package com.ralberen.keyboard.core;

import com.google.zxing.common.BitArray;

final class BinaryShiftToken extends Token {
    private final short start;
    private final short length;

    BinaryShiftToken(Token previous, int binaryShiftStart, int binaryShiftByteCount) {
        super(previous);
        this.start = (short) binaryShiftStart;
        this.length = (short) binaryShiftByteCount;
    }

    @Override
    public void appendTo(BitArray bitArray, byte[] text) {
        int i = 0;
        while (i < this.length) {
            int b = text[this.start + i];
            // A run of up to 62 bytes gets a header at byte 0 counting min(length, 31) and, past
            // 31 bytes, a second header at byte 31 counting the rest, so length 40 gives 31 then
            // 9. A longer run gets a single header carrying length minus 31 in 16 bits.
            if (i == 0 || (i == 31 && this.length <= 62)) {

                bitArray.appendBits(31, 5);

                if (this.length > 62) {
                    bitArray.appendBits((this.length - 31), 16);
                } else if (i == 0) {

                    bitArray.appendBits(Math.min(this.length, 31), 5);
                } else {

                    bitArray.appendBits((this.length - 31), 5);
                }
            }
            bitArray.appendBits(b, 8);
            i++;
        }
    }

    @Override
    public String toString() {
        return "<" + this.start + "::" + (this.start + this.length - 1) + '>';
    }
}
