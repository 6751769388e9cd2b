/*
 * A checked exception for device data that a flow rule needs but can't find; it carries only the
 * message it is given.
 */
package com.adventnet.ncm.compliance.exception;

/**
 * Data of the device that a flow rule reads (a stored configuration, an inventory field) is
 * missing. The message is shown to the user.
 */
public class NCMComplianceDeviceDataException extends Exception {

    public NCMComplianceDeviceDataException(String message) {
        super(message);
    }
}
