/*
 * Encodes text as a PDF417 barcode for ZXing callers. It turns size, compaction, margin,
 * error-correction and charset hints into encoder settings. It then lays the barcode out to fit
 * the requested box: rotating it when the box and the barcode differ in orientation, scaling it by
 * the largest whole factor that fits, and framing it with a margin.
 */
package com.ralberen.keyboard.core;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements com.google.zxing.Writer {
    /**
     * Error-correction level passed to the encoder unless the ERROR_CORRECTION hint overrides it.
     */
    static final int DEFAULT_ERROR_CORRECTION = 2;

    /** The amount of padding to surround the image with. */
    static final int DEFAULT_MARGIN = 30;

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                                         Map<EncodeHintType,?> hints) throws WriterException {
        // Any format other than PDF_417 is rejected before encoding starts.
        if (format != format.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        com.google.zxing.pdf417.encoder.PDF417 encoder = new com.google.zxing.pdf417.encoder.PDF417();
        int margin = DEFAULT_MARGIN;
        int errorCorrectionLevel = DEFAULT_ERROR_CORRECTION;
        // Each hint is cast to the type the encoder expects: Boolean, Compaction, Dimensions, a
        // Number for margin and error level, and a charset name String.
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                encoder.setCompact(((Boolean) hints.get(EncodeHintType.PDF417_COMPACT)).booleanValue());
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction((Compaction) hints.get(EncodeHintType.PDF417_COMPACTION));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                com.google.zxing.pdf417.encoder.Dimensions dimensions = (com.google.zxing.pdf417.encoder.Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = ((Number) hints.get(EncodeHintType.MARGIN)).intValue();
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = ((Number) hints.get(EncodeHintType.ERROR_CORRECTION)).intValue();
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                Charset encoding = Charset.forName((String) hints.get(EncodeHintType.CHARACTER_SET));
                encoder.setEncoding(encoding);
            }
        }
        return renderMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    private static com.google.zxing.common.BitMatrix renderMatrix(com.google.zxing.pdf417.encoder.PDF417 encoder, String contents,
                                                       int errorCorrectionLevel, int width, int height, int margin)
            throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
        // The base layout uses one column per module and four rows per barcode row, so module rows
        // come out four times as tall as they are wide.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);

        boolean autoRotate = false;
        // Rotation happens when exactly one of the box and the barcode is taller than it is wide.
        // For example, a 100-wide, 400-tall box with a 100-column, 40-row barcode gets the barcode
        // turned upright.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            autoRotate = true;
        }

        // The integer factor that fits both directions wins. For example, a 400x100 box with 100
        // columns and 40 rows gives 4 and 2, so the scale is 2.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = scaleX < scaleY ? scaleX : scaleY;

        if (scale > 1) {
            // The barcode is re-rendered at the chosen scale, keeping the 1:4 ratio, and rotated
            // again if the base layout was, because this matrix starts unrotated.
            byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
            if (autoRotate) {
                scaledMatrix = rotateMatrix(scaledMatrix);
            }
            return toBitMatrix(scaledMatrix, margin);
        }
        return toBitMatrix(originalScale, margin);
    }

    private static com.google.zxing.common.BitMatrix toBitMatrix(byte[][] input, int margin) {
        // The margin is added to both sides, so each dimension grows by twice the margin.
        int matrixWidth = input[0].length + (margin << 1);
        int matrixHeight = input.length + (margin << 1);

        com.google.zxing.common.BitMatrix output = new com.google.zxing.common.BitMatrix(matrixWidth, matrixHeight);
        output.clear();

        // Input row 0 lands on the lowest row above the bottom margin, so the image is flipped
        // vertically. For example, with margin 30 and 10 rows, the height is 70 and the rows fill
        // y 39 down to 30.
        for (int y = 0, yOutput = output.getHeight() - margin - 1; y < input.length; y++, yOutput--) {
            byte[] row = input[y];
            for (int x = 0; x < row.length; x++) {
                if (row[x] == 1) {
                    output.set(x + margin, yOutput);
                }
            }
        }
        return output;
    }

    private static byte[][] rotateMatrix(byte[][] matrix) {
        // Turns the matrix a quarter turn clockwise. An r-by-c input becomes c-by-r, and input row
        // i becomes output column r-1-i.
        byte[][] rotated = (byte[][]) Array.newInstance(byte.class, matrix[0].length, matrix.length);
        for (int i = 0; i < matrix.length; i++) {
            int offset = matrix.length - i - 1;
            for (int j = 0; j < matrix[0].length; j++) {
                rotated[j][offset] = matrix[i][j];
            }
        }
        return rotated;
    }
}
