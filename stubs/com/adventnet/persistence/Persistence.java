// Stands in for the outside framework's persistence service: reads rows into a DataObject and writes its pending changes.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Persistence {
    /**
     * One Row per selected table (or join alias) and result row, holding its plain select columns;
     * repeated rows and rows of a LEFT JOIN without a match are left out. Empty when nothing matches.
     */
    public DataObject get(SelectQuery query) throws DataAccessException {
        DataObject dobj = new WritableDataObject();
        Set<String> seen = new HashSet<>();
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            SQLGenerator gen = new SQLGenerator(conn);
            String sql = gen.select(query);
            List<Column> columns = gen.getSelected();
            try (PreparedStatement ps = SQLGenerator.prepare(conn, sql, gen.getParams(), false); ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Row> byAlias = new LinkedHashMap<>();
                    Set<String> hasValue = new HashSet<>();
                    for (int i = 0; i < columns.size(); i++) {
                        Column col = columns.get(i);
                        if (col.getTableAlias() == null || col.isAggregate()) {
                            continue;
                        }
                        Object value = rs.getObject(i + 1);
                        byAlias.computeIfAbsent(col.getTableAlias(), a -> new Row(gen.getTableName(a))).set(col.getColumnName(), value);
                        if (value != null) {
                            hasValue.add(col.getTableAlias());
                        }
                    }
                    for (Map.Entry<String, Row> e : byAlias.entrySet()) {
                        Row row = e.getValue();
                        if (hasValue.contains(e.getKey()) && seen.add(e.getKey() + row)) {
                            row.markStored();
                            dobj.rows.add(row);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException("Unable to read " + query.getTable().getTableName() + ": " + e.getMessage(), e);
        }
        return dobj;
    }

    /** Writes the DataObject's new rows (and any other pending change); generated keys are set into the rows. */
    public DataObject add(DataObject dobj) throws DataAccessException {
        return update(dobj);
    }

    /** Writes the DataObject's pending deletes, updates and inserts in one transaction; nothing when none is pending. */
    public DataObject update(DataObject dobj) throws DataAccessException {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            conn.setAutoCommit(false);
            try {
                for (Row row : dobj.deleted) {
                    List<Object> params = new ArrayList<>();
                    execute(conn, "DELETE FROM " + SQLGenerator.quote(row.getTableName()) + where(conn, row, params), params, null);
                }
                for (Row row : dobj.rows) {
                    if (row.operation == Row.UPDATE) {
                        List<Object> params = new ArrayList<>();
                        StringBuilder set = new StringBuilder();
                        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
                            set.append(set.length() == 0 ? " SET " : ", ").append(SQLGenerator.quote(e.getKey())).append(" = ?");
                            params.add(e.getValue());
                        }
                        execute(conn, "UPDATE " + SQLGenerator.quote(row.getTableName()) + set + where(conn, row, params), params, null);
                    } else if (row.operation == Row.INSERT) {
                        List<Object> params = new ArrayList<>();
                        StringBuilder names = new StringBuilder();
                        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
                            if (e.getValue() != null) {
                                names.append(names.length() == 0 ? "" : ", ").append(SQLGenerator.quote(e.getKey()));
                                params.add(e.getValue());
                            }
                        }
                        String sql = "INSERT INTO " + SQLGenerator.quote(row.getTableName()) + (params.isEmpty() ? " DEFAULT VALUES"
                                : " (" + names + ") VALUES (" + "?, ".repeat(params.size() - 1) + "?)");
                        execute(conn, sql, params, row);
                    }
                }
                conn.commit();
            } catch (SQLException e) {
                conn.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new DataAccessException("Unable to write " + dobj + ": " + e.getMessage(), e);
        }
        dobj.deleted.clear();
        dobj.rows.forEach(Row::markStored);
        return dobj;
    }

    /** WHERE on the primary key when the row holds it, else on all the row's values as read (or as given). */
    private static String where(Connection conn, Row row, List<Object> params) throws SQLException {
        Map<String, Object> values = row.stored != null ? row.stored : row.getValues();
        List<String> keys = SQLGenerator.primaryKeys(conn, row.getTableName());
        if (keys.isEmpty() || !values.keySet().containsAll(keys)) {
            keys = new ArrayList<>(values.keySet());
        }
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() == 0 ? " WHERE " : " AND ").append(SQLGenerator.quote(key));
            if (values.get(key) == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                params.add(values.get(key));
            }
        }
        return sb.toString();
    }

    private static void execute(Connection conn, String sql, List<Object> params, Row inserted) throws SQLException {
        try (PreparedStatement ps = SQLGenerator.prepare(conn, sql, params, inserted != null)) {
            ps.executeUpdate();
            if (inserted != null) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    ResultSetMetaData meta = keys.getMetaData();
                    if (keys.next()) {
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            if (inserted.get(meta.getColumnName(i)) == null) {
                                inserted.set(meta.getColumnName(i), keys.getObject(i));
                            }
                        }
                    }
                }
            }
        }
    }
}
