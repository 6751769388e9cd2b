// Stands in for the outside framework's query column: a column of a table (or join alias), maybe aggregated; "*" = all columns.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.List;

public class Column implements Serializable {
    private final String tableAlias;
    private final String columnName;
    private String columnAlias;
    private String function;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, null);
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.columnAlias = columnAlias;
    }

    private Column aggregate(String fn) {
        Column col = new Column(tableAlias, columnName, columnAlias);
        col.function = fn;
        return col;
    }

    /** COUNT of this column, read back as an Integer. */
    public Column count() { return aggregate("COUNT"); }
    public Column minimum() { return aggregate("MIN"); }
    public Column maximum() { return aggregate("MAX"); }

    public void setColumnAlias(String columnAlias) { this.columnAlias = columnAlias; }
    public String getTableAlias() { return tableAlias; }
    public String getColumnName() { return columnName; }

    /** The name the column has in a result: its alias, else its column name. */
    public String getLabel() { return columnAlias != null ? columnAlias : columnName; }

    public boolean isAggregate() { return function != null; }

    /** SQL expression of the column, without its alias. */
    String toSQL(SQLGenerator gen, List<Object> params) {
        String col = SQLGenerator.quote(tableAlias) + "." + SQLGenerator.quote(columnName);
        if ("COUNT".equals(function)) {
            return "CAST(COUNT(" + col + ") AS INTEGER)";
        }
        return function != null ? function + "(" + col + ")" : col;
    }
}
