/*
 * Runs one background thread that takes resource ids from the inherited queue
 * resourcesToBeProcessed, works out each resource's EOL status and stores it in
 * NCMDeviceEolStatus. The private constructor starts that thread when getInstance first builds the
 * singleton, so callers only need to add ids to the queue. For each id, run reads the vendor and
 * model through NCMFirmEolCheckerUtil and gets EOL info either from the model itself when the
 * model is empty or from NCMEolCheckCacheHandler. It then passes the result to updateEolData,
 * which inserts or updates the row and, on server role 2 with a valid installation, forwards the
 * changed data to the central server.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.eol.model.NCMDeviceEolStatus;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmEolInfo;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmModelInfo;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmChecker;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMFirmEolChecker extends NCMFirmChecker {
    private static final Logger LOGGER = Logger.getLogger(NCMFirmEolChecker.class.getName());
    private static volatile NCMFirmEolChecker instance = null;
    /**
     * Static so that only one worker is created; the constructor runs once, inside getInstance's
     * class lock.
     */
    private static UpdateEolForResources threadInstance = null;

    private NCMFirmEolChecker() {
        if (threadInstance == null) {
            threadInstance = new UpdateEolForResources();
            new Thread(threadInstance).start();
        }
    }

    public static NCMFirmEolChecker getInstance() {
        if (instance == null) {
            synchronized (NCMFirmEolChecker.class) {
                instance = (instance == null) ? new NCMFirmEolChecker() : instance;
            }
        }
        return instance;
    }

    /**
     * When no row exists, EOLID is set only if the model matched; when a row exists, EOLID is
     * taken from eolInfo whenever eolInfo is non-null, whatever isModelMatched says.
     */
    private void updateEolData(Long resourceId, NCMFirmEolInfo eolInfo, boolean isModelMatched) throws Exception {
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            NCMDeviceEolStatus deviceEolStatus = NCMFirmEolCheckerUtil.getDeviceEolStatus(eolInfo, isModelMatched);
            DataObject eolAddDo = new WritableDataObject();
            DataObject eolUpdateClone = null;
            boolean isRowAdded = false;
            boolean isRowUpdated = false;

            // The query has no criteria; the row for resourceId is picked out of the fetched data
            // object in memory by getRow with eolCri.
            SelectQuery deviceEolSq = new SelectQueryImpl(new Table("NCMDeviceEolStatus"));
            deviceEolSq.addSelectColumn(new Column("NCMDeviceEolStatus", "*"));
            Criteria eolCri = new Criteria(new Column("NCMDeviceEolStatus", "RESOURCEID"), resourceId, 0);

            DataObject eolUpdateDo = persistence.get(deviceEolSq);
            Row eolRow = eolUpdateDo.getRow("NCMDeviceEolStatus", eolCri);

            if (eolRow == null) {
                //adding row
                Long eolId = isModelMatched ? eolInfo.getEolId() : null;
                eolRow = new Row("NCMDeviceEolStatus");
                eolRow.set("RESOURCEID", resourceId);
                eolRow.set("EOLID", eolId);
                eolRow.set("EOL_STATUS", deviceEolStatus.name());
                eolAddDo.addRow(eolRow);
                isRowAdded = true;
            }
            else {
                //updating row
                boolean isChanged = false;
                // The old and new values are compared so that an unchanged row causes no database
                // write and nothing is sent to central.
                Long prevEolId = (Long)(eolRow.get("EOLID"));
                Long currEolId = eolInfo != null ? eolInfo.getEolId() : null;

                if (!NCMCommonUtil.isEquals(prevEolId, currEolId)) {
                    eolRow.set("EOLID", currEolId);
                    isChanged = true;
                }

                String prevEolStatus = (String)(eolRow.get("EOL_STATUS"));

                if (!NCMCommonUtil.isEquals(prevEolStatus, deviceEolStatus.name())) {
                    eolRow.set("EOL_STATUS", deviceEolStatus.name());
                    isChanged = true;
                }

                if(isChanged) {
                    eolUpdateDo.updateRow(eolRow);
                    isRowUpdated = true;
                }
            }

            if (isRowAdded) {
                persistence.add(eolAddDo);
            }
            if(isRowUpdated) {
                // A copy is taken before the update call, and this copy, not eolUpdateDo itself,
                // is what goes to central.
                eolUpdateClone = (DataObject) eolUpdateDo.clone();
                persistence.update(eolUpdateDo);
            }

            // The central transfer is wrapped in its own try, so a send failure is only logged and
            // does not undo the local add or update.
            if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                try {
                    HashMap<String, Object> sendToCentral = new HashMap<>();
                    if(isRowAdded) {
                        sendToCentral.put("EOL_ADD_OBJECT", eolAddDo);
                    }
                    if(isRowUpdated) {
                        sendToCentral.put("EOL_UPDATE_OBJECT", eolUpdateClone);
                    }
                    NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                }
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Error occured in transfering eol data to central. Error = "+e);
                }
            }
        }
        catch (Exception e) {
            // Only the cause's text is kept in the new message; the original stack trace is not
            // chained.
            throw new Exception("Error occured in updating eol info for resourceId : " + resourceId + ". Error = " + e);
        }
    }


    /**
     * Non-static inner class so that it can call updateEolData and reach the inherited queue of
     * the enclosing singleton.
     */
    class UpdateEolForResources implements Runnable {

        @Override
        synchronized public void run() {
            // The outer loop restarts the inner loop after any exception, so the thread never
            // exits; a failed id is logged and not requeued.
            while (true) {
                try {
                    while (true) {
                        // take blocks until an id is available; removeAll then drops any further
                        // copies of that id already queued, so an id queued five times is checked
                        // once.
                        Long rsid = resourcesToBeProcessed.take();
                        resourcesToBeProcessed.removeAll(Collections.singleton(rsid));

                        // While the checker is disabled, pending ids are discarded rather than
                        // kept until it is enabled again.
                        if( !NCMFirmEolCheckManager.getInstance().isCheckerEnabled()) {
                            resourcesToBeProcessed.clear();
                            LOGGER.log(Level.SEVERE, "#### Checking eol disabled");
                            continue;
                        }

                        LOGGER.log(Level.INFO, "####$$$#### Checking eol and updating info for rsid - " + rsid + " started at " + RESTApiQueryUtil.getInstance().getDateFromEpoch(System.currentTimeMillis()));
                        Long startTime = System.currentTimeMillis();
                        NCMFirmEolInfo eolInfo = null;
                        boolean isModelMatched = false;

                        NCMFirmModelInfo modelInfo = NCMFirmEolCheckerUtil.getInstance().getFirmModelInfo(rsid);
                        // Empty model: eolInfo carries just vendor and model and isModelMatched
                        // stays false, so the stored status is UNVERIFIED. Otherwise a null result
                        // from the cache handler also counts as not matched.
                        if (NCMCommonUtil.isNullOrEmpty(modelInfo.getModel())) {
                            eolInfo = NCMFirmEolCheckerUtil.getEolInfoForEmptyModel(modelInfo);
                        }
                        else {
                            eolInfo = NCMEolCheckCacheHandler.getInstance().get(modelInfo);
                            isModelMatched = (eolInfo != null);
                        }

                        try {
                            updateEolData(rsid, eolInfo, isModelMatched);
                        }
                        catch (Exception e) {
                            // Rethrown so that the outer catch logs it and the loop goes on with
                            // the next id.
                            throw new Exception("Error occured in finding eol info for rsid : " + rsid + " .Error = " + e);
                        }
                        Long endTime = System.currentTimeMillis();
                        LOGGER.log(Level.SEVERE, "####$$$#### EolCheck Time taken for " + rsid + " is | " + (endTime - startTime) + " milli seconds. isModelMatched -> " + isModelMatched);

                        if (resourcesToBeProcessed.isEmpty()) {
                            LOGGER.log(Level.SEVERE, "#### Checking Eol ended, resourcesToBeProcessed is empty !!!");
                        }
                        // Pauses 500 ms between resources, so 100 queued ids take at least 50
                        // seconds.
                        Thread.sleep(500);
                    }
                }
                catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "#### Exception occurred while checking eol "+e);
                }
            }
        }
    }
}
