/*
 * Reads one binary record at baseOffset plus index times stride, taking id, startTime, endTime and
 * duration from offsets 0, 8, 16 and 40 in the header's byte order.
 */
package com.ralberen.keyboard.core;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SymbolEntryReader extends BinaryLayout.RecordBase {
    public SymbolEntryReader(ByteReader reader, BinaryLayout.Header header, long index) throws IOException {
        ByteBuffer tmp = ByteBuffer.allocate(8);
        tmp.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long offset = header.baseOffset + index * header.stride;
        this.id = reader.readInt(tmp, offset);
        this.startTime = reader.readLong(tmp, offset + 8);
        this.endTime = reader.readLong(tmp, offset + 16);
        this.duration = reader.readLong(tmp, offset + 40);
    }
}
