/*
 * Reads the patch file as one JSON array and hands each element to the handler registered for its
 * "operation" text, summing the rows that each handler reports added. Handlers are registered
 * once, in the private constructor of the lazily created singleton, so a new operation type needs
 * a handler class and a line there. Failures are contained per operation where possible: an
 * unknown type or a failing handler is logged and the loop moves on. A file that cannot be read or
 * parsed as an array is logged, and whatever was added before the failure is still returned.
 */
package com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.models.NCMHwDbPatchOperation;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services.handlers.NCMHwCommandAddHandler;
import com.adventnet.ncm.devicemgmt.datacollector.dbpatch.services.handlers.NCMHwDbPatchOperationHandler;
import com.adventnet.ncm.util.NCMServerUtil;

/**
 * Applies the hardware database patch file at server start: a JSON list of {"operation": TYPE, "data": {...}}, each
 * operation run by the handler of its type.
 */
public class NCMHwDbPatchService {
    private static final Logger LOGGER = Logger.getLogger(NCMHwDbPatchService.class.getName());
    private static NCMHwDbPatchService instance;
    /**
     * Keyed by the exact "operation" text; lookup is case-sensitive, so "hardware_command_add"
     * finds no handler.
     */
    private final Map<String, NCMHwDbPatchOperationHandler> handlers = new HashMap<>();

    private NCMHwDbPatchService() {
        handlers.put("HARDWARE_COMMAND_ADD", new NCMHwCommandAddHandler());
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance with its own
     * handler map.
     */
    public static synchronized NCMHwDbPatchService getInstance() {
        if (instance == null) {
            instance = new NCMHwDbPatchService();
        }
        return instance;
    }

    /** Applies &lt;server home&gt;/conf/ncm/hwdbpatch.json, when there is one. */
    public int applyPatchFile() {
        return applyPatchFile(new File(NCMServerUtil.SERVER_HOME + "/conf/ncm/hwdbpatch.json"));
    }

    /** Returns the number of rows added; an operation that fails is logged and the next one goes on. */
    public int applyPatchFile(File file) {
        // A missing file, or a directory at that path, is the normal case; it returns 0 without
        // reading anything.
        if (!file.isFile()) {
            LOGGER.info("No hardware database patch file " + file);
            return 0;
        }
        int added = 0;
        try {
            // The whole file is parsed in one step, so a syntax error anywhere means no operation
            // runs at all.
            JSONArray operations = new JSONArray(Files.readString(file.toPath()));
            for (int i = 0; i < operations.length(); i++) {
                // This call is outside the inner try, so an element that is not an object lands in
                // the outer catch and stops the remaining operations, while rows added so far are
                // still returned.
                JSONObject json = operations.getJSONObject(i);
                // optString yields an empty string when "operation" is absent; no handler is
                // registered under it, so the element is logged as unknown.
                String type = json.optString("operation");
                NCMHwDbPatchOperationHandler handler = handlers.get(type);
                if (handler == null) {
                    LOGGER.severe("Unknown hardware database patch operation: " + type);
                    continue;
                }
                try {
                    // A missing "data" object throws here, inside the inner try, so only this
                    // operation is skipped. Example: ops adding 2, failing, then 1 give 3.
                    added += handler.execute(new NCMHwDbPatchOperation(type, json.getJSONObject("data").toMap()));
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Hardware database patch operation " + i + " failed", e);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Cannot read hardware database patch file " + file, e);
        }
        return added;
    }
}
