/*
 * Which stored device configuration a compliance policy is checked against.
 */
package com.adventnet.ncm.enums;

/**
 * The device configuration a policy is checked against (NCMCompliancePolicy.CONFIG_TYPE).
 */
public enum NCMConfigType {
    RUNNING, STARTUP
}
