/*
 * Each public call finds the class's TableEntity through the cached getTable and opens the shared
 * database through open. open also creates the table once per process. Every call then releases
 * the database in a finally block, keeping DatabaseHolder's open count paired. A row is found by
 * the entity's nonzero id when it has one, otherwise by the rowid remembered when query or insert
 * last saw that object. This is why update and delete need an object that was read or inserted
 * earlier.
 */
package com.ralberen.keyboard.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The table mapping: stores entity objects as rows of the app database, one table per entity
 * class (see {@link TableEntity}), and reads them back with a {@link Selector}. A table is made
 * on its first use. Rows of an entity without an "id" column are known by the rowid they were
 * read or inserted with.
 */
public class DbHelper {

    /**
     * The alias under which query reads each row's rowid next to the table's own "*" columns.
     */
    private static final String ROW_ID = "__rowid";

    private static volatile DbHelper instance;

    private final DatabaseHolder holder;
    /**
     * One TableEntity per entity class, built once under getTable's lock.
     */
    private final Map<Class<?>, TableEntity> tables = new HashMap<>();
    /**
     * Names of the tables whose CREATE statement has already run in this process; guarded by its
     * own lock in open.
     */
    private final Set<String> createdTables = new HashSet<>();
    /**
     * Weak keys let a remembered rowid go away with its entity. Keys compare by the entity's
     * equals and hashCode, so equal objects share one entry. The map is synchronized for calls
     * from several threads.
     */
    private final Map<Object, Long> rowIds = Collections.synchronizedMap(new WeakHashMap<Object, Long>());

    private DbHelper(Context context) {
        holder = DatabaseHolder.get(context);
    }

    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper(context);
                }
            }
        }
        return instance;
    }

    /** The first entity the selector matches, or null. */
    public Object findFirst(Selector selector) {
        // "1" becomes the LIMIT, so at most one row is read, the one with the lowest rowid.
        List<Object> list = query(selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every entity the selector matches, in row order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        return (List<T>) query(selector, null);
    }

    public void insert(Object entity) {
        TableEntity table = getTable(entity.getClass());
        SQLiteDatabase db = open(table);
        try {
            ContentValues values = new ContentValues();
            for (FieldColumn column : table.getColumns()) {
                Object value = column.getDbValue(entity);
                // A zero id lets SQLite number the new row.
                if (column == table.getId() && (value == null || ((Number) value).longValue() == 0)) {
                    continue;
                }
                put(values, column.getColumnName(), value);
            }
            // The table name is quoted. insert returns -1 on failure, in which case nothing is
            // remembered and the id stays as it was.
            long rowId = db.insert('"' + table.getName() + '"', null, values);
            if (rowId != -1) {
                rowIds.put(entity, rowId);
                if (table.getId() != null) {
                    // Writes the new rowid back into the id field: if SQLite gives rowid 7, the id
                    // becomes 7.
                    setId(table.getId(), entity, rowId);
                }
            }
        } finally {
            holder.release();
        }
    }

    /** Writes every column of the entity's row; an entity whose row is not known is left alone. */
    public void update(Object entity) {
        TableEntity table = getTable(entity.getClass());
        // Checked before the database is opened, so an unknown entity costs no open and release.
        Long rowId = rowIdOf(table, entity);
        if (rowId == null) {
            return;
        }
        SQLiteDatabase db = open(table);
        try {
            ContentValues values = new ContentValues();
            for (FieldColumn column : table.getColumns()) {
                // The id column is left out, so an update never changes the row's key.
                if (column != table.getId()) {
                    put(values, column.getColumnName(), column.getDbValue(entity));
                }
            }
            // The row is matched by rowid, using the id value (or the remembered rowid) that
            // rowIdOf returned.
            db.update('"' + table.getName() + '"', values, "rowid = ?", new String[]{String.valueOf(rowId)});
        } finally {
            holder.release();
        }
    }

    public void deleteById(Class<?> entityType, Object id) {
        TableEntity table = getTable(entityType);
        SQLiteDatabase db = open(table);
        try {
            // The id is turned to text and matched against rowid; a missing row just deletes
            // nothing.
            db.delete('"' + table.getName() + '"', "rowid = ?", new String[]{String.valueOf(id)});
        } finally {
            holder.release();
        }
    }

    /** Deletes the rows of the entities given. */
    public void delete(List<?> entities) {
        for (Object entity : entities) {
            TableEntity table = getTable(entity.getClass());
            Long rowId = rowIdOf(table, entity);
            if (rowId != null) {
                // Each entity opens and releases the database on its own through deleteById.
                deleteById(entity.getClass(), rowId);
                // Forgets the rowid, so a later update of the same object finds nothing unless it
                // has a nonzero id.
                rowIds.remove(entity);
            }
        }
    }

    private List<Object> query(Selector selector, String limit) {
        TableEntity table = getTable(selector.getEntityType());
        List<Object> result = new ArrayList<>();
        SQLiteDatabase db = open(table);
        Cursor cursor = null;
        try {
            // Builds SELECT rowid AS __rowid, * FROM "name", then adds the optional WHERE, ORDER
            // and LIMIT parts.
            StringBuilder sql = new StringBuilder("SELECT rowid AS ").append(ROW_ID).append(", * FROM \"")
                    .append(table.getName()).append('"');
            if (selector.getWhereClause() != null) {
                // The where clause is inserted as it stands; its "?" placeholders are bound from
                // getWhereArgs by rawQuery.
                sql.append(" WHERE ").append(selector.getWhereClause());
            }
            // Ordering by rowid keeps findAll in row order and makes findFirst's LIMIT 1 pick the
            // lowest rowid.
            sql.append(" ORDER BY rowid");
            if (limit != null) {
                sql.append(" LIMIT ").append(limit);
            }
            cursor = db.rawQuery(sql.toString(), selector.getWhereArgs());
            while (cursor.moveToNext()) {
                Object entity = table.createEntity();
                for (FieldColumn column : table.getColumns()) {
                    int index = cursor.getColumnIndex(column.getColumnName());
                    // A column absent from the result has index -1 and is skipped, leaving the
                    // field as createEntity made it.
                    if (index >= 0) {
                        column.setFieldValue(entity, cursor, index);
                    }
                }
                // Remembers the rowid so update and delete can find this object's row later.
                rowIds.put(entity, cursor.getLong(cursor.getColumnIndex(ROW_ID)));
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            // A failure to build the entity by reflection becomes an unchecked exception naming
            // the type.
            throw new IllegalStateException("cannot create " + table.getEntityType(), e);
        } finally {
            // The cursor is closed before release, which may close the database when this is its
            // last user.
            if (cursor != null) {
                cursor.close();
            }
            holder.release();
        }
        return result;
    }

    /**
     * Synchronized so two threads never build two TableEntity objects for one class.
     */
    private synchronized TableEntity getTable(Class<?> entityType) {
        TableEntity table = tables.get(entityType);
        if (table == null) {
            table = new TableEntity(entityType);
            tables.put(entityType, table);
        }
        return table;
    }

    /** Opens the database, making the table first if this process has not yet. */
    private SQLiteDatabase open(TableEntity table) {
        // Counts one more user; every caller must release it in a finally block.
        SQLiteDatabase db = holder.getDatabase();
        synchronized (createdTables) {
            // The CREATE statement runs at most once per table name per process.
            if (!createdTables.contains(table.getName())) {
                db.execSQL(table.getCreateTableSql());
                createdTables.add(table.getName());
            }
        }
        return db;
    }

    private Long rowIdOf(TableEntity table, Object entity) {
        if (table.getId() != null) {
            Object id = table.getId().getFieldValue(entity);
            // A null, non-number or zero id falls back to the remembered rowid; an id of 12 gives
            // 12 whatever the map holds.
            if (id instanceof Number && ((Number) id).longValue() != 0) {
                return ((Number) id).longValue();
            }
        }
        return rowIds.get(entity);
    }

    private static void setId(FieldColumn idColumn, Object entity, long rowId) {
        try {
            java.lang.reflect.Field field = idColumn.getField();
            field.setAccessible(true);
            if (field.getType() == int.class || field.getType() == Integer.class) {
                // The (int) cast keeps only the low 32 bits of the rowid; id fields of other types
                // are left unchanged.
                field.set(entity, (int) rowId);
            } else if (field.getType() == long.class || field.getType() == Long.class) {
                field.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            // An access failure is only printed; the insert still stands and its rowid stays
            // remembered.
            e.printStackTrace();
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        // null becomes SQL NULL. Float and Double are tested before the general Number case so
        // fractions survive: 2.5f is stored as 2.5, while Integer 3 is stored as 3L.
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            // Any other object is stored as its toString text.
            values.put(key, value.toString());
        }
    }
}
