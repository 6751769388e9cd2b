// Stands in for the outside framework's select query implementation: a plain holder of the query parts.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
    private final Table table;
    private final List<Column> selectColumns = new ArrayList<>();
    private final List<Join> joins = new ArrayList<>();
    private final List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private GroupByClause groupBy;
    private boolean distinct;
    private Range range;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    public Table getTable() { return table; }
    public void addSelectColumn(Column column) { selectColumns.add(column); }
    public List<Column> getSelectColumns() { return new ArrayList<>(selectColumns); }
    public void addJoin(Join join) { joins.add(join); }
    public List<Join> getJoins() { return new ArrayList<>(joins); }
    public void setCriteria(Criteria criteria) { this.criteria = criteria; }
    public Criteria getCriteria() { return criteria; }
    public void addSortColumn(SortColumn sortColumn) { sortColumns.add(sortColumn); }
    public List<SortColumn> getSortColumns() { return new ArrayList<>(sortColumns); }
    public void setGroupByClause(GroupByClause groupBy) { this.groupBy = groupBy; }
    public GroupByClause getGroupByClause() { return groupBy; }
    public void setDistinct(boolean distinct) { this.distinct = distinct; }
    public boolean isDistinct() { return distinct; }
    public void setRange(Range range) { this.range = range; }
    public Range getRange() { return range; }
}
