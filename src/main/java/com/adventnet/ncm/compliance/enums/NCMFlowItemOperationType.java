/*
 * Lists the kinds of operation a flow rule item can perform, from START and END to conditions,
 * loops and result outcomes.
 */
package com.adventnet.ncm.compliance.enums;

/**
 * What a flow item does. The JSON text "false" means no operation (read as null).
 */
public enum NCMFlowItemOperationType {
    START, END, CONDITION, LOOP, BLOCK, COMPLIANT, VIOLATION, NOT_REQUIRED, VIOLATION_CONTINUE, PROCESS, COMPLETE
}
