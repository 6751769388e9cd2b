// Stands in for the outside framework's ORDER BY column of a SelectQuery.
package com.adventnet.ds.query;

import java.io.Serializable;

public class SortColumn implements Serializable {
    private final Column column;
    private final boolean ascending;

    public SortColumn(String tableAlias, String columnName, boolean ascending) {
        this(new Column(tableAlias, columnName), ascending);
    }

    public SortColumn(String tableAlias, String columnName, String columnAlias, boolean ascending) {
        this(new Column(tableAlias, columnName, columnAlias), ascending);
    }

    public SortColumn(Column column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    public Column getColumn() { return column; }
    public String getColumnName() { return column.getColumnName(); }
    public String getTableAlias() { return column.getTableAlias(); }
    public boolean isAscending() { return ascending; }
}
