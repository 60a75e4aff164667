/*
 * Stand-in for com.xutils.db.sqlite.Selector of the relocated xUtils database library (not served
 * by Maven Central): a query on one mapped entity type, built as Selector.from(type).where(...).
 * The table mapping (core.DbHelper) runs it: it names the table of getEntityType() and binds
 * getWhereArgs() to the '?' marks of getWhereClause().
 */
package com.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private final StringBuilder whereClause = new StringBuilder();
    private final List<String> whereArgs = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Adds the condition "columnName op value"; a further call joins it with AND. A null value
     * becomes IS NULL (IS NOT NULL for "!=" and "<>").
     */
    public Selector where(String columnName, String op, Object value) {
        if (whereClause.length() > 0) {
            whereClause.append(" AND ");
        }
        whereClause.append('"').append(columnName).append('"');
        if (value == null) {
            whereClause.append("!=".equals(op) || "<>".equals(op) ? " IS NOT NULL" : " IS NULL");
        } else {
            whereClause.append(' ').append(op).append(" ?");
            whereArgs.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause without the keyword, with '?' for each value; null when there is none. */
    public String getWhereClause() {
        return whereClause.length() == 0 ? null : whereClause.toString();
    }

    public String[] getWhereArgs() {
        return whereArgs.toArray(new String[0]);
    }
}
