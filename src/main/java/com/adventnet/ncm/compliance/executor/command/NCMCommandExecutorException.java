/*
 * Wraps the IOException of a failed command, or carries only a message for a missing configlet.
 */
package com.adventnet.ncm.compliance.executor.command;

/**
 * A command could not be run on the device. Unchecked, as the checker maps it to its own message
 * wherever it surfaces.
 */
public class NCMCommandExecutorException extends RuntimeException {

    public NCMCommandExecutorException(String message, Throwable cause) {
        super(message, cause);
    }
}
