/*
 * Supplies the EOL-specific hooks for the inherited fix machinery of the EOL_MODEL_FIX module.
 * Local fix rows come from NCMEolSyncUtil, a change in fix data clears the EOL cache through
 * NCMFirmEolCheckManager, and model info is copied with NCMFirmModelInfo's copy constructor.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmModelInfo;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmDataFixer;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmInfoBase;
import com.adventnet.ncm.externaldb.externalDbSync.enums.NCMExternalDbModule;
import com.adventnet.ncm.externaldb.modules.eol.NCMEolSyncUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NCMFirmEolModelDataFixer extends NCMFirmDataFixer {
    private static volatile  NCMFirmEolModelDataFixer instance = null;

    /**
     * The superclass constructor may throw, and getInstance passes the exception on; instance then
     * stays null and the next call tries again.
     */
    private NCMFirmEolModelDataFixer() throws Exception{
        super(NCMExternalDbModule.EOL_MODEL_FIX);
    }

    public static NCMFirmEolModelDataFixer getInstance() throws Exception{
        if (instance == null) {
            synchronized (NCMFirmEolModelDataFixer.class) {
                if (instance == null) {
                    instance = new NCMFirmEolModelDataFixer();
                }
            }
        }
        return instance;
    }

    @Override
    protected ArrayList<HashMap> loadLocalFixData() {
    return NCMEolSyncUtil.getLocalFixData();
    }
    @Override
    protected void notifyDataChange() {
        // Only clears the cache; no recheck of resources is scheduled from here.
        NCMFirmEolCheckManager.getInstance().notifyChangeInDump();
    }
    @Override
    protected NCMFirmInfoBase createClone(NCMFirmInfoBase info) {
    // The cast requires an NCMFirmModelInfo; any other NCMFirmInfoBase subtype throws
    // ClassCastException.
    return new NCMFirmModelInfo((NCMFirmModelInfo) info);
    }

}
