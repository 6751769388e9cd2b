package com.adventnet.ncm.compliance;

import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;

import java.util.ArrayList;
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
        LOGGER.log(Level.INFO, "Probe call (stand-in, not sent): triggerComplianceCheckInAllProbes policies {0}, resources {1}, rules {2}, login {3}, remediate {4}",
                new Object[]{policyIds, resourceIds, ruleIds, loginId, isRemediate});
    }

    public void distributePolicyResourceAssociation(Long policyId, Long userId) {
        LOGGER.log(Level.INFO, "Probe call (stand-in, not sent): distributePolicyResourceAssociation policy {0}, user {1}", new Object[]{policyId, userId});
    }
}
