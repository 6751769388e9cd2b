/*
 * Reads the ids of disabled policies and rules and removes a policy's stored compliance data for
 * devices it no longer covers. deleteDisassociatedDataForPolicy deletes results and device-policy
 * rows first, then asks NCMComplianceResultDao to recompute statuses from what is left, and
 * finally clears the live status kept by NCMComplianceCheckLiveStatusUtil. Recomputing before the
 * deletes would count removed data, so the order matters.
 */
package com.adventnet.ncm.compliance;

import com.adventnet.ncm.compliance.dao.NCMComplianceResultDao;
import com.adventnet.ncm.compliance.util.NCMComplianceCheckLiveStatusUtil;
import com.adventnet.ncm.compliance.util.NCMComplianceUtil;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMResourceFilter;
import com.adventnet.persistence.DataAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Policy-wide compliance housekeeping: disabled policies and rules, and the stored data of devices
 * and rules a policy no longer covers.
 */
public class NCMComplianceMgr {
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceMgr.class.getName());
    private static final NCMComplianceMgr INSTANCE = new NCMComplianceMgr();

    public static NCMComplianceMgr getInstance() {
        return INSTANCE;
    }

    public Collection<Long> getDisabledPolicies() {
        return NCMDataUtil.getIds("NCMCompliancePolicy", NCMDataUtil.cri("NCMCompliancePolicy", "IS_DISABLED", true, 0), "COMPPOLICY_ID");
    }

    public Collection<Long> getDisabledRules() {
        return NCMDataUtil.getIds("NCMComplianceRule", NCMDataUtil.cri("NCMComplianceRule", "IS_DISABLED", true, 0), "COMPRULE_ID");
    }

    /**
     * Deletes the results of the policy's unmapped devices and rules and the status rows of its
     * unmapped devices, then recomputes the statuses of the devices concerned.
     */
    public void deleteDisassociatedDataForPolicy(Long policyId) {
        try {
            // Which result rows count as unmapped is decided by the criteria from
            // NCMComplianceUtil.
            DataAccess.delete("NCMCompliancePolicyResult", NCMComplianceUtil.getUnmappedDataRemovalCriForPolicy(policyId));
            String table = "NCMResourcePolicyMap";
            // Devices that currently hold a status row for the policy, taken before any of those
            // rows are deleted.
            ArrayList<Long> checkedIds = NCMDataUtil.getIds(table, NCMDataUtil.cri(table, "COMPPOLICY_ID", policyId, 0), "RESOURCEID");
            ArrayList<Long> unmappedIds = new ArrayList<>(checkedIds);
            // The devices still associated with the policy are removed from the copy, leaving
            // those that now fall outside it.
            unmappedIds.removeAll(NCMResourceFilter.getInstance().getAssociatedResourcesForPolicy(policyId));
            // Only this policy's rows for the unmapped devices go; its rows for still-mapped
            // devices stay.
            DataAccess.delete(NCMDataUtil.cri(table, "COMPPOLICY_ID", policyId, 0).and(NCMDataUtil.cri(table, "RESOURCEID", unmappedIds.toArray(), 8)));
            ArrayList<Long> mappedIds = new ArrayList<>(checkedIds);
            mappedIds.removeAll(unmappedIds);
            // Counts and statuses are rebuilt only for the devices the policy still covers.
            NCMComplianceResultDao.getInstance().updateResourcePolicyStatus(policyId, mappedIds);
            // Passes every checked device, including the unmapped ones, so a device left with no
            // policy rows has its overall status row deleted.
            NCMComplianceResultDao.getInstance().updateResourceComplianceStatus(checkedIds);
            NCMComplianceCheckLiveStatusUtil.getInstance().clearPolicyStatusForUnmappedData(policyId);
        } catch (Exception e) {
            // Any failure is logged and not rethrown; steps that already ran are not undone here.
            LOGGER.log(Level.SEVERE, "Unable to delete the disassociated compliance data of policy " + policyId, e);
        }
    }
}
