// Stands in for the outside framework's select query; RelationalAPI and Persistence turn it into parameterised SQL.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.List;

public interface SelectQuery extends Serializable {
    Table getTable();
    void addSelectColumn(Column column);
    /** A copy of the select columns. */
    List<Column> getSelectColumns();
    void addJoin(Join join);
    List<Join> getJoins();
    void setCriteria(Criteria criteria);
    Criteria getCriteria();
    void addSortColumn(SortColumn sortColumn);
    List<SortColumn> getSortColumns();
    void setGroupByClause(GroupByClause groupBy);
    GroupByClause getGroupByClause();
    void setDistinct(boolean distinct);
    boolean isDistinct();
    void setRange(Range range);
    Range getRange();
}
