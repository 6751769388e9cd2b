// Stands in for the outside framework's query table (the FROM table of a SelectQuery).
package com.adventnet.ds.query;

import java.io.Serializable;

public class Table implements Serializable {
    private final String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
