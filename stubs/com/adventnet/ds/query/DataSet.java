// Stands in for the outside framework's query result: a JDBC result read by label (alias, else column name; any case).
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.TreeMap;

public class DataSet implements AutoCloseable {
    private final Statement statement;
    private final ResultSet rs;
    private final Map<String, Integer> labels = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DataSet(Statement statement, ResultSet rs) throws SQLException {
        this.statement = statement;
        this.rs = rs;
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = meta.getColumnCount(); i >= 1; i--) {
            labels.put(meta.getColumnLabel(i), i); // the first column wins when two share a label
        }
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    private int index(String label) throws SQLException {
        Integer index = labels.get(label);
        if (index == null) {
            throw new SQLException("No column " + label + " in the result");
        }
        return index;
    }

    /** Long for BIGINT, Integer for count() and CASE columns, String for text, Timestamp for dates; null for NULL. */
    public Object getValue(String label) throws SQLException {
        return rs.getObject(index(label));
    }

    public String getAsString(String label) throws SQLException {
        Object value = getValue(label);
        return value == null ? null : String.valueOf(value);
    }

    public Long getAsLong(String label) throws SQLException {
        Object value = getValue(label);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    /** 0 for NULL. */
    public long getLong(String label) throws SQLException {
        Long value = getAsLong(label);
        return value == null ? 0L : value;
    }

    public Timestamp getAsTimestamp(String label) throws SQLException {
        return rs.getTimestamp(index(label));
    }

    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            // nothing to do: closing the statement also closes the result
        }
    }
}
