/*
 * Decodes one pixel row of an Interleaved 2 of 5 barcode. decodeRow first locates the four-element
 * start guard, which also fixes narrowLineWidth, then finds the end guard by searching the
 * mirrored row. It decodes the digits between the two guards in pairs from interleaved bar and
 * space widths and accepts the text only if its length is allowed. The end guard's quiet-zone
 * check reads narrowLineWidth, so findStartGuard must run first on the same row; that width is
 * instance state rewritten on each decode.
 */
package com.ralberen.keyboard.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Map;

public final class ITFReader extends OneDReader {
    /**
     * Passed to patternMatchVariance as the variance limit in both guard and digit matching.
     */
    private static final float MAX_AVG_VARIANCE = 0.78f;
    /**
     * A guard or digit matches only when its variance is below this value.
     */
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.38f;
    /**
     * All even, since the payload always yields digits two at a time.
     */
    private static final int[] DEFAULT_ALLOWED_LENGTHS = {6, 8, 10, 12, 14};
    private static final int[] END_PATTERN = {1, 1, 3};
    /**
     * Row i holds five element widths, in narrow (1) and wide (3) units, for digit i; decodeDigit
     * returns the index of the matching row as the digit.
     */
    static final int[][] PATTERNS = {
            {1, 1, 3, 3, 1},
            {3, 1, 1, 1, 3},
            {1, 3, 1, 1, 3},
            {3, 3, 1, 1, 1},
            {1, 1, 3, 1, 3},
            {3, 1, 3, 1, 1},
            {1, 3, 3, 1, 1},
            {1, 1, 1, 3, 3},
            {3, 1, 1, 3, 1},
            {1, 3, 1, 3, 1}
    };
    private static final int[] START_PATTERN = {1, 1, 1, 1};
    private static final int NARROW_RATIO = 1;
    private static final int WIDE_RATIO = 3;
    /**
     * Stays -1 until findStartGuard measures it.
     */
    private int narrowLineWidth = -1;

    @Override
    public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints)
            throws FormatException, NotFoundException {
        int[] startRange = findStartGuard(row);
        int[] endRange = findEndGuard(row);
        StringBuilder decodeResult = new StringBuilder(20);
        // The payload runs from the end of the start guard to the start of the end guard.
        decodePayload(row, startRange[1], endRange[0], decodeResult);
        String resultString = decodeResult.toString();
        int[] allowedLengths = null;
        if (hints != null) {
            allowedLengths = (int[]) hints.get(DecodeHintType.ALLOWED_LENGTHS);
        }
        if (allowedLengths == null) {
            allowedLengths = DEFAULT_ALLOWED_LENGTHS;
        }
        int length = resultString.length();
        boolean lengthOK = false;
        int maxAllowedLength = 0;
        // Stops at an exact match; otherwise, by the end of the loop, it holds the largest allowed
        // length.
        for (int allowedLength : allowedLengths) {
            if (length == allowedLength) {
                lengthOK = true;
                break;
            }
            if (allowedLength > maxAllowedLength) {
                maxAllowedLength = allowedLength;
            }
        }
        // Any length above the largest allowed one also passes: with the defaults, 16 digits are
        // accepted and 7 are rejected.
        if (!lengthOK && length > maxAllowedLength) {
            lengthOK = true;
        }
        if (!lengthOK) {
            throw FormatException.getFormatInstance();
        }
        return new Result(
                resultString,
                null,
                new ResultPoint[]{
                        new ResultPoint(startRange[1], (float) rowNumber),
                        new ResultPoint(endRange[0], (float) rowNumber)
                },
                BarcodeFormat.ITF);
    }

    /**
     * Each pass reads ten alternating runs, five bars and five spaces, and appends two digits. It
     * stops once the position reaches payloadEnd, so the text length is always even.
     */
    private static void decodePayload(BitArray row, int payloadStart, int payloadEnd, StringBuilder resultString)
            throws NotFoundException {
        int[] counters = new int[10];
        int[] counterDigit = new int[5];
        int[] counterBlack = new int[5];
        while (payloadStart < payloadEnd) {
            // recordPattern throws NotFoundException if the row ends before all ten runs are read.
            recordPattern(row, payloadStart, counters);
            // Bars and spaces are interleaved: even counters form one digit, odd counters the other
            for (int k = 0; k < 5; k++) {
                int twoK = 2 * k;
                counterDigit[k] = counters[twoK];
                counterBlack[k] = counters[twoK + 1];
            }
            int bestMatch = decodeDigit(counterDigit);
            resultString.append((char) ('0' + bestMatch));
            bestMatch = decodeDigit(counterBlack);
            resultString.append((char) ('0' + bestMatch));
            // Advances past all ten runs, so the next pair starts right after this one.
            for (int counter : counters) {
                payloadStart += counter;
            }
        }
    }

    /**
     * The start guard begins at the first black pixel and has four narrow elements, so an 8-pixel
     * guard gives narrowLineWidth 2.
     */
    int[] findStartGuard(BitArray row) throws NotFoundException {
        int nextStart = findFirstSetBit(row);
        int[] startPattern = findGuardPattern(row, nextStart, START_PATTERN);
        narrowLineWidth = (startPattern[1] - startPattern[0]) / 4;
        validateQuietZone(row, startPattern[0]);
        return startPattern;
    }

    /**
     * Requires ten narrow widths of white just before the guard, or as many pixels as exist up to
     * the row edge. For narrow width 2, a guard at 50 needs pixels 30–49 white, and a guard at 15
     * needs pixels 0–14 white.
     */
    private void validateQuietZone(BitArray row, int startPattern) throws NotFoundException {
        int quietCount = narrowLineWidth * 10;
        if (quietCount >= startPattern) {
            quietCount = startPattern;
        }
        for (int i = startPattern - 1; quietCount > 0 && i >= 0 && !row.get(i); i--) {
            quietCount--;
        }
        if (quietCount != 0) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Throws when the row has no black pixel at all.
     */
    private static int findFirstSetBit(BitArray row) throws NotFoundException {
        int end = row.getSize();
        int begin = row.getNextSet(0);
        if (begin == end) {
            throw NotFoundException.getNotFoundInstance();
        }
        return begin;
    }

    /**
     * The row is reversed in place and restored in finally, so the caller's row is unchanged even
     * when no guard is found.
     */
    int[] findEndGuard(BitArray row) throws NotFoundException {
        // The end guard is searched on the mirrored row and its range mapped back afterwards
        row.reverse();
        try {
            int endStart = findFirstSetBit(row);
            int[] endPattern = findGuardPattern(row, endStart, END_PATTERN);
            validateQuietZone(row, endPattern[0]);
            int temp = endPattern[0];
            // Maps the mirrored range back: with row size 100, mirrored [5,10) becomes [90,95).
            endPattern[0] = row.getSize() - endPattern[1];
            endPattern[1] = row.getSize() - temp;
            return endPattern;
        } finally {
            row.reverse();
        }
    }

    /**
     * Counts runs of alternating colour from rowOffset, starting with black. It returns the start
     * and the exclusive end of the first window whose widths match the pattern, and throws if none
     * does.
     */
    private static int[] findGuardPattern(BitArray row, int rowOffset, int[] pattern)
            throws NotFoundException {
        int patternLength = pattern.length;
        int[] counters = new int[patternLength];
        int width = row.getSize();
        boolean isWhite = false;
        int counterPosition = 0;
        int patternStart = rowOffset;
        for (int x = rowOffset; x < width; x++) {
            // XOR with isWhite is true while the pixel has the colour currently being counted.
            if (row.get(x) ^ isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (patternMatchVariance(counters, pattern, MAX_AVG_VARIANCE) < MAX_INDIVIDUAL_VARIANCE) {
                        return new int[]{patternStart, x};
                    }
                    // On a failed match the window slides by one bar and one space, so it still
                    // starts on a bar.
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, patternLength - 2);
                    counters[patternLength - 2] = 0;
                    counters[patternLength - 1] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Picks the digit pattern with the lowest variance below the limit; on a tie the lower digit
     * wins because the comparison is strict.
     */
    private static int decodeDigit(int[] counters) throws NotFoundException {
        float bestVariance = MAX_INDIVIDUAL_VARIANCE;
        int bestMatch = -1;
        int max = PATTERNS.length;
        for (int i = 0; i < max; i++) {
            int[] pattern = PATTERNS[i];
            float variance = patternMatchVariance(counters, pattern, MAX_AVG_VARIANCE);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        }
        throw NotFoundException.getNotFoundInstance();
    }
}
