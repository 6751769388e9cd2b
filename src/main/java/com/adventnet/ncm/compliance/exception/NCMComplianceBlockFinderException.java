/*
 * A checked exception raised when a flow rule's BLOCK item finds no block; it carries only the
 * message it is given.
 */
package com.adventnet.ncm.compliance.exception;

/**
 * No block between the start and end of a flow rule's BLOCK item was found. The message is shown
 * to the user.
 */
public class NCMComplianceBlockFinderException extends Exception {

    public NCMComplianceBlockFinderException(String message) {
        super(message);
    }
}
