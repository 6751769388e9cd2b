/*
 * Each instance owns at most one DeviceSession for its resource and reuses it for every line after
 * the first. executeConfiglet reads a configlet's text from the database and passes it to
 * executeCommands, which splits it into lines for executeCommand. Every I/O failure surfaces as
 * the unchecked NCMCommandExecutorException after a warning is logged.
 */
package com.adventnet.ncm.compliance.executor.command;

import com.adventnet.ncm.stubs.DeviceSession;
import com.adventnet.ncm.util.NCMDataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs CLI commands on one device. The session to the device is opened by the first command.
 */
public class NCMCommandExecutor {
    private static final Logger LOGGER = Logger.getLogger(NCMCommandExecutor.class.getName());

    private final Long resourceId;
    private DeviceSession session;

    public NCMCommandExecutor(Long resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns the device's answer to the command.
     */
    public String executeCommand(String command) {
        try {
            // A failed open leaves session null, so the next command tries to open it again.
            if (session == null) {
                session = DeviceSession.open(resourceId);
            }
            return session.send(command);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Command \"{0}\" failed on resource {1}: {2}", new Object[]{command, resourceId, e.getMessage()});
            throw new NCMCommandExecutorException(e.getMessage(), e);
        }
    }

    /**
     * Sends the lines of the configlet to the device.
     */
    public void executeConfiglet(Long configletId) {
        executeCommands(getConfigletContent(configletId));
    }

    /**
     * Sends each non-empty line to the device.
     */
    public void executeCommands(String commands) {
        // \R matches any line break, including \r\n. Blank lines are skipped, other lines are sent
        // untrimmed, and lines before a failing one have already reached the device.
        for (String line : commands.split("\\R")) {
            if (!line.trim().isEmpty()) {
                executeCommand(line);
            }
        }
    }

    private String getConfigletContent(Long configletId) {
        // Queries CONTENT for the given CONFIGLETID and uses the first row found.
        ArrayList<HashMap<String, Object>> rows = NCMDataUtil.getRows(NCMDataUtil.query("NCMConfiglet",
                NCMDataUtil.cri("NCMConfiglet", "CONFIGLETID", configletId, 0), "CONTENT"), "CONTENT");
        if (rows.isEmpty()) {
            throw new NCMCommandExecutorException("No configlet " + configletId, null);
        }
        return (String) rows.get(0).get("CONTENT");
    }
}
