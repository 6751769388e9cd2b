package com.adventnet.ncm.compliance.enums;

/**
 * The data a flow item works on. The JSON text "false" means no scope (get returns null).
 */
public enum NCMFlowItemScopeType {
    STARTUP, RUNNING, BLOCK_OUTPUT, PARTIAL_CONFIG, DEVICE_PROPS, COMMAND_OUTPUT, VARIABLES;

    /** null for null, "false" or unknown text. */
    public static NCMFlowItemScopeType get(String type) {
        for (NCMFlowItemScopeType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        return null;
    }
}
