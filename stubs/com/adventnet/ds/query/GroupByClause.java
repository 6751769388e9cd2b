// Stands in for the outside framework's GROUP BY of a SelectQuery; aggregate and CASE columns are left out of it.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupByClause implements Serializable {
    private final List<Column> columns;

    public GroupByClause(List<Column> columns) {
        this.columns = new ArrayList<>(columns);
    }

    public List<Column> getGroupByColumns() {
        return new ArrayList<>(columns);
    }
}
