/*
 * Final-field holder for one row insert that a patch handler builds and
 * NCMHwDbPatchOperationHandler.execute passes to NCMHwDbPatchDao.insert. The constructor keeps the
 * two maps it is given, not copies, so later changes by the caller show through the getters.
 */
package com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models;

import java.util.Map;

/**
 * One insert of a patch operation: the table, the row values and the columns that identify an existing row.
 */
public class NCMHwDbPatchAction {
    private final String tableName;
    private final Map<String, Object> rowValues;
    /**
     * Usually built with createFieldMap, so it keeps the column order in which the handler listed
     * the key columns.
     */
    private final Map<String, Object> keyColumns;

    public NCMHwDbPatchAction(String tableName, Map<String, Object> rowValues, Map<String, Object> keyColumns) {
        this.tableName = tableName;
        this.rowValues = rowValues;
        this.keyColumns = keyColumns;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Object> getRowValues() {
        return rowValues;
    }

    public Map<String, Object> getKeyColumns() {
        return keyColumns;
    }
}
