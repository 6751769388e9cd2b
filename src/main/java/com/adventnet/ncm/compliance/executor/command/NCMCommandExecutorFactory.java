/*
 * Each call gives a new executor with its own session, so commands share a session only through
 * one instance.
 */
package com.adventnet.ncm.compliance.executor.command;

/**
 * Gives the command executor of a device. Cheap: nothing connects until a command runs.
 */
public class NCMCommandExecutorFactory {

    public static NCMCommandExecutor create(Long resourceId) {
        return new NCMCommandExecutor(resourceId);
    }
}
