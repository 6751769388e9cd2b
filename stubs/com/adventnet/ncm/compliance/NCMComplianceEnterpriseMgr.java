package com.adventnet.ncm.compliance;

import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * STAND-IN for the calls a central server makes to its probe servers (other installations of this
 * server, which can't be had here). It logs what it is handed and keeps it in memory; nothing is
 * sent anywhere.
 */
public class NCMComplianceEnterpriseMgr
{
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceEnterpriseMgr.class.getName());
    private static final NCMComplianceEnterpriseMgr INSTANCE = new NCMComplianceEnterpriseMgr();

    /** What each call was handed, in call order. */
    public final ArrayList<HashMap<String, Object>> handed = new ArrayList<>();

    public static NCMComplianceEnterpriseMgr getInstance()
    {
        return INSTANCE;
    }

    public synchronized void triggerComplianceCheckInAllProbes(ArrayList<Long> policyIds, ArrayList<Long> resourceIds, ArrayList<Long> ruleIds,
                                                               Long loginId, boolean isRemediate, NCMComplianceAuditParams auditParams)
    {
        HashMap<String, Object> call = new HashMap<>();
        call.put("call", "triggerComplianceCheckInAllProbes");
        call.put("policyIds", new ArrayList<>(policyIds));
        call.put("resourceIds", new ArrayList<>(resourceIds));
        call.put("ruleIds", new ArrayList<>(ruleIds));
        call.put("loginId", loginId);
        call.put("isRemediate", isRemediate);
        call.put("auditParams", auditParams);
        keep(call);
    }

    public synchronized void distributePolicyResourceAssociation(Long policyId, Long userId)
    {
        HashMap<String, Object> call = new HashMap<>();
        call.put("call", "distributePolicyResourceAssociation");
        call.put("policyId", policyId);
        call.put("userId", userId);
        keep(call);
    }

    private void keep(HashMap<String, Object> call)
    {
        LOGGER.log(Level.INFO, "Probe call (stand-in, not sent): {0}", call);
        handed.add(call);
    }
}
