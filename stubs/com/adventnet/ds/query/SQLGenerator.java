// Part of the outside framework stand-in: turns a SelectQuery or Criteria into SQL with parameters, reads table metadata.
package com.adventnet.ds.query;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SQLGenerator {
    private static final Map<String, Map<String, Integer>> COLUMN_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> PRIMARY_KEYS = new ConcurrentHashMap<>();

    private final Connection conn;
    private final Map<String, String> aliasToTable = new HashMap<>();
    private final List<Object> params = new ArrayList<>();
    private final List<Column> selected = new ArrayList<>();

    public SQLGenerator(Connection conn) {
        this.conn = conn;
    }

    public static String quote(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    public List<Object> getParams() { return params; }

    /** The select columns of the last select(), with "*" expanded to the table's columns. */
    public List<Column> getSelected() { return selected; }

    /** The table behind a table name or join alias of the last select(). */
    public String getTableName(String tableAlias) {
        return aliasToTable.getOrDefault(tableAlias, tableAlias);
    }

    public String select(SelectQuery query) throws SQLException {
        String from = query.getTable().getTableName();
        aliasToTable.put(from, from);
        for (Join join : query.getJoins()) {
            aliasToTable.put(join.getReferencedTableAlias(), join.getReferencedTableName());
        }
        StringBuilder sql = new StringBuilder(query.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
        List<Column> columns = query.getSelectColumns();
        if (columns.isEmpty()) {
            columns.add(new Column(from, "*"));
        }
        for (Column col : columns) {
            if ("*".equals(col.getColumnName())) {
                for (String name : columnTypes(conn, getTableName(col.getTableAlias())).keySet()) {
                    selected.add(new Column(col.getTableAlias(), name));
                }
            } else {
                selected.add(col);
            }
        }
        for (int i = 0; i < selected.size(); i++) {
            Column col = selected.get(i);
            sql.append(i == 0 ? "" : ", ").append(col.toSQL(this, params)).append(" AS ").append(quote(col.getLabel()));
        }
        sql.append(" FROM ").append(quote(from));
        for (Join join : query.getJoins()) {
            sql.append(join.toSQL());
        }
        if (query.getCriteria() != null) {
            sql.append(" WHERE ").append(query.getCriteria().toSQL(this, params));
        }
        String sep = " GROUP BY ";
        if (query.getGroupByClause() != null) {
            for (Column col : query.getGroupByClause().getGroupByColumns()) {
                if (!col.isAggregate() && !(col instanceof CaseExpression)) {
                    sql.append(sep).append(col.toSQL(this, params));
                    sep = ", ";
                }
            }
        }
        sep = " ORDER BY ";
        for (SortColumn sort : query.getSortColumns()) {
            sql.append(sep).append(sort.getColumn().toSQL(this, params)).append(sort.isAscending() ? " ASC" : " DESC");
            sep = ", ";
        }
        Range range = query.getRange();
        if (range != null) {
            sql.append(" LIMIT ? OFFSET ?");
            params.add(range.getNumberOfObjects());
            params.add(range.getStartIndex());
        }
        return sql.toString();
    }

    /** The condition alone, for a statement on one table. */
    public String where(Criteria criteria) {
        return criteria.toSQL(this, params);
    }

    /** A value given for a column, converted to the column's type (e.g. a String id for a BIGINT column). */
    Object coerce(Column column, Object value) {
        if (value == null) {
            return value;
        }
        Integer type;
        try {
            type = columnTypes(conn, getTableName(column.getTableAlias())).get(column.getColumnName());
        } catch (SQLException e) {
            return value;
        }
        if (type == null) {
            return value;
        }
        switch (type) {
            case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
                try {
                    return value instanceof String ? (Object) Long.valueOf(((String) value).trim())
                            : value instanceof Number ? (Object) ((Number) value).longValue() : value;
                } catch (NumberFormatException e) {
                    return value; // the database reports it
                }
            case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR: case Types.CLOB:
                return value instanceof String ? value : String.valueOf(value);
            default:
                return value;
        }
    }

    /** Column name to java.sql.Types, in the table's column order; empty when there is no such table. */
    private static Map<String, Integer> columnTypes(Connection conn, String table) throws SQLException {
        String key = conn.getMetaData().getURL() + "|" + table;
        Map<String, Integer> types = COLUMN_TYPES.get(key);
        if (types == null) {
            types = new LinkedHashMap<>();
            DatabaseMetaData meta = conn.getMetaData();
            String escape = meta.getSearchStringEscape();
            String pattern = table.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
            try (ResultSet rs = meta.getColumns(null, null, pattern, null)) {
                while (rs.next()) {
                    types.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
                }
            }
            if (!types.isEmpty()) {
                COLUMN_TYPES.put(key, types);
            }
        }
        return types;
    }

    public static List<String> primaryKeys(Connection conn, String table) throws SQLException {
        String key = conn.getMetaData().getURL() + "|" + table;
        List<String> keys = PRIMARY_KEYS.get(key);
        if (keys == null) {
            keys = new ArrayList<>();
            try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, table)) {
                while (rs.next()) {
                    keys.add(rs.getString("COLUMN_NAME"));
                }
            }
            if (!keys.isEmpty()) {
                PRIMARY_KEYS.put(key, keys);
            }
        }
        return keys;
    }

    public static PreparedStatement prepare(Connection conn, String sql, List<Object> params, boolean generatedKeys) throws SQLException {
        PreparedStatement ps = generatedKeys ? conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        return ps;
    }
}
