/*
 * Stand-in for com.xutils.db.sqlite.ColumnDbType of the relocated xUtils database library
 * (not served by Maven Central): the SQLite storage class of a mapped column.
 */
package com.xutils.db.sqlite;

public enum ColumnDbType {

    INTEGER("INTEGER"), REAL("REAL"), TEXT("TEXT"), BLOB("BLOB");

    private final String value;

    ColumnDbType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
