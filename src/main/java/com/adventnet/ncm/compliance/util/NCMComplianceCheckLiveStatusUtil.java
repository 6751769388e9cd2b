/*
 * Keeps a process-wide map from (policy, rule, resource) to the running status of a check. Checks
 * are first registered with setInProgress, setComplete and setFailure then update matching entries
 * that already exist, and getStatus reads one entry. Entries are removed only by
 * clearPolicyStatusForUnmappedData, so a finished check keeps its last status. The
 * ConcurrentHashMap lets checking threads and readers use the map at the same time.
 */
package com.adventnet.ncm.compliance.util;

import com.adventnet.ncm.compliance.enums.NCMComplianceRunningStatus;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMResourceFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory live state of each (policy, rule, resource) check, which the result grid shows as
 * "check running".
 */
public class NCMComplianceCheckLiveStatusUtil {
    private static final NCMComplianceCheckLiveStatusUtil INSTANCE = new NCMComplianceCheckLiveStatusUtil();

    /**
     * A record, so equals and hashCode compare all three ids; getStatus can build a new key and
     * still find the stored entry.
     */
    public record StatusKey(Long policyId, Long ruleId, Long resourceId) {
    }

    private final ConcurrentHashMap<StatusKey, NCMComplianceRunningStatus> statusMap = new ConcurrentHashMap<>();

    public static NCMComplianceCheckLiveStatusUtil getInstance() {
        return INSTANCE;
    }

    public void setInProgress(ArrayList<StatusKey> keys) {
        for (StatusKey key : keys) {
            statusMap.put(key, NCMComplianceRunningStatus.INPROGRESS);
        }
    }

    /** Null or empty rule or resource ids stand for every rule or resource of the policies. */
    public void setComplete(ArrayList<Long> policyIds, ArrayList<Long> ruleIds, ArrayList<Long> resourceIds) {
        setStatus(policyIds, ruleIds, resourceIds, NCMComplianceRunningStatus.COMPLETE);
    }

    public void setFailure(ArrayList<Long> policyIds, ArrayList<Long> ruleIds, ArrayList<Long> resourceIds) {
        setStatus(policyIds, ruleIds, resourceIds, NCMComplianceRunningStatus.FAILED);
    }

    private void setStatus(ArrayList<Long> policyIds, ArrayList<Long> ruleIds, ArrayList<Long> resourceIds, NCMComplianceRunningStatus status) {
        // Only keys already in the map are updated, so a check never set in progress gets no
        // COMPLETE or FAILED entry. Iterating a ConcurrentHashMap's key set while putting values
        // is allowed and does not throw.
        for (StatusKey key : statusMap.keySet()) {
            // For example, policyIds [1], empty ruleIds and resourceIds [7] mark every rule of
            // policy 1 on resource 7. The policy list is never treated as a wildcard.
            if (policyIds.contains(key.policyId()) && matches(ruleIds, key.ruleId()) && matches(resourceIds, key.resourceId())) {
                statusMap.put(key, status);
            }
        }
    }

    private static boolean matches(Collection<Long> ids, Long id) {
        return NCMCommonUtil.isNullOrEmpty(ids) || ids.contains(id);
    }

    public NCMComplianceRunningStatus getStatus(Long policyId, Long ruleId, Long resourceId) {
        return statusMap.get(new StatusKey(policyId, ruleId, resourceId));
    }

    /** Drops the policy's entries whose rule or resource is no longer mapped to it. */
    public void clearPolicyStatusForUnmappedData(Long policyId) {
        ArrayList<Long> ruleIds = NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId);
        ArrayList<Long> resourceIds = NCMResourceFilter.getInstance().getAssociatedResourcesForPolicy(policyId);
        // The rule and resource mappings are read once before the scan, and other policies'
        // entries are left alone.
        statusMap.keySet().removeIf(key -> key.policyId().equals(policyId)
                && (!ruleIds.contains(key.ruleId()) || !resourceIds.contains(key.resourceId())));
    }
}
