package com.adventnet.ncm.compliance.executor.command;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.stubs.DeviceSession;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.IOException;
import java.sql.Connection;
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
     * Sends the lines of the configlet to the device and returns the answers.
     */
    public String executeConfiglet(Long configletId) {
        return executeCommands(getConfigletContent(configletId));
    }

    /**
     * Sends each non-empty line to the device and returns the answers.
     */
    public String executeCommands(String commands) {
        StringBuilder output = new StringBuilder();
        for (String line : commands.split("\\R")) {
            if (!line.trim().isEmpty()) {
                output.append(executeCommand(line)).append('\n');
            }
        }
        return output.toString();
    }

    private String getConfigletContent(Long configletId) {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMConfiglet"));
        sq.addSelectColumn(new Column("NCMConfiglet", "CONTENT"));
        sq.setCriteria(new Criteria(new Column("NCMConfiglet", "CONFIGLETID"), configletId, 0));
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            if (ds.next()) {
                return ds.getAsString("CONTENT");
            }
        } catch (Exception e) {
            throw new NCMCommandExecutorException("Unable to read the configlet " + configletId, e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        throw new NCMCommandExecutorException("No configlet " + configletId, null);
    }
}
