// Stands in for the outside framework's table row: column values by name (any case) and its pending change.
package com.adventnet.persistence;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class Row implements Serializable {
    static final int NONE = 0, INSERT = 1, UPDATE = 2;

    private final String tableName;
    private final TreeMap<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Values as last read from or written to the database; null for a new row. */
    TreeMap<String, Object> stored;
    int operation = NONE;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public Long getLong(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public String getString(String columnName) {
        Object value = get(columnName);
        return value == null ? null : String.valueOf(value);
    }

    /** false for NULL. */
    public boolean getBoolean(String columnName) {
        Object value = get(columnName);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /** The set columns and their values. */
    Map<String, Object> getValues() {
        return new TreeMap<>(values);
    }

    void markStored() {
        stored = new TreeMap<>(values);
        operation = NONE;
    }

    Row copy() {
        Row row = new Row(tableName);
        row.values.putAll(values);
        row.stored = stored == null ? null : new TreeMap<>(stored);
        row.operation = operation;
        return row;
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
