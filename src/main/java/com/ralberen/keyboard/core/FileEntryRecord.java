/*
 * Reads one 16-byte table entry that starts at offset: an 8-byte offset followed by an 8-byte
 * length. Both values use the byte order given by flags.bigEndian.
 */
package com.ralberen.keyboard.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileEntryRecord extends BinaryLayout.Entry {

    public FileEntryRecord(ByteReader reader, BinaryLayout.Flags flags, long offset, int index) throws IOException {
        ByteBuffer buffer= ByteBuffer.allocate(8);
        boolean isBigEndian = flags.bigEndian;
        buffer.order(isBigEndian? ByteOrder.BIG_ENDIAN: ByteOrder.LITTLE_ENDIAN);
        // first 8 bytes are offset, second 8 bytes are length of file record
        offset += index * 16;
        this.offset = reader.readLong(buffer, offset);
        this.length = reader.readLong(buffer, offset + 8);
    }
}
