/*
 * Reads 8- and 4-byte values at absolute file offsets through a file channel. Each read fills the
 * front of the caller's buffer and then decodes from position 0. The buffer's own byte order
 * therefore sets the byte order, and the buffer must hold at least 8 bytes for readLong.
 */
package com.ralberen.keyboard.core;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/** Reads fixed-width values at given offsets of a file, in the byte order of the given buffer. */
public class ByteReader implements Closeable {

    private final FileInputStream input;
    private final FileChannel channel;

    public ByteReader(File file) throws FileNotFoundException {
        input = new FileInputStream(file);
        channel = input.getChannel();
    }

    protected long readLong(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 8);
        return buffer.getLong();
    }

    protected int readInt(ByteBuffer buffer, long offset) throws IOException {
        read(buffer, offset, 4);
        return buffer.getInt();
    }

    private void read(ByteBuffer buffer, long offset, int length) throws IOException {
        buffer.position(0);
        // The limit caps the fill at exactly length bytes; a smaller buffer capacity makes this
        // call throw.
        buffer.limit(length);
        long bytesRead = 0;
        while (bytesRead < length) {
            // A positional read may return fewer bytes than asked, so it resumes at offset +
            // bytesRead. For example, 5 of 8 bytes asks for 3 more at offset+5.
            int read = channel.read(buffer, offset + bytesRead);
            if (read == -1) {
                throw new EOFException();
            }
            bytesRead += read;
        }
        // Rewinds so that getLong or getInt decodes from the first byte read.
        buffer.position(0);
    }

    @Override
    public void close() throws IOException {
        channel.close();
        input.close();
    }
}
