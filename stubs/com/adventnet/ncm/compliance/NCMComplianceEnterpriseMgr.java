package com.adventnet.ncm.compliance;

import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * STAND-IN for the calls a central server makes to its probe servers (other installations of this
 * server, which can't be had here). It logs what it is handed; nothing is sent anywhere or kept.
 */
public class NCMComplianceEnterpriseMgr {
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceEnterpriseMgr.class.getName());
    private static final NCMComplianceEnterpriseMgr INSTANCE = new NCMComplianceEnterpriseMgr();

    public static NCMComplianceEnterpriseMgr getInstance() {
        return INSTANCE;
    }

    public void triggerComplianceCheckInAllProbes(ArrayList<Long> policyIds, ArrayList<Long> resourceIds, ArrayList<Long> ruleIds,
                                                               Long loginId, boolean isRemediate, NCMComplianceAuditParams auditParams) {
        HashMap<String, Object> call = new HashMap<>();
        call.put("call", "triggerComplianceCheckInAllProbes");
        call.put("policyIds", new ArrayList<>(policyIds));
        call.put("resourceIds", new ArrayList<>(resourceIds));
        call.put("ruleIds", new ArrayList<>(ruleIds));
        call.put("loginId", loginId);
        call.put("isRemediate", isRemediate);
        call.put("auditParams", auditParams);
        log(call);
    }

    public void distributePolicyResourceAssociation(Long policyId, Long userId) {
        HashMap<String, Object> call = new HashMap<>();
        call.put("call", "distributePolicyResourceAssociation");
        call.put("policyId", policyId);
        call.put("userId", userId);
        log(call);
    }

    private void log(HashMap<String, Object> call) {
        LOGGER.log(Level.INFO, "Probe call (stand-in, not sent): {0}", call);
    }
}
