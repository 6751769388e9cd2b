// Stands in for the outside framework's set of rows of one or more tables, with pending inserts, updates and deletes.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataObject implements Serializable, Cloneable {
    final List<Row> rows = new ArrayList<>();
    final List<Row> deleted = new ArrayList<>();

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public Iterator<Row> getRows(String tableName) {
        List<Row> list = new ArrayList<>();
        for (Row row : rows) {
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                list.add(row);
            }
        }
        return list.iterator();
    }

    /** null when the table has no row here. */
    public Row getFirstRow(String tableName) {
        Iterator<Row> it = getRows(tableName);
        return it.hasNext() ? it.next() : null;
    }

    /** The first row of the table meeting the criteria, checked in memory; null when none. */
    public Row getRow(String tableName, Criteria criteria) {
        for (Iterator<Row> it = getRows(tableName); it.hasNext(); ) {
            Row row = it.next();
            if (criteria == null || criteria.matches(row)) {
                return row;
            }
        }
        return null;
    }

    /** The row is inserted by the next Persistence.add or update. */
    public void addRow(Row row) {
        row.operation = Row.INSERT;
        rows.add(row);
    }

    /** The row's changed values are written by the next Persistence.update. */
    public void updateRow(Row row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
        if (row.operation == Row.NONE) {
            row.operation = row.stored == null ? Row.INSERT : Row.UPDATE;
        }
    }

    /**
     * The rows of the table holding the given row's values are removed here and deleted from the
     * database by the next Persistence.update; the given row itself is deleted when none is held.
     */
    public void deleteRow(Row row) {
        Criteria sameValues = null;
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            sameValues = new Criteria(new Column(row.getTableName(), e.getKey()), e.getValue(), 0).and(sameValues);
        }
        boolean found = false;
        for (Iterator<Row> it = rows.iterator(); it.hasNext(); ) {
            Row held = it.next();
            if (held == row || (held.getTableName().equalsIgnoreCase(row.getTableName()) && (sameValues == null || sameValues.matches(held)))) {
                it.remove();
                found = true;
                if (held.operation != Row.INSERT) {
                    deleted.add(held);
                }
            }
        }
        if (!found) {
            deleted.add(row);
        }
    }

    /** A deep copy, pending changes included. */
    @Override
    public Object clone() {
        DataObject copy = new WritableDataObject();
        rows.forEach(row -> copy.rows.add(row.copy()));
        deleted.forEach(row -> copy.deleted.add(row.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return "DataObject" + rows + (deleted.isEmpty() ? "" : " deleted " + deleted);
    }
}
