package com.ralberen.keyboard.core;

/**
 * The parts of a binary file layout that its readers fill in: the file's flags and header, and
 * the fixed-size entries and records read at offsets the header gives.
 */
public interface BinaryLayout {

    /** The file-wide flags. */
    abstract class Flags {
        public boolean bigEndian;
    }

    /** Where a table of records starts and how far apart its records are. */
    abstract class Header {
        public boolean bigEndian;
        public long baseOffset;
        public long stride;
    }

    /** An offset and length pair pointing into the file. */
    abstract class Entry {
        public long offset;
        public long length;
    }

    /** A timed record of a table. */
    abstract class RecordBase {
        public int id;
        public long startTime;
        public long endTime;
        public long duration;
    }
}
