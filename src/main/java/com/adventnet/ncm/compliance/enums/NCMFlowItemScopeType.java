/*
 * Lists the data sources a flow rule item can read, such as stored configurations, device
 * properties, command output or variables.
 */
package com.adventnet.ncm.compliance.enums;

/**
 * The data a flow item works on. The JSON text "false" means no scope (read as null).
 */
public enum NCMFlowItemScopeType {
    STARTUP, RUNNING, BLOCK_OUTPUT, PARTIAL_CONFIG, DEVICE_PROPS, COMMAND_OUTPUT, VARIABLES
}
