/*
 * Stand-in for com.bilibili.burstlinker.BurstLinker, a native GIF encoder (not served by Maven
 * Central). It writes the GIF itself, frame by frame, in plain Java: a GIF89a file with a looping
 * extension, each frame with its own delay and a local 256-colour table (a fixed 6x7x6 colour
 * cube plus one transparent index), LZW-compressed.
 */
package com.bilibili.burstlinker;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BurstLinker {

    private static final int TRANSPARENT_INDEX = 255;

    private OutputStream out;
    private int width;
    private int height;

    /**
     * Opens path and writes the GIF header for a width x height canvas that plays loopCount times
     * (0: forever).
     */
    public void init(int width, int height, String path, int loopCount) throws IOException {
        release();
        this.width = width;
        this.height = height;
        out = new BufferedOutputStream(new FileOutputStream(path));
        writeAscii("GIF89a");
        writeShort(width);
        writeShort(height);
        out.write(0x00); // no global colour table
        out.write(0);    // background colour index
        out.write(0);    // pixel aspect ratio
        // NETSCAPE2.0 application extension: the loop count.
        out.write(0x21);
        out.write(0xFF);
        out.write(11);
        writeAscii("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(loopCount);
        out.write(0);
    }

    /**
     * Appends bitmap as the next frame at (left, top), shown for delayMs milliseconds. The
     * quantizer and dither choices of the native encoder have no counterpart here: every frame
     * maps to the same colour cube.
     */
    public void connect(Bitmap bitmap, int quantizerType, int ditherType, int left, int top, int delayMs)
            throws IOException {
        if (out == null) {
            throw new IllegalStateException("init was not called");
        }
        int w = Math.min(bitmap.getWidth(), width - left);
        int h = Math.min(bitmap.getHeight(), height - top);
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] indices = new byte[pixels.length];
        boolean hasTransparency = false;
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            if ((argb >>> 24) < 0x80) {
                indices[i] = (byte) TRANSPARENT_INDEX;
                hasTransparency = true;
            } else {
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                indices[i] = (byte) (((r * 5 + 127) / 255) * 42 + ((g * 6 + 127) / 255) * 6 + (b * 5 + 127) / 255);
            }
        }
        // Graphic control extension: disposal "restore to background", delay, transparency.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write((2 << 2) | (hasTransparency ? 1 : 0));
        writeShort(Math.max(0, (delayMs + 5) / 10));
        out.write(TRANSPARENT_INDEX);
        out.write(0);
        // Image descriptor with a local colour table of 256 entries.
        out.write(0x2C);
        writeShort(left);
        writeShort(top);
        writeShort(w);
        writeShort(h);
        out.write(0x80 | 7);
        for (int i = 0; i < 256; i++) {
            if (i < 252) {
                out.write((i / 42) * 255 / 5);
                out.write(((i / 6) % 7) * 255 / 6);
                out.write((i % 6) * 255 / 5);
            } else {
                out.write(0);
                out.write(0);
                out.write(0);
            }
        }
        writeLzw(indices);
    }

    /** Writes the trailer and closes the file; the encoder may then be initialised again. */
    public void release() {
        if (out == null) {
            return;
        }
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException ignored) {
            // the file stays incomplete
        }
        out = null;
    }

    private void writeLzw(byte[] indices) throws IOException {
        final int minCodeSize = 8;
        final int clearCode = 1 << minCodeSize;
        final int endCode = clearCode + 1;
        out.write(minCodeSize);
        SubBlockWriter bits = new SubBlockWriter();
        // Dictionary: (prefix code << 8 | next index) -> code.
        java.util.HashMap<Integer, Integer> dictionary = new java.util.HashMap<>();
        int codeSize = minCodeSize + 1;
        int nextCode = endCode + 1;
        bits.write(clearCode, codeSize);
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xFF;
            Integer code = dictionary.get((prefix << 8) | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (nextCode < 4096) {
                dictionary.put((prefix << 8) | k, nextCode);
                if (nextCode == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
                nextCode++;
            } else {
                bits.write(clearCode, codeSize);
                dictionary.clear();
                codeSize = minCodeSize + 1;
                nextCode = endCode + 1;
            }
            prefix = k;
        }
        bits.write(prefix, codeSize);
        if (nextCode == (1 << codeSize) && codeSize < 12) {
            codeSize++;
        }
        bits.write(endCode, codeSize);
        bits.flush();
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeAscii(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    /** Packs codes least-significant bit first into data sub-blocks of at most 255 bytes. */
    private final class SubBlockWriter {
        private final ByteArrayOutputStream block = new ByteArrayOutputStream(255);
        private int bitBuffer;
        private int bitCount;

        void write(int code, int size) throws IOException {
            bitBuffer |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        void flush() throws IOException {
            if (bitCount > 0) {
                put(bitBuffer & 0xFF);
                bitBuffer = 0;
                bitCount = 0;
            }
            if (block.size() > 0) {
                out.write(block.size());
                block.writeTo(out);
                block.reset();
            }
        }

        private void put(int b) throws IOException {
            block.write(b);
            if (block.size() == 255) {
                out.write(255);
                block.writeTo(out);
                block.reset();
            }
        }
    }
}
