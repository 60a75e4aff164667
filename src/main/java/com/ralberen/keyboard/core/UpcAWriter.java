/*
 * Writes UPC-A barcodes by turning them into the equivalent EAN-13 code: 11-digit input gets a
 * computed check digit, and a leading zero is added before the EAN-13 writer draws the result.
 */
package com.ralberen.keyboard.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

public final class UpcAWriter implements com.google.zxing.Writer {
    private final EAN13Writer ean13Writer = new EAN13Writer();

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                                         Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }
        String paddedContents = padToEan13(contents);
        return ean13Writer.encode(paddedContents, BarcodeFormat.EAN_13, width, height, hints);
    }
    /**
     * Twelve digits pass through unchanged, 11 get a check digit, and any other length is
     * rejected. For example, "03600029145" has even-position digits summing to 14 (times 3 is 42)
     * and odd-position digits summing to 16, so the total is 58 and the check digit is 2.
     */
    private static String padToEan13(String contents) {
        int length = contents.length();
        if (length == 11) {
            int sum = 0;
            for (int i = 0; i < 11; i++) {
                int digit = contents.charAt(i) - '0';
                sum += (i % 2 == 0) ? digit * 3 : digit;
            }
            // The sum is at most 207, so 1000 minus it stays positive and the modulo gives a digit
            // from 0 to 9.
            contents += (1000 - sum) % 10;
        } else if (length != 12) {
            throw new IllegalArgumentException("Requested contents should be 11 or 12 digits long, but got " +
                    contents.length());
        }
        // The character plus String concatenates, producing the 13-digit EAN-13 form with a
        // leading zero.
        return '0' + contents;
    }
}
