package com.adventnet.ncm.compliance.enums;

/**
 * What a flow item does. The JSON text "false" means no operation (get returns null).
 */
public enum NCMFlowItemOperationType {
    START, END, CONDITION, LOOP, BLOCK, COMPLIANT, VIOLATION, NOT_REQUIRED, VIOLATION_CONTINUE, PROCESS, COMPLETE;

    /** null for null, "false" or unknown text. */
    public static NCMFlowItemOperationType get(String type) {
        for (NCMFlowItemOperationType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        return null;
    }
}
