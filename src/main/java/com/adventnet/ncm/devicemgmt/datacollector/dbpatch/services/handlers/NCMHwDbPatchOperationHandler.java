/*
 * Template for patch operation handlers: a subclass names its required fields and turns one
 * operation into insert actions, and execute does the rest. execute first checks every required
 * field, then builds the actions and inserts them one by one through the DAO singleton, counting
 * the inserts that report success. The protected helpers give subclasses an ordered map builder
 * and an action factory to use inside buildActions.
 */
package com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services.handlers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.dao.NCMHwDbPatchDao;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models.NCMHwDbPatchAction;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models.NCMHwDbPatchOperation;
import com.adventnet.ncm.util.NCMCommonUtil;

/**
 * Base of the patch operation handlers: checks the required fields, builds the actions and applies them in order.
 */
public abstract class NCMHwDbPatchOperationHandler {
    private static final Logger LOGGER = Logger.getLogger(NCMHwDbPatchOperationHandler.class.getName());

    /**
     * Field names checked by execute before buildActions runs, so buildActions can rely on each
     * being non-empty text.
     */
    public abstract List<String> getRequiredFields();

    /**
     * Actions are inserted in list order, so a row that others depend on must come before them.
     */
    public abstract List<NCMHwDbPatchAction> buildActions(NCMHwDbPatchOperation operation);

    /** Applies the operation; returns the number of rows added. A missing required field refuses it. */
    public int execute(NCMHwDbPatchOperation operation) throws Exception {
        // All fields are checked before any insert, so a missing field never leaves part of an
        // operation applied.
        for (String field : getRequiredFields()) {
            // Checks the text form from getStringField, so an absent field and one whose value is
            // empty are refused alike.
            if (NCMCommonUtil.isNullOrEmpty(operation.getStringField(field))) {
                throw new IllegalArgumentException(operation.getType() + ": required field '" + field + "' is missing.");
            }
        }
        int added = 0;
        for (NCMHwDbPatchAction action : buildActions(operation)) {
            // An insert that returns false is simply not counted; execute neither stops nor
            // throws, so the count can be lower than the number of actions.
            if (NCMHwDbPatchDao.getInstance().insert(action)) {
                added++;
            }
        }
        LOGGER.info(operation.getType() + ": " + added + " rows added.");
        return added;
    }

    /** Key, value, key, value, ... in order. */
    protected Map<String, Object> createFieldMap(Object... keyValuePairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Example: createFieldMap("A", 1, "B", 2) gives {A=1, B=2} in that order. An odd count
        // throws ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            map.put((String) keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return map;
    }

    protected NCMHwDbPatchAction buildInsertAction(String tableName, Map<String, Object> rowValues, Map<String, Object> keyColumns) {
        return new NCMHwDbPatchAction(tableName, rowValues, keyColumns);
    }
}
