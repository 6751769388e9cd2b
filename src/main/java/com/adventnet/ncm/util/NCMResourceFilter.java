/*
 * Caches, per compliance policy, the ids of the devices that its filters select.
 * getAssociatedResourcesForPolicy fills the cache on first use from NCMCompliancePolicyDao and
 * NCMInventoryColumnMgr, and the other lookups narrow or invert that list. Callers always get
 * copies, so changing a returned list never changes the cache. A cached list is only rebuilt after
 * clearComplianceData or clear, so changes in what a filter selects are not seen before then.
 */
package com.adventnet.ncm.util;

import com.adventnet.ncm.compliance.dao.NCMCompliancePolicyDao;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The devices each compliance policy covers: every device that one of its device filters
 * (NCMCompPolicyUserFilterMap) selects. Kept per policy until the policy's association changes
 * (clearComplianceData) or everything is dropped (clear).
 */
public class NCMResourceFilter {
    private static final Logger LOGGER = Logger.getLogger(NCMResourceFilter.class.getName());
    private static final NCMResourceFilter INSTANCE = new NCMResourceFilter();

    /**
     * Maps a policy id to its device ids; the concurrent map lets request threads read and fill it
     * at the same time.
     */
    private final ConcurrentHashMap<Long, ArrayList<Long>> policyResources = new ConcurrentHashMap<>();

    public static NCMResourceFilter getInstance() {
        return INSTANCE;
    }

    public void clear() {
        policyResources.clear();
    }

    public void clearComplianceData(Long policyId) {
        if (policyId != null) {
            // ConcurrentHashMap does not accept null keys, hence this check.
            policyResources.remove(policyId);
        }
    }

    /** The devices the user may see; none when they cannot be read. */
    public ArrayList<Long> getResourcesForLoginId(Long loginId) {
        ArrayList<Long> resourceIds = new ArrayList<>();
        try {
            for (String resourceId : NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet()) {
                resourceIds.add(Long.valueOf(resourceId));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to read the devices of user " + loginId, e);
        }
        return resourceIds;
    }

    /** Every device of the policy, whoever may see it, as a new list. */
    public ArrayList<Long> getAssociatedResourcesForPolicy(Long policyId) {
        // For a missing key the list is computed at most once; a null policy id throws, because
        // the map rejects null keys.
        return new ArrayList<>(policyResources.computeIfAbsent(policyId, id -> {
            LinkedHashSet<Long> resourceIds = new LinkedHashSet<>();
            for (Long filterId : NCMCompliancePolicyDao.getInstance().getPolicyFilterTypeFilterIdMap(id).values()) {
                // A device that two filters select is kept once, in the order it was first seen.
                resourceIds.addAll(NCMCommonUtil.getAsLongList(NCMInventoryColumnMgr.getInstance().getResourcesForFilter(filterId, null)));
            }
            return new ArrayList<>(resourceIds);
        }));
    }

    /** The policy's devices among the given ones, as a new list. */
    public ArrayList<Long> getAssociatedResourcesForPolicy(Long policyId, ArrayList<Long> userResources) {
        ArrayList<Long> resourceIds = getAssociatedResourcesForPolicy(policyId);
        // retainAll changes only the copy returned by the call above, never the cached list.
        resourceIds.retainAll(userResources);
        return resourceIds;
    }

    /** Device id to the ids of the policies covering it, for the given devices that some policy covers. */
    public ConcurrentHashMap<Long, ArrayList<Long>> getAssociatedPolicyIdsForResources(Long[] resourceIds) {
        ConcurrentHashMap<Long, ArrayList<Long>> resourcePolicies = new ConcurrentHashMap<>();
        ArrayList<Long> wanted = NCMCommonUtil.getAsLongList(resourceIds);
        // Every policy that has a filter mapping is visited. For devices [7, 9], where policy 1
        // covers 7 and 9 and policy 2 covers 9, the result is 7=[1] and 9=[1, 2]; a device that no
        // policy covers gets no entry.
        for (Long policyId : NCMDataUtil.getIds("NCMCompPolicyUserFilterMap", null, "COMPPOLICY_ID")) {
            for (Long resourceId : getAssociatedResourcesForPolicy(policyId, wanted)) {
                resourcePolicies.computeIfAbsent(resourceId, id -> new ArrayList<>()).add(policyId);
            }
        }
        return resourcePolicies;
    }
}
