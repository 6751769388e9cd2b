/*
 * Lists the three kinds of compliance item that an enable or disable action can target.
 */
package com.adventnet.ncm.compliance.enums;

/**
 * The compliance items that can be enabled or disabled.
 */
public enum NCMComplianceObject {
    POLICY, RULE_GROUP, RULE
}
