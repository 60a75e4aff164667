/*
 * Builds, by reflection, the table description of one entity class by walking the class and then
 * each superclass, and derives from it the CREATE TABLE statement and new blank instances. Columns
 * sit in a LinkedHashMap keyed by column name, so the statement lists them in discovery order: the
 * class's own fields first, then those of each superclass in turn. Each kept column is given this
 * table as its owner.
 */
package com.ralberen.keyboard.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The table of one entity class: its name (from {@link TableName}, else the class's simple name)
 * and a column for each field marked {@link ColumnName}. A column named "id" is the row id.
 */
public final class TableEntity {

    static final String ID_COLUMN = "id";

    private final Class<?> entityType;
    private final String name;
    private final Map<String, FieldColumn> columns = new LinkedHashMap<>();
    private FieldColumn id;

    TableEntity(Class<?> entityType) {
        this.entityType = entityType;
        TableName table = entityType.getAnnotation(TableName.class);
        this.name = table != null ? table.value() : entityType.getSimpleName();
        // The walk stops before Object, so inherited fields count too; getDeclaredFields also
        // returns private fields.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // A field whose type ColumnConverterFactory has no converter for is skipped, so it
                // gets no column.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || !field.isAnnotationPresent(ColumnName.class)
                        || ColumnConverterFactory.getColumnConverter(field.getType()) == null) {
                    continue;
                }
                FieldColumn column = new FieldColumn(entityType, field);
                // The first column found under a name wins. Since subclasses are walked first, a
                // subclass field hides a superclass field that maps to the same column name.
                if (columns.containsKey(column.getColumnName())) {
                    continue;
                }
                column.setOwner(this);
                columns.put(column.getColumnName(), column);
                // If no column is named "id", the id field stays null.
                if (ID_COLUMN.equals(column.getColumnName())) {
                    id = column;
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Collection<FieldColumn> getColumns() {
        return columns.values();
    }

    /** The "id" column, or null when rows are known by SQLite's own rowid only. */
    public FieldColumn getId() {
        return id;
    }

    String getCreateTableSql() {
        // Table and column names are wrapped in double quotes, SQL's identifier quoting. For a
        // table "Note" with "id" and a "name" column whose type is TEXT, this gives: CREATE TABLE
        // IF NOT EXISTS "Note" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        boolean first = true;
        for (FieldColumn column : columns.values()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(column.getColumnName()).append("\" ");
            if (column == id) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                sql.append(column.getColumnDbType());
            }
        }
        return sql.append(')').toString();
    }

    /**
     * This needs a no-argument constructor; setAccessible lets a private one serve. A class
     * without one makes getDeclaredConstructor throw NoSuchMethodException.
     */
    Object createEntity() throws ReflectiveOperationException {
        Constructor<?> constructor = entityType.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
