/*
 * Writes per-rule check results for a policy and derives two levels of status from them.
 * persistPolicyData replaces the stored rows of each device and rule it gets;
 * updateResourcePolicyStatus counts one policy's rows per device into NCMResourcePolicyMap;
 * updateResourceComplianceStatus folds those per-policy statuses into one NCMResourceCompStatus
 * row per device. Each step reads what the one before wrote, so after a check they must run in
 * that order for the statuses to match the results. The getMetaResult methods read the same rows
 * back through getResultRows, per device and rule or folded per policy and rule by
 * RESULT_PRIORITY. No state is kept between calls besides the tables.
 */
package com.adventnet.ncm.compliance.dao;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.model.results.NCMComplianceCheckResult;
import com.adventnet.ncm.compliance.model.results.NCMComplianceRuleResult;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMResourceFilter;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stored check results (NCMCompliancePolicyResult) and the statuses computed from them: per device
 * and policy (NCMResourcePolicyMap) and per device (NCMResourceCompStatus).
 */
public class NCMComplianceResultDao {
    private static final Logger LOGGER = Logger.getLogger(NCMComplianceResultDao.class.getName());
    private static final NCMComplianceResultDao INSTANCE = new NCMComplianceResultDao();
    private static final String TABLE = "NCMCompliancePolicyResult";
    /**
     * Both the selected columns and the columns read from each row in getResultRows.
     */
    private static final String[] RESULT_COLUMNS = {"POLICY_ID", "RESOURCEID", "RULE_ID", "RESULT", "VIOLATION_SEVERITY", "IS_REMEDIATION_PENDING", "IS_REMEDIATION_EXECUTED"};
    /** The result a rule shows when it has several: the first of these that it has. */
    private static final List<String> RESULT_PRIORITY = Arrays.asList("VIOLATION", "ATTENTION", "NOT_APPLICABLE", "APPLICABLE", "COMPLIANT", "NOT_REQUIRED");

    public static NCMComplianceResultDao getInstance() {
        return INSTANCE;
    }

    /** One stored result of a rule on a device. */
    public static class ResultDetails {
        private NCMComplianceResult complianceResult;
        private boolean isRemediationPending;
        private boolean isRemediationExecuted;

        public NCMComplianceResult getComplianceResult() {
            return complianceResult;
        }

        public boolean isRemediationPending() {
            return isRemediationPending;
        }

        public boolean isRemediationExecuted() {
            return isRemediationExecuted;
        }
    }

    /** Rule id to the device on which the rule was marked not applicable. */
    public HashMap<Long, Long> getNotApplicableData(Long policyId) {
        // Keyed by rule only, so when a rule is not applicable on several devices the last row
        // read is kept.
        HashMap<Long, Long> ruleResourceMap = new HashMap<>();
        Criteria cri = NCMDataUtil.cri(TABLE, "POLICY_ID", policyId, 0).and(NCMDataUtil.cri(TABLE, "RESULT", NCMComplianceResult.NOT_APPLICABLE.toString(), 0));
        for (HashMap<String, Object> row : NCMDataUtil.getRows(NCMDataUtil.query(TABLE, cri, "RULE_ID", "RESOURCEID"), "RULE_ID", "RESOURCEID")) {
            ruleResourceMap.put((Long) row.get("RULE_ID"), (Long) row.get("RESOURCEID"));
        }
        return ruleResourceMap;
    }

    /** Stores the results, each replacing the stored result of its device and rule in the policy. */
    public void persistPolicyData(Long policyId, ArrayList<NCMComplianceCheckResult> results) {
        try {
            // Collects each device's rule ids so the old rows of exactly those device and rule
            // pairs can be deleted.
            HashMap<Long, ArrayList<Long>> resourceRules = new HashMap<>();
            DataObject addDO = new WritableDataObject();
            // One timestamp for the whole batch, so every row stored together shares the same
            // check time.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (NCMComplianceCheckResult result : results) {
                resourceRules.computeIfAbsent(result.getResourceId(), id -> new ArrayList<>()).add(result.getRuleId());
                NCMComplianceRuleResult ruleResult = result.getRuleResult();
                Row row = new Row(TABLE);
                row.set("POLICY_ID", policyId);
                row.set("RESOURCEID", result.getResourceId());
                row.set("RULE_ID", result.getRuleId());
                row.set("VARIABLES_USED", result.getVariablesUsed() == null ? null : result.getVariablesUsed().toString());
                // A rule that failed without a result needs the user's attention.
                row.set("RESULT", (ruleResult == null || ruleResult.getFinalResult() == null ? NCMComplianceResult.ATTENTION : ruleResult.getFinalResult()).toString());
                row.set("CONSOLIDATE_RESULT", ruleResult == null ? null : ruleResult.toJSON().toString());
                row.set("LAST_CHECKED_TIME", now);
                // With no rule result, both remediation flags are stored as false.
                row.set("IS_REMEDIATION_EXECUTED", ruleResult != null && ruleResult.isRemediationExecuted());
                row.set("IS_REMEDIATION_PENDING", ruleResult != null && ruleResult.isRemediationPending());
                row.set("VIOLATION_SEVERITY", ruleResult == null || ruleResult.getViolationSeverity() == null ? null : ruleResult.getViolationSeverity().toString());
                addDO.addRow(row);
            }
            // Deletes run before the add so the new rows replace the old ones without duplicates;
            // results of rules not in this batch stay.
            for (Long resourceId : resourceRules.keySet()) {
                DataAccess.delete(NCMDataUtil.cri(TABLE, "POLICY_ID", policyId, 0).and(NCMDataUtil.cri(TABLE, "RESOURCEID", resourceId, 0))
                        .and(NCMDataUtil.cri(TABLE, "RULE_ID", resourceRules.get(resourceId).toArray(), 8)));
            }
            // An empty result list neither deletes nor adds anything.
            if (!addDO.isEmpty()) {
                NCMLookupUtil.getInstance().getPersistence().add(addDO);
            }
        } catch (Exception e) {
            // The failure is logged and not rethrown, so the caller is not told the results were
            // not stored.
            LOGGER.log(Level.SEVERE, "Unable to store the compliance results of policy " + policyId, e);
        }
    }

    /**
     * Counts each device's results in the policy and stores them with the device's status:
     * VIOLATION when a violation fails the policy's criteria (any violation for ANY_FAILURE, a
     * critical or major one for CRITICAL_MAJOR_FAILURE), else ATTENTION when some result needs
     * attention, else COMPLIANT. Devices without results are left as they are.
     */
    public void updateResourcePolicyStatus(Long policyId, ArrayList<Long> resourceIds) throws Exception {
        ArrayList<HashMap<String, Object>> policyRows = NCMDataUtil.getRows(NCMDataUtil.query("NCMCompliancePolicy",
                NCMDataUtil.cri("NCMCompliancePolicy", "COMPPOLICY_ID", policyId, 0), "COMPLIANCE_CRITERIA"), "COMPLIANCE_CRITERIA");
        // A missing policy row or any criteria other than CRITICAL_MAJOR_FAILURE counts every
        // violation as failing.
        boolean onlyCriticalMajorFails = !policyRows.isEmpty() && "CRITICAL_MAJOR_FAILURE".equals(policyRows.get(0).get("COMPLIANCE_CRITERIA"));
        HashMap<Long, ArrayList<HashMap<String, Object>>> resourceResults = new HashMap<>();
        // Only this policy's rows for the given devices are read, with no severity, status or
        // remediation filter.
        for (HashMap<String, Object> row : getResultRows(new Long[]{policyId}, null, NCMCommonUtil.getAsLongArr(resourceIds), null, null, false, false, false)) {
            resourceResults.computeIfAbsent((Long) row.get("RESOURCEID"), id -> new ArrayList<>()).add(row);
        }
        for (Long resourceId : resourceResults.keySet()) {
            HashMap<String, Long> counts = new HashMap<>();
            boolean hasViolation = false;
            for (HashMap<String, Object> row : resourceResults.get(resourceId)) {
                String result = (String) row.get("RESULT");
                // NOT_REQUIRED results are skipped: they count nowhere and cannot change the
                // status.
                if ("NOT_REQUIRED".equals(result)) {
                    continue;
                }
                hasViolation |= "VIOLATION".equals(result);
                // COMPLIANT goes to SUCCESS_COUNT, a violation to its severity's count (CRITICAL
                // to CRITICAL_COUNT), and every other result, NOT_APPLICABLE included, to
                // ATTENTION_COUNT.
                String countName = "COMPLIANT".equals(result) ? "SUCCESS_COUNT" : "VIOLATION".equals(result) ? row.get("VIOLATION_SEVERITY") + "_COUNT" : "ATTENTION_COUNT";
                counts.merge(countName, 1L, Long::sum);
            }
            long critical = counts.getOrDefault("CRITICAL_COUNT", 0L);
            long major = counts.getOrDefault("MAJOR_COUNT", 0L);
            // With results COMPLIANT, a WARNING violation and ATTENTION, CRITICAL_MAJOR_FAILURE
            // finds critical+major=0 and no violation, while ANY_FAILURE finds one.
            boolean isViolation = onlyCriticalMajorFails ? critical + major > 0 : hasViolation;
            // In that example CRITICAL_MAJOR_FAILURE then gives ATTENTION, since an
            // ATTENTION_COUNT exists; COMPLIANT needs no violation and no attention count.
            String status = isViolation ? "VIOLATION" : counts.containsKey("ATTENTION_COUNT") ? "ATTENTION" : "COMPLIANT";
            String table = "NCMResourcePolicyMap";
            // Updates the device's row for this policy, or adds one, writing every count so counts
            // absent this time are reset to 0.
            NCMDataUtil.addOrUpdate(table, NCMDataUtil.cri(table, "COMPPOLICY_ID", policyId, 0).and(NCMDataUtil.cri(table, "RESOURCEID", resourceId, 0)),
                    "COMPPOLICY_ID", policyId, "RESOURCEID", resourceId, "COMPLIANCE_STATUS", status,
                    "SUCCESS_COUNT", counts.getOrDefault("SUCCESS_COUNT", 0L), "CRITICAL_COUNT", critical, "MAJOR_COUNT", major,
                    "ATTENTION_COUNT", counts.getOrDefault("ATTENTION_COUNT", 0L), "WARNING_COUNT", counts.getOrDefault("WARNING_COUNT", 0L));
        }
    }

    /** Each device's status over all its policies (the worst of them), or none when no policy has checked it. */
    public void updateResourceComplianceStatus(ArrayList<Long> resourceIds) throws Exception {
        String table = "NCMResourceCompStatus";
        for (Long resourceId : resourceIds) {
            String status = null;
            for (HashMap<String, Object> row : NCMDataUtil.getRows(NCMDataUtil.query("NCMResourcePolicyMap",
                    NCMDataUtil.cri("NCMResourcePolicyMap", "RESOURCEID", resourceId, 0), "COMPLIANCE_STATUS"), "COMPLIANCE_STATUS")) {
                // Folds all the device's policy statuses to the worst one: COMPLIANT then
                // VIOLATION gives VIOLATION.
                status = getPriorResult(status, (String) row.get("COMPLIANCE_STATUS"));
            }
            // A device with no policy rows left loses its overall status row rather than keeping
            // an old one.
            if (status == null) {
                DataAccess.delete(NCMDataUtil.cri(table, "RESOURCEID", resourceId, 0));
            } else {
                NCMDataUtil.addOrUpdate(table, NCMDataUtil.cri(table, "RESOURCEID", resourceId, 0), "RESOURCEID", resourceId,
                        "COMPLIANCE_STATUS", status, "LAST_CHECKED_TIME", new Timestamp(System.currentTimeMillis()));
            }
        }
    }

    /**
     * A null yields the other value; between two listed results the earlier in RESULT_PRIORITY
     * wins, and equal ones give the first.
     */
    private static String getPriorResult(String first, String second) {
        if (first == null || second == null) {
            return first == null ? second : first;
        }
        return RESULT_PRIORITY.indexOf(first) <= RESULT_PRIORITY.indexOf(second) ? first : second;
    }

    /**
     * Device id to rule id to its stored result, for the results passing the filters. Severities
     * and statuses filter when given without "All"; the remediation view keeps violations only.
     */
    public HashMap<Long, HashMap<Long, ResultDetails>> getMetaResult(Long[] policyIds, Long[] ruleIds, Long[] resourceIds, String[] severityArr,
                                                                    String[] compStatusArr, boolean isRemediationView, boolean onlyRemPending, boolean onlyRemComplete) {
        // Keyed by device and rule only, so when two of the policies share a device and rule, the
        // row read last wins.
        HashMap<Long, HashMap<Long, ResultDetails>> resourceRuleResults = new HashMap<>();
        for (HashMap<String, Object> row : getResultRows(policyIds, ruleIds, resourceIds, severityArr, compStatusArr, isRemediationView, onlyRemPending, onlyRemComplete)) {
            ResultDetails details = new ResultDetails();
            details.complianceResult = NCMComplianceResult.get((String) row.get("RESULT"));
            details.isRemediationPending = Boolean.TRUE.equals(row.get("IS_REMEDIATION_PENDING"));
            details.isRemediationExecuted = Boolean.TRUE.equals(row.get("IS_REMEDIATION_EXECUTED"));
            // Rows of one device collect in one inner map by rule id.
            resourceRuleResults.computeIfAbsent((Long) row.get("RESOURCEID"), id -> new HashMap<>()).put((Long) row.get("RULE_ID"), details);
        }
        return resourceRuleResults;
    }

    public HashMap<Long, HashMap<Long, NCMComplianceResult>> getMetaResult(Long[] policyIds, Long userId, Long[] resourceIds, String[] severityArr, String[] compStatusArr) {
        // Delegates with all remediation filters off.
        return getMetaResult(policyIds, userId, resourceIds, severityArr, compStatusArr, false, false, false);
    }

    /**
     * Policy id to rule id to the rule's overall result on the user's devices (or the given ones
     * among them), for the rules with a result passing the filters.
     */
    public HashMap<Long, HashMap<Long, NCMComplianceResult>> getMetaResult(Long[] policyIds, Long userId, Long[] resourceIds, String[] severityArr,
                                                                          String[] compStatusArr, boolean isRemediationView, boolean onlyRemPending, boolean onlyRemComplete) {
        // The user's devices limit the result; given ids outside them are ignored, so {1,2,3} with
        // resourceIds {2,5} leaves {2}.
        ArrayList<Long> userResources = NCMResourceFilter.getInstance().getResourcesForLoginId(userId);
        if (resourceIds != null) {
            userResources.retainAll(Arrays.asList(resourceIds));
        }
        HashMap<Long, HashMap<Long, String>> policyRuleResults = new HashMap<>();
        for (HashMap<String, Object> row : getResultRows(policyIds, null, NCMCommonUtil.getAsLongArr(userResources), severityArr, compStatusArr,
                isRemediationView, onlyRemPending, onlyRemComplete)) {
            // A rule's results on all the devices fold to the worst: COMPLIANT on one device and
            // VIOLATION on another give VIOLATION.
            policyRuleResults.computeIfAbsent((Long) row.get("POLICY_ID"), id -> new HashMap<>())
                    .merge((Long) row.get("RULE_ID"), (String) row.get("RESULT"), NCMComplianceResultDao::getPriorResult);
        }
        HashMap<Long, HashMap<Long, NCMComplianceResult>> metaResult = new HashMap<>();
        // Strings are turned into enum values only after folding, since the priority order works
        // on the stored names.
        policyRuleResults.forEach((policyId, ruleResults) -> {
            HashMap<Long, NCMComplianceResult> results = new HashMap<>();
            ruleResults.forEach((ruleId, result) -> results.put(ruleId, NCMComplianceResult.get(result)));
            metaResult.put(policyId, results);
        });
        return metaResult;
    }

    private ArrayList<HashMap<String, Object>> getResultRows(Long[] policyIds, Long[] ruleIds, Long[] resourceIds, String[] severityArr, String[] compStatusArr,
                                                             boolean isRemediationView, boolean onlyRemPending, boolean onlyRemComplete) {
        // The policy criterion is always applied; each later filter is ANDed on only when it is
        // given.
        Criteria cri = NCMDataUtil.cri(TABLE, "POLICY_ID", policyIds, 8);
        if (ruleIds != null) {
            cri = cri.and(NCMDataUtil.cri(TABLE, "RULE_ID", ruleIds, 8));
        }
        if (resourceIds != null) {
            cri = cri.and(NCMDataUtil.cri(TABLE, "RESOURCEID", resourceIds, 8));
        }
        // Severity and status filters apply only when isFilter accepts their arrays.
        if (isFilter(severityArr)) {
            cri = cri.and(NCMDataUtil.cri(TABLE, "VIOLATION_SEVERITY", severityArr, 8));
        }
        if (isFilter(compStatusArr)) {
            cri = cri.and(NCMDataUtil.cri(TABLE, "RESULT", compStatusArr, 8));
        }
        // Combined with a status filter by AND, so a status filter without VIOLATION then matches
        // nothing.
        if (isRemediationView) {
            cri = cri.and(NCMDataUtil.cri(TABLE, "RESULT", NCMComplianceResult.VIOLATION.toString(), 0));
        }
        if (onlyRemPending) {
            cri = cri.and(NCMDataUtil.cri(TABLE, "IS_REMEDIATION_PENDING", true, 0));
        }
        if (onlyRemComplete) {
            cri = cri.and(NCMDataUtil.cri(TABLE, "IS_REMEDIATION_EXECUTED", true, 0));
        }
        return NCMDataUtil.getRows(NCMDataUtil.query(TABLE, cri, RESULT_COLUMNS), RESULT_COLUMNS);
    }

    /**
     * An empty array, or one containing "All", means no filter, so {"CRITICAL", "All"} does not
     * filter.
     */
    private static boolean isFilter(String[] values) {
        return NCMCommonUtil.isNotNullOrEmpty(values) && !Arrays.asList(values).contains("All");
    }
}
