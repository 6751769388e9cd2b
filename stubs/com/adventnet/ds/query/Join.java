// Stands in for the outside framework's join of a SelectQuery: type 2 INNER, 1 LEFT OUTER; optional aliases.
package com.adventnet.ds.query;

import java.io.Serializable;

public class Join implements Serializable {
    private final String referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final String baseTableAlias;
    private final String referencedTableAlias;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this(baseTable, referencedTable, baseColumns, referencedColumns, baseTable, referencedTable, joinType);
    }

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns,
                String baseTableAlias, String referencedTableAlias, int joinType) {
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.baseTableAlias = baseTableAlias;
        this.referencedTableAlias = referencedTableAlias;
        this.joinType = joinType;
    }

    public String getReferencedTableName() { return referencedTable; }
    public String getReferencedTableAlias() { return referencedTableAlias; }

    String toSQL() {
        StringBuilder sb = new StringBuilder(joinType == 1 ? " LEFT OUTER JOIN " : " INNER JOIN ");
        sb.append(SQLGenerator.quote(referencedTable));
        if (!referencedTableAlias.equals(referencedTable)) {
            sb.append(' ').append(SQLGenerator.quote(referencedTableAlias));
        }
        for (int i = 0; i < baseColumns.length; i++) {
            sb.append(i == 0 ? " ON " : " AND ")
              .append(SQLGenerator.quote(baseTableAlias)).append('.').append(SQLGenerator.quote(baseColumns[i])).append(" = ")
              .append(SQLGenerator.quote(referencedTableAlias)).append('.').append(SQLGenerator.quote(referencedColumns[i]));
        }
        return sb.toString();
    }
}
