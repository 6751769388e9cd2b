/*
 * Parsed patch operation: the handler is chosen by its type, and the handler reads its data map
 * only through getStringField.
 */
package com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models;

import java.util.Map;

/**
 * One operation of a hardware database patch: its type (e.g. HARDWARE_COMMAND_ADD) and its data fields.
 */
public class NCMHwDbPatchOperation {
    private final String type;
    private final Map<String, Object> data;

    public NCMHwDbPatchOperation(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    /** The field as text, null when it is absent. */
    public String getStringField(String name) {
        Object value = data.get(name);
        // String.valueOf turns a non-text JSON value into text, so a number 5 reads as "5" and a
        // present number still passes the required-field check.
        return value == null ? null : String.valueOf(value);
    }
}
