/*
 * Wraps the query library for callers that want plain values. query builds a single-table
 * SelectQuery, getRows runs it on its own connection and copies each requested label into a
 * HashMap, and getIds and getNames reduce those rows to ids or id-name pairs. addOrUpdate works
 * through the Persistence from NCMLookupUtil instead: it reads the matching rows first and then
 * adds or updates. Read errors never leave getRows; they are logged and the rows read so far are
 * returned, so callers cannot tell an error from fewer matches.
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Short forms of the reads and writes the compliance data layer repeats: a query on one table,
 * its rows as label-to-value maps, the distinct ids of one label, and insert-or-update of one row.
 */
public class NCMDataUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMDataUtil.class.getName());

    /** SELECT the given columns of one table WHERE cri (null: every row). */
    public static SelectQuery query(String table, Criteria cri, String... columns) {
        SelectQuery sq = new SelectQueryImpl(new Table(table));
        for (String column : columns) {
            // Columns are added in the order given; addOrUpdate passes "*" here as the column
            // name.
            sq.addSelectColumn(new Column(table, column));
        }
        sq.setCriteria(cri);
        return sq;
    }

    public static Criteria cri(String table, String column, Object value, int comparator) {
        return new Criteria(new Column(table, column), value, comparator);
    }

    /** Every row as label to value. A failing query is logged and gives the rows read so far. */
    public static ArrayList<HashMap<String, Object>> getRows(SelectQuery sq, String... labels) {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        Connection conn = null;
        DataSet ds = null;
        try {
            // Each call takes its own connection, and the finally block releases it together with
            // the data set even when the query fails.
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            while (ds.next()) {
                HashMap<String, Object> row = new HashMap<>();
                for (String label : labels) {
                    // Each label must be a name the query selects under, such as a column name or
                    // an alias like FIELD in NCMResourceUtil.
                    row.put(label, ds.getValue(label));
                }
                rows.add(row);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while reading " + String.join(",", labels), e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return rows;
    }

    /** The distinct non-null values of one label, in the order read. */
    public static ArrayList<Long> getIds(SelectQuery sq, String label) {
        // The set drops repeats and keeps the order of first sight, so the values 5, 3, 5 and null
        // give [5, 3].
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        for (HashMap<String, Object> row : getRows(sq, label)) {
            if (row.get(label) != null) {
                // The column's values must be Long; any other type throws ClassCastException here.
                ids.add((Long) row.get(label));
            }
        }
        return new ArrayList<>(ids);
    }

    public static ArrayList<Long> getIds(String table, Criteria cri, String column) {
        return getIds(query(table, cri, column), column);
    }

    /** Id to name (or any text column) of the rows cri matches, in the order read. */
    public static LinkedHashMap<Long, String> getNames(String table, String idColumn, String nameColumn, Criteria cri) {
        LinkedHashMap<Long, String> names = new LinkedHashMap<>();
        for (HashMap<String, Object> row : getRows(query(table, cri, idColumn, nameColumn), idColumn, nameColumn)) {
            // A repeated id keeps the last name read but stays at the position where it first
            // appeared.
            names.put((Long) row.get(idColumn), (String) row.get(nameColumn));
        }
        return names;
    }

    /** Updates the first row of the table that cri matches with the column/value pairs, or adds it; gives the row. */
    public static Row addOrUpdate(String table, Criteria cri, Object... columnValues) throws Exception {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = query(table, cri, "*");
        DataObject dataObject = persistence.get(sq);
        boolean isNew = dataObject.isEmpty();
        // Only the first matching row is changed, even when cri matches several rows.
        Row row = isNew ? new Row(table) : dataObject.getFirstRow(table);
        // columnValues must alternate names and values, so ("STATUS", 1, "NAME", "x") sets two
        // columns.
        for (int i = 0; i < columnValues.length; i += 2) {
            row.set((String) columnValues[i], columnValues[i + 1]);
        }
        // A new row is added to the same DataObject the read returned, so a single persistence
        // call writes it.
        if (isNew) {
            dataObject.addRow(row);
            persistence.add(dataObject);
        } else {
            dataObject.updateRow(row);
            persistence.update(dataObject);
        }
        return row;
    }
}
