/*
 * Builds compliance-policy views and associations for the UI and REST layer. It turns
 * per-resource, per-rule results into grid rows and column models, rolls tree-node statuses up
 * from the leaves, and saves a policy's device, device-group and criteria filters, including the
 * separate auto-remediation set. The column builders all walk direct rule groups first, each
 * group's rules next, then direct rules, so group headers line up with the rule-name keys that
 * getPolicyResultData puts in each row. Association edits stage new map rows in one data object
 * and deletions in the existing map objects, then persist them in add-then-update order. Static
 * lists filled at class load decide which criteria columns are kept, which grid columns are hidden
 * and which row keys are left out of the percentage counts.
 */
package com.adventnet.ncm.compliance.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.compliance.NCMComplianceChecker;
import com.adventnet.ncm.compliance.NCMComplianceEnterpriseMgr;
import com.adventnet.ncm.compliance.NCMComplianceMgr;
import com.adventnet.ncm.compliance.dao.NCMCompliancePolicyDao;
import com.adventnet.ncm.compliance.dao.NCMComplianceResultDao;
import com.adventnet.ncm.compliance.dao.NCMComplianceRuleDao;
import com.adventnet.ncm.compliance.dao.NCMComplianceRuleGroupDao;
import com.adventnet.ncm.compliance.enums.NCMComplianceObject;
import com.adventnet.ncm.compliance.enums.NCMComplianceRemediationState;
import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.enums.NCMComplianceRunningStatus;
import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;
import com.adventnet.ncm.compliance.model.NCMCompliancePolicy;
import com.adventnet.ncm.compliance.model.NCMComplianceRuleGroup;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.enums.NCMConfigType;
import com.adventnet.ncm.enums.NCMResourceFilterType;
import com.adventnet.ncm.model.NCMAdvancedResourceFilter;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMResourceFilter;
import com.adventnet.ncm.util.NCMResourceUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMCompliancePolicyUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMCompliancePolicyUtil.class.getName());

    /**
     * Shared instance created on the first getInstance call; the instance methods keep no
     * per-instance state, so this object only gives access to the non-static members.
     */
    private static NCMCompliancePolicyUtil instance = null;

    private NCMCompliancePolicyUtil() {

    }

    public static NCMCompliancePolicyUtil getInstance() {
        if (instance == null) {
            instance = new NCMCompliancePolicyUtil();
        }
        return instance;
    }

    /**
     * Status given to a tree node whose subtree carries no compliance state; it is also last in
     * the priority order used by getHighestPriorityStatus.
     */
    private static final String COMP_CHECK_NOT_DONE = "COMP_CHECK_NOT_DONE";
    /**
     * Keys shared by getPercentagesFromResults, roundOffPercentageValues and the row maps built in
     * getPolicyResultAsList, so all three must use the same four names.
     */
    private static final String COMPLIANT_PERCENT = "compliantPercent";
    private static final String VIOLATION_PERCENT = "violationPercent";
    private static final String ATTENTION_PERCENT = "attentionPercent";
    private static final String NOT_REQUIRED_PERCENT = "notRequiredPercent";

    /**
     * Column names that getColModelForColNames renders as hidden, hidden from the column chooser,
     * frozen and zero width; the data is still in every row.
     */
    private static ArrayList<String> hiddenColumns = new ArrayList<>();
    /**
     * Keys that getPolicyResultData stores next to the rule results in each resource map;
     * getPercentagesFromResults skips them so the device name and IP are never counted as rule
     * outcomes.
     */
    private static ArrayList<String> skipColumnsForResult = new ArrayList<>();
    /**
     * Criteria column ids kept by getPolicyFiltersAlone; the order here also becomes the order of
     * the filtered column list.
     */
    private static ArrayList<String> policyDynamicCriteriaAllowedIds = new ArrayList<>();

    // This list is used to consider the keys in filter options
    static {
        policyDynamicCriteriaAllowedIds.add("resourcename");
        policyDynamicCriteriaAllowedIds.add("ipaddress");
        policyDynamicCriteriaAllowedIds.add("vendor_name");
        policyDynamicCriteriaAllowedIds.add("series");
        policyDynamicCriteriaAllowedIds.add("model");
        policyDynamicCriteriaAllowedIds.add("device_type");
        policyDynamicCriteriaAllowedIds.add("os_type");
        policyDynamicCriteriaAllowedIds.add("os_version");
        policyDynamicCriteriaAllowedIds.add("serial_number");
        policyDynamicCriteriaAllowedIds.add("sys_location");
        policyDynamicCriteriaAllowedIds.add("sys_desc");
        policyDynamicCriteriaAllowedIds.add("sys_contact");
        policyDynamicCriteriaAllowedIds.add("cc1");
        policyDynamicCriteriaAllowedIds.add("cc2");
        policyDynamicCriteriaAllowedIds.add("cc3");

        // "id" and "IpAddress" are carried in every grid row but must not show as visible columns.
        hiddenColumns.add("id");
        hiddenColumns.add("IpAddress");

        // These two keys hold plain strings, not result objects, so counting must skip them before
        // any status parsing happens.
        skipColumnsForResult.add("IpAddress");
        skipColumnsForResult.add("Device Name");
    }

    //Remove the criteria which are not used to Filter Policy
    public static Map<String, Object> getPolicyFiltersAlone(Map<String, Object> input) {
        // Without an all_criteria_columns entry the caller's own map comes back unchanged, not a
        // copy.
        if (!input.containsKey("all_criteria_columns")) {
            return input;
        }
        // Shallow copy, so the caller's map keeps its original column list and only the
        // all_criteria_columns value is replaced in the result.
        Map<String, Object> result = new HashMap<>(input);
        List<HashMap> allCriteriaColumns = (List) input.get("all_criteria_columns");
        List<HashMap> updatedColumns = new ArrayList<>();
        // The outer loop runs over the allowed ids, so the output follows the allowed-list order,
        // not the input order. Ids match ignoring case, only the first column per id is kept, and
        // columns with a null id never match. Example: input ids [model, cc9, ipaddress] give
        // [ipaddress, model].
        for (String col : policyDynamicCriteriaAllowedIds) {
            for (HashMap eachCol : allCriteriaColumns) {
                String id = (String) eachCol.get("id");
                if (col.equalsIgnoreCase(id)) {
                    updatedColumns.add(eachCol);
                    break;
                }
            }
        }

        result.put("all_criteria_columns", updatedColumns);
        return result;
    }

    public static void addPolicyIdsToDO(String selectedPolicies, Object instanceId, DataObject taskInput) throws DataAccessException {

        // Nothing is staged when no policies are selected. Otherwise one Default_Task_Input row
        // stores the raw selection string under SELECTED_POLICIES for the given instance; the row
        // is only added to taskInput, and the caller persists it.
        if (NCMCommonUtil.isNotNullOrEmpty(selectedPolicies)) {
            Row selectedPolicyTaskInputRow = new Row("Default_Task_Input");
            selectedPolicyTaskInputRow.set("INSTANCE_ID", instanceId);
            selectedPolicyTaskInputRow.set("VARIABLE_TYPE", "STRING");
            selectedPolicyTaskInputRow.set("VARIABLE_NAME", "SELECTED_POLICIES");
            selectedPolicyTaskInputRow.set("VARIABLE_VALUE", selectedPolicies);
            taskInput.addRow(selectedPolicyTaskInputRow);
        }

    }

    // updating the tree nodes with the status based on bottom up approach
    public static void updateComplianceStatusForNodes(JSONArray array) {
        // Each root is resolved recursively, and every node object in the array is updated in
        // place.
        for (int i = 0; i < array.length(); i++) {
            treeNodeCompStatusUpdateHelper(array.getJSONObject(i));
        }
    }

    private static String treeNodeCompStatusUpdateHelper(JSONObject node) {
        // Returns the node's status and writes it into the node. A node whose data already holds
        // complianceState is treated as settled: its value is returned and its children are not
        // visited. Otherwise the children's non-empty statuses are collected and the
        // highest-priority one wins. A childless node gets COMP_CHECK_NOT_DONE, and that value
        // also counts as a child status. Example: children COMPLIANT and a childless node give
        // {COMPLIANT, COMP_CHECK_NOT_DONE}, so the parent becomes COMPLIANT.
        HashSet<String> childStatuses = new HashSet<String>();

        if (node.has("data")) {
            JSONObject dataObj = node.getJSONObject("data");
            if (dataObj.has("complianceState")) {
                return dataObj.getString("complianceState");
            }
        }

        if (node.has("children")) {
            JSONArray children = node.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                String childStatus = treeNodeCompStatusUpdateHelper(child);
                if (NCMCommonUtil.isNotNullOrEmpty(childStatus)) {
                    childStatuses.add(childStatus);
                }
            }
        }
        String finalStatus;

        // Set the current node's status based on the children's status
        if (childStatuses.isEmpty()) {
            finalStatus = COMP_CHECK_NOT_DONE;
        } else {
            finalStatus = getHighestPriorityStatus(childStatuses);
        }

        if (node.has("data")) {
            JSONObject dataObj = node.getJSONObject("data");
            dataObj.put("complianceState", finalStatus);
            node.put("data", dataObj); // Update the original object
        } else {
            // A node with no data object gets a new one, so every visited node ends up carrying a
            // complianceState for the UI.
            JSONObject dataObj = new JSONObject();
            dataObj.put("complianceState", finalStatus);
            node.put("data", dataObj);
        }

        return finalStatus;
    }

    private static String getHighestPriorityStatus(HashSet<String> statuses) {
        // Priority runs from VIOLATION through ATTENTION and COMPLIANT down to
        // COMP_CHECK_NOT_DONE; the first one present in the set wins. Example: {COMPLIANT,
        // VIOLATION} gives VIOLATION.
        List<String> statusPriority = Arrays.asList(
            NCMComplianceResult.VIOLATION.toString(),
            NCMComplianceResult.ATTENTION.toString(),
            NCMComplianceResult.COMPLIANT.toString(),
            COMP_CHECK_NOT_DONE
        );

        for (String priority : statusPriority) {
            if (statuses.contains(priority)) {
                return priority;
            }
        }

        // A set holding only statuses outside these four, such as a NOT_REQUIRED result's string,
        // also ends up as COMP_CHECK_NOT_DONE.
        return COMP_CHECK_NOT_DONE; // Default status if no match
    }

    //This will return the policy result to the UI
    // {resourceId: {ruleName: ruleResult} }
    public HashMap<String, Object>  getPolicyResultData(Long policyId, Long userId, ArrayList<Long> resIdsForPolicy, HashMap<Long, NCMComplianceResult> ruleResultMap, String[] severityArr, String[] compStatusArr, boolean isFilterApplied, String deviceNameForSearch, boolean isRemediationView, NCMComplianceRemediationState remediationFilter) throws Exception {
        // Result is keyed by the resource id as a string. Each value maps "Device Name" and
        // "IpAddress" to plain strings and each rule name to a JSONObject with ruleId, compResult,
        // remediation flags and isCompCheckRunning. ruleResultMap is the policy-level
        // rule-to-result map used for status filtering, and resourceRuleResultMap holds the stored
        // per-resource, per-rule details already narrowed by severity, status and remediation
        // state.
        HashMap<String, Object> policyResultData = new HashMap<>();
        ArrayList<String> compStatusList = NCMCommonUtil.getAsStringList(compStatusArr);
        ArrayList<Long> ruleIdsForPolicy = NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId);
        // A remediation filter other than PENDING or COMPLETE, including null, leaves both flags
        // false.
        boolean onlyRemPending = remediationFilter == NCMComplianceRemediationState.PENDING;
        boolean onlyRemComplete = remediationFilter == NCMComplianceRemediationState.COMPLETE;
        HashMap<Long, HashMap<Long, NCMComplianceResultDao.ResultDetails>> resourceRuleResultMap = NCMComplianceResultDao.getInstance().getMetaResult(new Long[]{policyId}, NCMCommonUtil.getAsLongArr(ruleIdsForPolicy), NCMCommonUtil.getAsLongArr(resIdsForPolicy), severityArr, compStatusArr, isRemediationView, onlyRemPending, onlyRemComplete);
        HashMap<Long, String> resIdNameMap = NCMResourceUtil.getInstance().getResNameFromResId(resIdsForPolicy);
        HashMap<Long, String> resIdIpMap = NCMResourceUtil.getInstance().getIpFromResId(resIdsForPolicy);
        HashMap<Long, String> ruleIdNameMap = NCMComplianceRuleDao.getInstance().getRuleNames(ruleIdsForPolicy, userId);
        ArrayList<Long> manualReviewRequiredRules = NCMComplianceRuleDao.getInstance().getManualReviewRequiredRules(ruleIdsForPolicy);
        for (Long resId : resIdsForPolicy) {
            // An empty search keeps every resource; otherwise the resource name must contain the
            // search text, case-sensitively.
            if (!NCMCommonUtil.isNullOrEmpty(deviceNameForSearch) && !String.valueOf(resIdNameMap.get(resId)).contains(deviceNameForSearch))
            {
                continue;
            }
            // A resource with no stored details gets an empty map and is handled by the
            // placeholder branch below.
            HashMap<Long, NCMComplianceResultDao.ResultDetails> ruleResultMapForRes = resourceRuleResultMap.getOrDefault(resId, new HashMap<>());
            HashMap<String, Object> resData = new HashMap<>();
            resData.put("Device Name", resIdNameMap.get(resId));
            resData.put("IpAddress", resIdIpMap.get(resId));
            if (ruleResultMapForRes.isEmpty()) {

                // Every rule gets a "-" placeholder. Entries are keyed by rule name, so rules that
                // share a name share one entry and the later one overwrites the earlier.
                for (Map.Entry<Long, String> entry : ruleIdNameMap.entrySet()) {
                    JSONObject ruleResultObj = new JSONObject();
                    Long ruleId = entry.getKey();
                    // ruleResultMapForRes is empty in this branch, so resultDetails is always a
                    // fresh default object and the remediation flags reflect its defaults.
                    NCMComplianceResultDao.ResultDetails resultDetails = ruleResultMapForRes.getOrDefault(ruleId, new NCMComplianceResultDao.ResultDetails());
                    ruleResultObj.put("ruleId", ruleId);
                    ruleResultObj.put("compResult", "-");
                    ruleResultObj.put("isRemediationPending", resultDetails.isRemediationPending());
                    ruleResultObj.put("isRemediationExecuted", resultDetails.isRemediationExecuted());
                    // The running flag comes from the live status kept per policy, rule and
                    // resource, independent of stored results.
                    ruleResultObj.put("isCompCheckRunning", NCMComplianceCheckLiveStatusUtil.getInstance().getStatus(policyId,ruleId,resId) == NCMComplianceRunningStatus.INPROGRESS);
                    resData.put(entry.getValue(), ruleResultObj);
                }
                // When a filter is applied, resources with no stored result are left out
                // completely.
                if (!isFilterApplied) {
                    policyResultData.put(resId.toString(), resData);
                }
            }
            else {

                for (Long ruleId : ruleIdNameMap.keySet()) {
                    JSONObject ruleResultObj = new JSONObject();
                    NCMComplianceResultDao.ResultDetails resultDetails = ruleResultMapForRes.getOrDefault(ruleId, new NCMComplianceResultDao.ResultDetails());
                    NCMComplianceResult complianceStatus = resultDetails.getComplianceResult();
                    ruleResultObj.put("ruleId", ruleId);
                    ruleResultObj.put("isRemediationPending", resultDetails.isRemediationPending());
                    ruleResultObj.put("isRemediationExecuted", resultDetails.isRemediationExecuted());
                    // True only when the policy-level map has a result for this rule and the
                    // status filter contains "All" or this resource's own status string for the
                    // rule. Example: filter {VIOLATION} shows a rule whose result here is
                    // VIOLATION; a COMPLIANT result shows "-".
                    boolean compStateNotEmptyCheck = NCMCommonUtil.isNotNullOrEmpty(ruleResultMap.get(ruleId)) && (compStatusList.contains("All") || (NCMCommonUtil.isNotNullOrEmpty(complianceStatus) && compStatusList.contains(complianceStatus.toString())));
                    // When the policy-level map is empty, the stored status is shown without any
                    // status filtering, and "-" appears only when no status was stored.
                    if (NCMCommonUtil.isNullOrEmpty(ruleResultMap) || compStateNotEmptyCheck) {
                        ruleResultObj.put("compResult", NCMCommonUtil.isNotNullOrEmpty(complianceStatus) ? complianceStatus.toString() : "-");
                    }
                    else
                    {
                        ruleResultObj.put("compResult", "-");
                    }
                    ruleResultObj.put("isCompCheckRunning", NCMComplianceCheckLiveStatusUtil.getInstance().getStatus(policyId,ruleId,resId) == NCMComplianceRunningStatus.INPROGRESS);
                    ruleResultObj.put("isManualReviewRequired", manualReviewRequiredRules.contains(ruleId));
                    // Under a filter, a rule is omitted from this resource when the policy-level
                    // map is empty or lacks the rule, or when its status is missing or not in the
                    // filter list while "All" is absent. An empty policy-level map therefore drops
                    // every rule.
                    if (isFilterApplied && (NCMCommonUtil.isNullOrEmpty(ruleResultMap) || !ruleResultMap.containsKey(ruleId) || (!compStatusList.contains("All") && (NCMCommonUtil.isNullOrEmpty(complianceStatus) || !compStatusList.contains(complianceStatus.toString()))))) {
                        continue;
                    }

                    resData.put(ruleIdNameMap.get(ruleId), ruleResultObj);
                }
                // The resource is added even if every rule was filtered out; it then holds only
                // its name and IP, which isEmptyComplianceData later reports as empty.
                policyResultData.put(resId.toString(), resData);
            }
        }
        return policyResultData;
    }

    //JQGrid structure construction with just rule results
    public static HashMap<String, Object> getColModelForRemediation(Long policyId, NCMComplianceRemediationState remediationFilter, Long userId) throws Exception
    {
        // Builds the grid for the remediation view. Only rules that have a violation result under
        // the chosen remediation state become columns, after the hidden id and device-name
        // columns. No group headers are built, so grouping is always false here.
        HashMap<String, Object> returnMap = new HashMap<>();
        boolean onlyRemPending = remediationFilter == NCMComplianceRemediationState.PENDING;
        boolean onlyRemComplete = remediationFilter == NCMComplianceRemediationState.COMPLETE;
        // Looks up policy-level results restricted to VIOLATION with the remediation flags; a
        // policy with no matching rows yields an empty map and so no rule columns.
        HashMap<Long, NCMComplianceResult> ruleResultMap = NCMComplianceResultDao.getInstance().getMetaResult(new Long[]{policyId}, userId, null, null,new String[] {NCMComplianceResult.VIOLATION.toString()}, true,onlyRemPending,onlyRemComplete).getOrDefault(policyId, new HashMap<>());
        ArrayList<Long> affectedRules = NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId);
        // Keeps the policy's rule order but drops rules without a violation result.
        affectedRules.retainAll(ruleResultMap.keySet());
        HashMap<Long, String> ruleIdNameMap = NCMComplianceRuleDao.getInstance().getRuleNames(affectedRules,userId);
        ArrayList<HashMap<String, String>> groupsList = new ArrayList<>();
        //column names
        ArrayList<String> colNamesList = new ArrayList<>();
        colNamesList.add("id");
        colNamesList.add(NmsUtil.GetString("webclient.widget.devicename"));

        for (Long ruleId : affectedRules) {
            String ruleName = ruleIdNameMap.get(ruleId);
            colNamesList.add(ruleName);
        }

        //column models
        ArrayList<HashMap<String, Object>> colModelList = getColModelForColNames(colNamesList);
        for(HashMap<String, Object> colModel : colModelList)
        {
            // getColModelForColNames sets the device column's name to the fixed "Device Name"
            // regardless of its localized title, so the check uses that literal; every remaining
            // column is a rule and gets the remediation formatter.
            if(!colModel.get("name").equals("id") && !colModel.get("name").equals("Device Name"))
            {
                colModel.put("formatter","ncmComplianceRemediationFormatter");
            }
        }
        returnMap.put("dataUrl", "");
        returnMap.put("listcolNamesList", "");
        returnMap.put("listcolModelList", "");
        returnMap.put("isv2Grid", true);
        returnMap.put("remote", true);
        returnMap.put("v2translateColNames", true);
        returnMap.put("apiUrl", "/client/api/json/ncmcompliance/getCompliancePolicyResult");
        returnMap.put("gridSorting", "");
        returnMap.put("gridPageSize", "10");
        returnMap.put("id", "NcmCompliancePolicyResult");
        returnMap.put("groupsList", groupsList);
        returnMap.put("grouping", NCMCommonUtil.isNotNullOrEmpty(groupsList));
        returnMap.put("colNamesList", colNamesList);
        returnMap.put("colModelList", colModelList);
        returnMap.put("identifier", ".tab1Content");
        return  returnMap;
    }

    //JQGrid structure construction
    public static HashMap<String, Object> getColModel(Long policyId, Long userId, String[] severityArr, String[] compStatusArr, boolean isFilterApplied) throws Exception {
        // Builds the full result grid: names of the policy's rule groups and rules, the
        // policy-level results under the severity and status filters, and the column hierarchy
        // turned into group headers.
        HashMap<String, Object> returnMap = new HashMap<>();
        HashMap<Long, String> rgIdNameMap = NCMComplianceRuleGroupDao.getInstance().getRuleGroupNames(NCMPolicyMapping.getInstance().getAllAssociatedRGsForPolicy(policyId), userId);
        HashMap<Long, String> ruleIdNameMap = NCMComplianceRuleDao.getInstance().getRuleNames(NCMPolicyMapping.getInstance().getAllAssociatedRulesForPolicy(policyId), userId);
        // A policy without any results under these filters yields an empty map, which with
        // isFilterApplied removes every rule column.
        HashMap<Long, NCMComplianceResult> ruleResultMap = NCMComplianceResultDao.getInstance().getMetaResult(new Long[]{policyId}, userId, null, severityArr, compStatusArr).getOrDefault(policyId, new HashMap<>());
        ArrayList<HashMap<String, String>> columnHierarchy = getColumnHierarchy(policyId, rgIdNameMap, ruleIdNameMap, ruleResultMap);
        ArrayList<HashMap<String, String>> groupsList = generateGroupHeaders(columnHierarchy);

        ArrayList<String> colNamesList = new ArrayList<>();
        colNamesList.add("id");
        colNamesList.add(NmsUtil.GetString("webclient.widget.devicename"));
        colNamesList.add(NmsUtil.GetString("ncm.complianceiq.totalRuleResult"));
        // Kept as a column so each row's IP travels with the grid data; hiddenColumns keeps it
        // invisible.
        colNamesList.add("IpAddress");
        // getColumnNames follows the same walk as getColumnHierarchy, so the group headers span
        // the right columns.
        colNamesList.addAll(getColumnNames(policyId, ruleIdNameMap, ruleResultMap, isFilterApplied));

        ArrayList<HashMap<String, Object>> colModelList = getColModelForColNames(colNamesList);
        returnMap.put("dataUrl", "");
        returnMap.put("listcolNamesList", "");
        returnMap.put("listcolModelList", "");
        returnMap.put("isv2Grid", true);
        returnMap.put("remote", true);
        returnMap.put("v2translateColNames", true);
        returnMap.put("apiUrl", "/client/api/json/ncmcompliance/getCompliancePolicyResult");
        returnMap.put("gridSorting", "");
        returnMap.put("gridPageSize", "10");
        returnMap.put("id", "NcmCompliancePolicyResult");
        returnMap.put("groupsList", groupsList);
        returnMap.put("grouping", NCMCommonUtil.isNotNullOrEmpty(groupsList));

        returnMap.put("colNamesList", colNamesList);
        returnMap.put("colModelList", colModelList);
        returnMap.put("identifier", ".opmGraph-details.ncm_table_ui");
        return returnMap;
    }


    public static ArrayList<String> getColumnNames(Long policyId, HashMap<Long, String> ruleIdNameMap, HashMap<Long, NCMComplianceResult> ruleResultMap, boolean isFilterApplied) {
        // Order is each direct rule group's rules, groups taken in NCMCommonUtil.sort order, then
        // the direct rules. A rule is listed once even if it appears in several groups or also
        // directly. Under a filter, only rules with a policy-level result are listed. Example:
        // group rules [10, 12] and direct rules [10, 3] give the names of 10, 12, 3. Failures are
        // logged and the names gathered so far are returned.
        ArrayList<String> colNames = new ArrayList<>();
        try {
            HashSet<Long> addedRuleIds = new HashSet<>();

            ArrayList<Long> directRgIds = NCMCommonUtil.sort(NCMPolicyMapping.getInstance().getDirectAssociatedRGsForPolicy(policyId));
            ArrayList<Long> directRuleIds = NCMCommonUtil.sort(NCMPolicyMapping.getInstance().getDirectAssociatedRulesForPolicy(policyId));

            // Populate colNames list
            if (NCMCommonUtil.isNotNullOrEmpty(directRgIds)) {
                for (Long rgId : directRgIds) {
                    ArrayList<Long> ruleIds = NCMCommonUtil.sort(NCMPolicyMapping.getInstance().getAllAssociatedRulesForRG(rgId));
                    for (Long ruleId : ruleIds) {
                        if (!addedRuleIds.contains(ruleId) && (!isFilterApplied || NCMCommonUtil.isNotNullOrEmpty(ruleResultMap.get(ruleId))))
                        {
                            addedRuleIds.add(ruleId);
                            // The name comes from ruleIdNameMap, so a rule missing from that map
                            // adds a null name.
                            colNames.add(ruleIdNameMap.get(ruleId));
                        }
                    }
                }
            }

            if (NCMCommonUtil.isNotNullOrEmpty(directRuleIds)) {
                for (Long ruleId : directRuleIds) {
                    if (!addedRuleIds.contains(ruleId) && (!isFilterApplied || NCMCommonUtil.isNotNullOrEmpty(ruleResultMap.get(ruleId)))) {
                        addedRuleIds.add(ruleId);
                        colNames.add(ruleIdNameMap.get(ruleId));
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getColumnNames ==> ", e);
        }

        return colNames;
    }

    //This will fetch the columns in the hierarchy of the rule groups and rules of the policy
    public static ArrayList<HashMap<String, String>> getColumnHierarchy(Long policyId, HashMap<Long, String> rgIdNameMap, HashMap<Long, String> ruleIdNameMap, HashMap<Long, NCMComplianceResult> ruleResultMap) {
        // Builds the list of colName/parent entries that generateGroupHeaders consumes. Rules of
        // each direct group are placed under the group's name, and direct rules get an empty
        // parent so they get no header. The same addedRuleIds set is passed to every
        // NCMComplianceRuleUtil call. Failures are logged and the partial list is returned.
        ArrayList<HashMap<String, String>> columnHierarchy = new ArrayList<>();

        try {
            HashSet<Long> addedRuleIds = new HashSet<>();
            ArrayList<Long> directRgIds = NCMCommonUtil.sort(NCMPolicyMapping.getInstance().getDirectAssociatedRGsForPolicy(policyId));
            ArrayList<Long> directRuleIds = NCMCommonUtil.sort(NCMPolicyMapping.getInstance().getDirectAssociatedRulesForPolicy(policyId));

            if (NCMCommonUtil.isNotNullOrEmpty(directRgIds)) {
                for (Long rgId : directRgIds) {
                    Long[] ruleIds = NCMCommonUtil.getAsLongArr(NCMCommonUtil.sort(NCMPolicyMapping.getInstance().getAllAssociatedRulesForRG(rgId)));
                    columnHierarchy.addAll(NCMComplianceRuleUtil.getColumnHierarchy(ruleIds, rgIdNameMap.get(rgId), ruleIdNameMap, addedRuleIds, ruleResultMap));
                }
            }

            if (NCMCommonUtil.isNotNullOrEmpty(directRuleIds)) {
                columnHierarchy.addAll(NCMComplianceRuleUtil.getColumnHierarchy(NCMCommonUtil.getAsLongArr(directRuleIds), "", ruleIdNameMap, addedRuleIds, ruleResultMap));
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getColumnHierarchy ==> ", e);
        }

        return columnHierarchy;
    }

    public static ArrayList<HashMap<String, String>> generateGroupHeaders(ArrayList<HashMap<String, String>> columnHierarchy) {
        // Groups column names by non-empty parent and keeps each group's columns in hierarchy
        // order. Parents with the same name merge into one group.
        Map<String, List<String>> parentMap = columnHierarchy.stream()
                .filter(col -> col.get("parent") != null && !col.get("parent").isEmpty())
                .collect(Collectors.groupingBy(col -> col.get("parent"),
                        Collectors.mapping(col -> col.get("colName"), Collectors.toList())));

        ArrayList<HashMap<String, String>> groupHeaders = new ArrayList<>();

        // Generate group headers
        for (Map.Entry<String, List<String>> entry : parentMap.entrySet()) {
            String parent = entry.getKey();
            List<String> columns = entry.getValue();

            if (NCMCommonUtil.isNotNullOrEmpty(parent)) {
                HashMap<String, String> groupHeader = new HashMap<>();
                groupHeader.put("startColumnName", columns.get(0));
                groupHeader.put("numberOfColumns", String.valueOf(columns.size()));
                groupHeader.put("titleText", "<div>" + parent + "</div>");
                groupHeaders.add(groupHeader);
            }
        }

        return groupHeaders;
    }

    /**
     * Builds one hierarchy entry in the shape generateGroupHeaders reads: the column name and its
     * parent group name.
     */
    public static HashMap<String, String> createColumnMap(String colName, String parent) {
        HashMap<String, String> map = new HashMap<>();
        map.put("colName", colName);
        map.put("parent", parent);
        return map;
    }

    /**
     * Chooses a model per column by comparing names, ignoring case, with the localized device-name
     * and total-result titles, then the hidden list. Anything else is a rule column, 190 wide with
     * the rule result formatter, whose name equals the rule name so it matches the row keys built
     * by getPolicyResultData.
     */
    public static ArrayList<HashMap<String, Object>> getColModelForColNames(ArrayList<String> colNames) {
        ArrayList<HashMap<String, Object>> colModelList = new ArrayList<>();

        for (String colName : colNames) {
            HashMap<String, Object> colModel;
            if (colName.equalsIgnoreCase(NmsUtil.GetString("webclient.widget.devicename"))) {
                // The device column's name is fixed to "Device Name", matching the key
                // getPolicyResultData stores in each row; only its display name is localized.
                colModel = getColModelForColumn(colName, "Device Name", false, false, true, 150);
            }
            else if (colName.equalsIgnoreCase(NmsUtil.GetString("ncm.complianceiq.totalRuleResult"))) {
                colModel = getColModelForColumn(colName, "Total Rule Result", false, false, false, 300);
                colModel.put("formatter", "compPolicyPercentageFormatter");
            }
            else if (hiddenColumns.contains(colName)) {
                colModel = getColModelForColumn(colName, colName, true, true, true, 0);
            } else {
                colModel = getColModelForColumn(colName, colName, false, false, false, 190);
                colModel.put("formatter", "compRuleResultFormatter");
            }
            colModelList.add(colModel);
        }
        return colModelList;
    }


    /**
     * name and index are the same value, and every column is non-sortable and non-searchable with
     * the pointer class; only visibility, chooser visibility, freezing and width vary.
     */
    private static HashMap<String, Object> getColModelForColumn(String displayName, String name, boolean hidden, boolean hidedlg, boolean frozen, int width) {
        HashMap<String, Object> colModel = new HashMap<>();
        colModel.put("displayName", displayName);
        colModel.put("search", false);
        colModel.put("hidden", hidden);
        colModel.put("classes", "pointer");
        colModel.put("searchtype", "");
        colModel.put("hidedlg", hidedlg);
        colModel.put("name", name);
        colModel.put("width", width);
        colModel.put("index", name);
        colModel.put("sortable", false);
        colModel.put("frozen", frozen);
        return colModel;
    }

    public static ArrayList<HashMap<String, Object>> getPolicyResultAsList(Long policyId, HashMap<String, Object> inputData) {
        // Turns the map of resource id to result map into grid rows. Each row gets the resource id
        // as "id", every entry of the resource map, the four percentages and isEmptyData. Row
        // order follows the input map's iteration order.
        ArrayList<HashMap<String, Object>> rowsList = new ArrayList<>();
        // Computed once, so every row carries the same isDeviceAssociated flag, which tells
        // whether the policy has any associated resource at all.
        boolean isResourceAssociated = !NCMResourceFilter.getInstance().getAssociatedResourcesForPolicy(policyId).isEmpty();

        for (Map.Entry<String, Object> entry : inputData.entrySet()) {
            HashMap<String, Object> rowData = new HashMap<>();
            HashMap<String, Object> ruleResult = (HashMap<String, Object>) entry.getValue();
            rowData.put("id", entry.getKey());

            for (Map.Entry<String, Object> ruleEntry : ruleResult.entrySet()) {
                rowData.put(ruleEntry.getKey(), ruleEntry.getValue());
            }

            // Counting runs on the resource map, not rowData, so the id and percentage keys added
            // here never enter the counts.
            HashMap<String, Integer> percentages = getPercentagesFromResults(ruleResult);
            rowData.put(COMPLIANT_PERCENT, percentages.get(COMPLIANT_PERCENT));
            rowData.put(VIOLATION_PERCENT, percentages.get(VIOLATION_PERCENT));
            rowData.put(NOT_REQUIRED_PERCENT, percentages.get(NOT_REQUIRED_PERCENT));
            rowData.put(ATTENTION_PERCENT, percentages.get(ATTENTION_PERCENT));
            // Called after the copy, so the rule JSONObjects are present; the numeric and string
            // values added to the row are ignored by the check.
            rowData.put("isEmptyData", isEmptyComplianceData(rowData));
            rowData.put("isDeviceAssociated", isResourceAssociated);

            rowsList.add(rowData);
        }

        return rowsList;
    }

    public static boolean isEmptyComplianceData(HashMap<String, Object> data)
    {
        // True when every JSONObject value has compResult "-", and also when there are no
        // JSONObject values at all. Example: two rules at "-" and one VIOLATION give false.
        int emptyCount = 0;
        int totalCount = 0;
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getValue() instanceof JSONObject) {
                totalCount++;
                JSONObject ruleResultObj = (JSONObject) entry.getValue();
                if(ruleResultObj.has("compResult") && ruleResultObj.getString("compResult").equals("-"))
                {
                    emptyCount++;
                }
            }
        }

        return totalCount == emptyCount;
    }
    public static HashMap<String, Integer> getPercentagesFromResults(HashMap<String, Object> ruleResults) {
        // Each rule's compResult is counted by category, skipping the name and IP keys and "-"
        // placeholders. ATTENTION, APPLICABLE and NOT_APPLICABLE all count as attention. Every
        // rule object must carry compResult, since getString throws when the key is absent.
        // Non-object values are read as strings.
        int compliantCount = 0;
        int violationCount = 0;
        int notRequiredCount = 0;
        int attentionCount = 0;

        for (Map.Entry<String, Object> entry : ruleResults.entrySet()) {
            String key = entry.getKey();

            if (skipColumnsForResult.contains(key)) {
                continue; // Skip predefined columns
            }

            Object ruleResult = entry.getValue();
            String ruleResultStr;

            if (ruleResult instanceof JSONObject) {
                JSONObject ruleResultObj = (JSONObject) ruleResult;
                ruleResultStr = ruleResultObj.getString("compResult");
            } else {
                ruleResultStr = (String) ruleResult;
            }

            if (ruleResultStr.equalsIgnoreCase("-")) {
                continue;
            }

            NCMComplianceResult toCheckResult = NCMComplianceResult.get(ruleResultStr);
            switch (toCheckResult) {
                case COMPLIANT:
                    compliantCount++;
                    break;
                case VIOLATION:
                    violationCount++;
                    break;
                case NOT_REQUIRED:
                    notRequiredCount++;
                    break;
                case ATTENTION:
                case APPLICABLE:
                case NOT_APPLICABLE:
                    attentionCount++;
                    break;
                default:
                    break;
            }
        }

        int totalCount = compliantCount + violationCount + notRequiredCount + attentionCount;

        // Each share comes from NCMCommonUtil.getPercentage on its count and the total;
        // roundOffPercentageValues then fixes any rounding gap.
        int compliantPercent = NCMCommonUtil.getPercentage(compliantCount, totalCount);
        int violationPercent = NCMCommonUtil.getPercentage(violationCount, totalCount);
        int notRequiredPercent = NCMCommonUtil.getPercentage(notRequiredCount, totalCount);
        int attentionPercent = NCMCommonUtil.getPercentage(attentionCount, totalCount);

        return roundOffPercentageValues(compliantPercent, violationPercent, notRequiredPercent, attentionPercent);
    }

    public static HashMap<String, Integer> roundOffPercentageValues(int compliantPercent, int violationPercent, int notRequiredPercent, int attentionPercent) {

        HashMap<String, Integer> adjustedPercentages = new HashMap<>();
        int sum = compliantPercent + violationPercent + notRequiredPercent + attentionPercent;

        if (sum != 0 && sum != 100) {
            int diff = 100 - sum;
            int max = Math.max(Math.max(compliantPercent, violationPercent), Math.max(notRequiredPercent, attentionPercent));

            // Adjust the largest value
            if (compliantPercent == max) {
                compliantPercent += diff;
            } else if (violationPercent == max) {
                violationPercent += diff;
            } else if (notRequiredPercent == max) {
                notRequiredPercent += diff;
            } else {
                attentionPercent += diff;
            }
        }
        adjustedPercentages.put(COMPLIANT_PERCENT, compliantPercent);
        adjustedPercentages.put(VIOLATION_PERCENT, violationPercent);
        adjustedPercentages.put(NOT_REQUIRED_PERCENT, notRequiredPercent);
        adjustedPercentages.put(ATTENTION_PERCENT, attentionPercent);

        return adjustedPercentages;
    }

    // This method returns the association details for a policy.
    public HashMap<String, Object> getAssociationDetails(ApiRequestParams params) {
        // Returns everything the policy editor needs. A missing COMPPOLICY_ID means a new policy
        // (-1): it gets the lists of available rule groups, rules, devices and groups plus default
        // settings. An existing policy gets its selections and the remaining available items. Any
        // failure, including a non-numeric id, is logged and the map filled so far is returned.
        HashMap<String, Object> returnMap = new HashMap<>();
        try {
            String policyIdStr = params.request.getParameter("COMPPOLICY_ID");
            Long policyId = NCMCommonUtil.isNotNullOrEmpty(policyIdStr) ? Long.parseLong(policyIdStr) : -1L;

            if (policyId != -1L) {
                // For a tagged user, a policy carrying a different tag is refused with the
                // authorization-restriction message before any details are read.
                Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
                if (NCMCommonUtil.isNotNullOrEmpty(tagId))
                {
                    Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(policyId, "NCMTagCompliancePolicy", "TAG_ID", "COMPPOLICY_ID");
                    Long policyTagId = (Long) tagDetails.get("tagId");
                    if (!tagId.equals(policyTagId)) {
                        return NCMCommonUtil.getReturnMap("statusMsg", "ncm.AuthorizationRestriction", "isSuccess", false, returnMap);
                    }
                }
            }

            HashMap<String, Object> policyDetails = new HashMap<>();
            HashMap<String, Object> ruleGroupRuleAssociationDetails = new HashMap<>();
            HashMap<String, Object> availableResourceDetails = new HashMap<>();
            HashMap<String, Object> resourceAssociationDetails = new HashMap<>();
            HashMap<String, Object> autoRemResourceAssociationDetails = new HashMap<>();

            if (policyId == -1L) {
                fillAvailableRuleGroupsAndRules(params.csUId, ruleGroupRuleAssociationDetails);
                fillAvailableDevicesAndGroups(params.csUId, availableResourceDetails);
                // Defaults for a new policy: the running configuration, the ANY_FAILURE criterion,
                // no auto-remediation and not restricted.
                policyDetails.put("configType", NCMConfigType.RUNNING.toString());
                policyDetails.put("violationCriteria", "ANY_FAILURE");
                policyDetails.put("autoRemediate", false);
                policyDetails.put("isRestricted", false);

                returnMap.put("ruleGroupRuleAssociationDetails", ruleGroupRuleAssociationDetails);
                returnMap.put("availableResourceDetails", availableResourceDetails);
                returnMap.put("policyDetails", policyDetails);
            } else {
                // Takes the first element of the lookup, so the policy id must exist.
                NCMCompliancePolicy policyModel = NCMCompliancePolicyDao.getInstance().get(new Long[]{policyId}).get(0);
                fillRuleGroupAndRuleAssociations(params.csUId, policyModel, ruleGroupRuleAssociationDetails);
                // Both association sets are loaded: false reads the normal filters and true reads
                // the auto-remediation filters.
                fillResourceAssociations(params.csUId, policyId, resourceAssociationDetails, false);
                fillResourceAssociations(params.csUId, policyId, autoRemResourceAssociationDetails, true);
                // Must run after the normal fillResourceAssociations call, because it reads the
                // selected device and group lists from resourceAssociationDetails;
                // auto-remediation selections are not subtracted.
                fillAvailableDevicesAndGroupsExcludingSelected(params.csUId, resourceAssociationDetails, availableResourceDetails);
                fillPolicyDetails(policyModel, policyDetails);

                returnMap.put("availableResourceDetails", availableResourceDetails);
                returnMap.put("ruleGroupRuleAssociationDetails", ruleGroupRuleAssociationDetails);
                returnMap.put("resourceAssociationDetails", resourceAssociationDetails);
                returnMap.put("autoRemResourceAssociationDetails", autoRemResourceAssociationDetails);
                returnMap.put("policyDetails", policyDetails);
            }
            returnMap.put("showRestrictedNoteMsg", NCMComplianceUtil.getInstance().showRestrictedNoteMsg());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getAssociationDetails ==> ", e);
        }
        return returnMap;
    }

    // Fills the details of available rule groups and rules.
    private void fillAvailableRuleGroupsAndRules(Long loginId, HashMap<String, Object> ruleGroupRuleAssociationDetails) throws Exception {
        // Same DAO calls as fillRuleGroupAndRuleAssociations, but with false where that method
        // passes the policy's restricted flag; nothing is removed, because a new policy has no
        // selections.
        HashMap<String, String> allRgsMap = NCMComplianceRuleGroupDao.getInstance().getAllRuleGroupsWithName(true, false, loginId);
        HashMap<Long, String> allRulesMap = NCMComplianceRuleDao.getInstance().getAllRuleNames(loginId, true, false);

        ruleGroupRuleAssociationDetails.put("availableRuleGroupList", toIdNameList(allRgsMap));
        ruleGroupRuleAssociationDetails.put("availableRuleList", toIdNameListLong(allRulesMap));
    }

    // Fills the details of available devices and groups.
    private void fillAvailableDevicesAndGroups(Long loginId, HashMap<String, Object> availableResourceDetails) throws Exception {
        // Enterprise installations use the four-argument group lookup; other installations use the
        // two-argument one.
        HashMap<String, String> dgMap;
        if (NCMEEUtil.getInstance().isValidInstallation()) {
            dgMap = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(loginId, true, false, true);
        } else {
            dgMap = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(loginId, true);
        }
        HashMap<String, String> devMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);

        availableResourceDetails.put("availableDeviceGroupList", toIdNameList(dgMap));
        availableResourceDetails.put("availableDeviceList", toIdNameList(devMap));
    }

    // Utility methods for converting maps to lists of maps.
    private HashMap<String, String> idNameMap(Object id, Object name) {
        // Both values are turned into strings, so entries built from Long-keyed and String-keyed
        // sources compare equal in removeAll; a null becomes "null".
        HashMap<String, String> m = new HashMap<>();
        m.put("ID", String.valueOf(id));
        m.put("name", String.valueOf(name));
        return m;
    }

    /**
     * Order follows the source map's iteration order.
     */
    private ArrayList<HashMap<String, String>> toIdNameList(HashMap<String, String> map) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            list.add(idNameMap(e.getKey(), e.getValue()));
        }
        return list;
    }

    private ArrayList<HashMap<String, String>> toIdNameListLong(HashMap<Long, String> map) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : map.entrySet()) {
            list.add(idNameMap(e.getKey(), e.getValue()));
        }
        return list;
    }

    // Fills the rule group and rule associations for the policy.
    private void fillRuleGroupAndRuleAssociations(Long loginId, NCMCompliancePolicy policyModel, HashMap<String, Object> assocDetails) throws Exception {
        // A rule group or rule counts as selected only if the policy model holds it, it is not
        // disabled, and it is among the ids allowed for the user's tag. Available lists are all
        // items, using the policy's restricted flag, minus the selected ones. Removal compares ID
        // and name together, so an item whose name differs between the model and the DAO map also
        // stays available.
        ArrayList<HashMap<String, String>> selectedRuleGroups = new ArrayList<>();
        ArrayList<HashMap<String, String>> selectedRules = new ArrayList<>();
        ArrayList<Long> selectedRuleGroupIds = new ArrayList<>();
        ArrayList<Long> selectedRuleIds = new ArrayList<>();
        Boolean isRestrictedPolicy = NCMPolicyMapping.getInstance().getRestrictedPolicyIds().contains(policyModel.getPolicyId());
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
        ArrayList<Long> allowedRuleGroupIds = NCMComplianceRuleGroupDao.getInstance().getRuleGroupIdsForTagUser(tagId);
        ArrayList<Long> allowedRuleIds = NCMComplianceRuleDao.getInstance().getRuleIdsForTagUser(tagId);

        for (NCMComplianceRuleGroup rg : policyModel.getAssociatedRuleGroups()) {
            if (!rg.isDisabled() && allowedRuleGroupIds.contains(rg.getRuleGroupId())) {
                selectedRuleGroups.add(idNameMap(rg.getRuleGroupId(), rg.getRuleGroupName()));
                selectedRuleGroupIds.add(rg.getRuleGroupId());
            }
        }

        for (NCMComplianceRule rule : policyModel.getAssociatedRules()) {
            if (!rule.isDisabled() && allowedRuleIds.contains(rule.getRuleId())) {
                selectedRules.add(idNameMap(rule.getRuleId(), rule.getRuleName()));
                selectedRuleIds.add(rule.getRuleId());
            }
        }

        HashMap<String, String> allRgsMap = NCMComplianceRuleGroupDao.getInstance().getAllRuleGroupsWithName(true, isRestrictedPolicy, loginId);
        HashMap<Long, String> allRulesMap = NCMComplianceRuleDao.getInstance().getAllRuleNames(loginId, true, isRestrictedPolicy);

        ArrayList<HashMap<String, String>> availableRuleGroups = toIdNameList(allRgsMap);
        availableRuleGroups.removeAll(selectedRuleGroups);

        ArrayList<HashMap<String, String>> availableRules = toIdNameListLong(allRulesMap);
        availableRules.removeAll(selectedRules);

        assocDetails.put("availableRuleGroupList", availableRuleGroups);
        assocDetails.put("availableRuleList", availableRules);
        assocDetails.put("selectedRuleGroupList", selectedRuleGroups);
        assocDetails.put("selectedRuleList", selectedRules);
        assocDetails.put("selectedRuleGroupIds", selectedRuleGroupIds);
        assocDetails.put("selectedRuleIds", selectedRuleIds);
    }

    // Fills the resource associations for the policy.
    private void fillResourceAssociations(Long loginId, Long policyId, HashMap<String, Object> resourceAssocDetails, boolean isAutoRem) {
        // For each filter type the policy has, in the enum's order, the UI details of that filter
        // are stored under a type-specific key together with the filter id. Types the policy lacks
        // produce no key; the readers fall back to empty selections.
        HashMap<NCMResourceFilterType, Long> filterIdMap = isAutoRem ? NCMCompliancePolicyDao.getInstance().getPolicyAutoRemFilterTypeFilterIdMap(policyId) : NCMCompliancePolicyDao.getInstance().getPolicyFilterTypeFilterIdMap(policyId);

        for (NCMResourceFilterType type : NCMResourceFilterType.values()) {
            if (filterIdMap.containsKey(type)) {
                HashMap<String, Object> filterDetails = (HashMap<String, Object>) NCMInventoryColumnMgr.getInstance().getFilterDetailsForUI(filterIdMap.get(type), loginId, true, false);
                HashMap<String, Object> associationDetails = new HashMap<>();

                // Filter types other than these three are ignored.
                switch (type) {
                    case DEVICE:
                        fillSelectedList(filterDetails, "selected_devices", associationDetails, "selectedDeviceIds", "selectedDeviceList");
                        associationDetails.put("deviceFilterId", filterIdMap.get(type));
                        resourceAssocDetails.put("deviceAssociationDetails", associationDetails);
                        break;
                    case DEVICE_GROUP:
                        fillSelectedList(filterDetails, "selected_device_groups", associationDetails, "selectedDeviceGroupIds", "selectedDeviceGroupList");
                        associationDetails.put("deviceGroupFilterId", filterIdMap.get(type));
                        resourceAssocDetails.put("deviceGroupAssociationDetails", associationDetails);
                        break;
                    case CRITERIA:
                        associationDetails.put("criteriaExpression", filterDetails.get("criteria_expression"));
                        associationDetails.put("criteriaList", filterDetails.get("criteria_list"));
                        associationDetails.put("criteriaFilterId", filterIdMap.get(type));
                        resourceAssocDetails.put("criteriaAssociationDetails", associationDetails);
                        break;
                }
            }
        }
    }

    // Fills the selected list from the filter details.
    public void fillSelectedList(Map<String, Object> filterDetails, String key, HashMap<String, Object> targetMap, String idsKey, String listKey) {
        // Only items whose name passes the non-empty check are kept, with their id parsed as a
        // Long, so a non-numeric id throws. When listKey is empty only the id list is stored.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        ArrayList<Long> ids = new ArrayList<>();

        for (Object entry : (ArrayList) filterDetails.get(key)) {
            HashMap selectedItem = (HashMap) entry;
            String name = String.valueOf(selectedItem.get("name"));
            if (NCMCommonUtil.isNotNullOrEmpty(name)) {
                String id = String.valueOf(selectedItem.get("id"));
                list.add(idNameMap(selectedItem.get("id"), name));
                ids.add(Long.parseLong(id));
            }
        }
        targetMap.put(idsKey, ids);
        if (NCMCommonUtil.isNotNullOrEmpty(listKey)) {
            targetMap.put(listKey, list);
        }
    }

    // Fills the available devices and groups excluding the selected ones.
    private void fillAvailableDevicesAndGroupsExcludingSelected(Long loginId, HashMap<String, Object> resourceAssociationDetails, HashMap<String, Object> availableResourceDetails) throws Exception {
        // Available devices and groups for the user, minus the ones already in the policy's normal
        // association; a missing association section means nothing is subtracted.
        HashMap<String, String> deviceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        ArrayList<HashMap<String, String>> selectedDeviceList = (ArrayList<HashMap<String, String>>) ((HashMap<String, Object>) resourceAssociationDetails.getOrDefault("deviceAssociationDetails", new HashMap<>())).getOrDefault("selectedDeviceList", new ArrayList<>());
        ArrayList<HashMap<String, String>> availableDeviceList = toIdNameList(deviceMap);
        availableDeviceList.removeAll(selectedDeviceList);

        HashMap<String, String> dgMap = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(loginId, true, false, NCMEEUtil.getInstance().isValidInstallation());
        ArrayList<HashMap<String, String>> selectedDGList = (ArrayList<HashMap<String, String>>) ((HashMap<String, Object>) resourceAssociationDetails.getOrDefault("deviceGroupAssociationDetails", new HashMap<>())).getOrDefault("selectedDeviceGroupList", new ArrayList<>());
        ArrayList<HashMap<String, String>> availableDGList = toIdNameList(dgMap);
        availableDGList.removeAll(selectedDGList);

        availableResourceDetails.put("availableDeviceList", availableDeviceList);
        availableResourceDetails.put("availableDeviceGroupList", availableDGList);
    }

    // Fills the policy details from the policy model.
    private void fillPolicyDetails(NCMCompliancePolicy policyModel, HashMap<String, Object> policyDetails) {
        policyDetails.put("policyId", policyModel.getPolicyId());
        policyDetails.put("policyName", policyModel.getPolicyName());
        policyDetails.put("policyDesc", policyModel.getPolicyDesc());
        policyDetails.put("configType", policyModel.getConfigType());
        // Stored under violationCriteria, the same key that new-policy defaults use, so the editor
        // reads one field in both cases.
        policyDetails.put("violationCriteria", policyModel.getComplianceCriteria());
        policyDetails.put("isStandard", policyModel.isStandard());
        policyDetails.put("isDisabled", policyModel.isDisabled());
        policyDetails.put("autoRemediate", policyModel.isAutoRemediate());
        policyDetails.put("isDistributed", policyModel.isDistributed());
        policyDetails.put("isRestricted", policyModel.isRestricted());
    }

    public HashMap<String, Object> policyDeviceAssociation(ApiRequestParams params, Long policyId, String policyName) {
        // Replaces the policy's normal and auto-remediation resource filters from the request.
        // When no normal device, group or usable criteria input is given, both filter maps are
        // deleted outright and the method returns early. Otherwise each filter type is created,
        // updated or staged for removal, the staged rows are persisted, enterprise installations
        // redistribute the association, and an optional compliance run follows. isSuccess stays
        // false when any step throws.
        HashMap<String, Object> returnMap = new HashMap<>();
        boolean isSuccess = false;

        // Read before the try so the finally block can see it; a missing parameter gives false.
        boolean runCompCheck = Boolean.parseBoolean(params.request.getParameter("RUN_COMP_CHECK_STATUS"));

        try {
            if (NCMCommonUtil.isNullOrEmpty(policyId)) {
                // A policy id passed in takes precedence over the POLICY_ID request parameter.
                policyId = Long.valueOf(params.request.getParameter("POLICY_ID"));
            }
            DataObject addDO = new WritableDataObject();
            DataObject filterMapDO = NCMCompliancePolicyDao.getInstance().getFilterMapDO(new Long[]{policyId});
            DataObject autoRemediationFilterMapDO = NCMCompliancePolicyDao.getInstance().getAutoRemediationFilterMapDO(new Long[]{policyId});
            HashMap<NCMResourceFilterType, Long> filterTypeFilterIdMap = NCMCompliancePolicyDao.getInstance().getPolicyFilterTypeFilterIdMap(policyId);
            HashMap<NCMResourceFilterType, Long> autoRemFilterTypeFilterIdMap = NCMCompliancePolicyDao.getInstance().getPolicyAutoRemFilterTypeFilterIdMap(policyId);
            String selectedDeviceIds = params.request.getParameter("ASSIGNED_DEVICE_IDS");
            String selectedDGIds = params.request.getParameter("ASSIGNED_DG_IDS");
            String criteriaExpression = params.request.getParameter("CRITERIA_EXPRESSION");
            String criteriaList = params.request.getParameter("CRITERIA_LIST");

            // A criteria list with any entry lacking a value counts as no criteria. A lone
            // expression still makes noFilters false, but then isCustomCri is false and the
            // criteria filter is removed.
            boolean noFilters = NCMCommonUtil.isNullOrEmpty(selectedDeviceIds) &&
                    NCMCommonUtil.isNullOrEmpty(selectedDGIds) &&
                    (NCMCommonUtil.isNullOrEmpty(criteriaList) || !validCriteriaListValues(criteriaList)) &&
                    NCMCommonUtil.isNullOrEmpty(criteriaExpression);

            if (noFilters) {
                // Deletes every normal and auto-remediation map row for the policy, even if
                // auto-remediation inputs were sent. This early return skips the
                // device_assoc_update statistic below, but the finally block still runs its
                // cleanup.
                DataAccess.delete(new Criteria(new Column("NCMCompPolicyUserFilterMap", "COMPPOLICY_ID"), policyId, 0));
                DataAccess.delete(new Criteria(new Column("NCMCompPolicyUserAutoRemFilterMap", "COMPPOLICY_ID"), policyId, 0));
                NCMResourceFilter.getInstance().clearComplianceData(policyId);
                NCMComplianceMgr.getInstance().deleteDisassociatedDataForPolicy(policyId);
                if (NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMComplianceEnterpriseMgr.getInstance().distributePolicyResourceAssociation(policyId, params.csUId);
                }
                returnMap.put("isSuccess", true);
                return returnMap;
            }

            // Effectively final copy, because the lambdas below cannot capture policyId, which is
            // reassigned above.
            Long finalPolicyId = policyId;
            HashMap<NCMResourceFilterType, NCMAdvancedResourceFilter> appliedFilters = new HashMap<>();
            HashMap<NCMResourceFilterType, NCMAdvancedResourceFilter> appliedAutoRemFilters = new HashMap<>();
            // Each lambda call stages its change through applyResourceFilter into the shared addDO
            // or the matching map object; nothing is written until the persistence calls below.
            BiConsumer<NCMResourceFilterType, NCMAdvancedResourceFilter> normalFilter = (type, filter) -> {
                applyResourceFilter(type, filter, filterTypeFilterIdMap, params.csUId, finalPolicyId, addDO, filterMapDO, false);
                appliedFilters.put(type, filter);
            };
            BiConsumer<NCMResourceFilterType, NCMAdvancedResourceFilter> autoRemFilter = (type, filter) -> {
                applyResourceFilter(type, filter, autoRemFilterTypeFilterIdMap, params.csUId, finalPolicyId, addDO, autoRemediationFilterMapDO, true);
                appliedAutoRemFilters.put(type, filter);
            };

            // A null filter means "remove any existing filter of this type".
            normalFilter.accept(NCMResourceFilterType.DEVICE, NCMCommonUtil.isNotNullOrEmpty(selectedDeviceIds) ? new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, RESTApiQueryUtil.getInstance().getAsLongArray(selectedDeviceIds)) : null);

            Long[] selectedDgLongArr = null;
            if (NCMCommonUtil.isNotNullOrEmpty(selectedDGIds)) {
                // Group ids pass through filterComplianceAllowedDgs; if none remain, the group
                // filter is treated as removed.
                selectedDgLongArr = NCMComplianceUtil.getInstance().filterComplianceAllowedDgs(RESTApiQueryUtil.getInstance().getAsLongArray(selectedDGIds));
            }
            normalFilter.accept(NCMResourceFilterType.DEVICE_GROUP, NCMCommonUtil.isNotNullOrEmpty(selectedDgLongArr) ? new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE_GROUP, selectedDgLongArr) : null);
            // A custom criteria filter needs both an expression and a list whose every entry has a
            // value.
            boolean isCustomCri = NCMCommonUtil.isNotNullOrEmpty(criteriaExpression) && NCMCommonUtil.isNotNullOrEmpty(criteriaList) && validCriteriaListValues(criteriaList);
            if (isCustomCri) {
                UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_assoc_update_criteria");
            }
            normalFilter.accept(NCMResourceFilterType.CRITERIA, isCustomCri ? new NCMAdvancedResourceFilter(NCMResourceFilterType.CRITERIA, new JSONArray(criteriaList), criteriaExpression) : null);


            String autoRemSelectedDeviceIds = params.request.getParameter("AUTO_REM_ASSIGNED_DEVICE_IDS");
            String autoRemSelectedDGIds = params.request.getParameter("AUTO_REM_ASSIGNED_DG_IDS");
            String autoRemCriteriaExpression = params.request.getParameter("AUTO_REM_CRITERIA_EXPRESSION");
            String autoRemCriteriaList = params.request.getParameter("AUTO_REM_CRITERIA_LIST");

            // The auto-remediation set follows the same rules but reads its own request parameters
            // and writes to the auto-remediation map.
            autoRemFilter.accept(NCMResourceFilterType.DEVICE, NCMCommonUtil.isNotNullOrEmpty(autoRemSelectedDeviceIds) ? new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, RESTApiQueryUtil.getInstance().getAsLongArray(autoRemSelectedDeviceIds)) : null);
            Long[] selectedAutoRemDgLongArr = null;
            if (NCMCommonUtil.isNotNullOrEmpty(autoRemSelectedDGIds)) {
                selectedAutoRemDgLongArr = NCMComplianceUtil.getInstance().filterComplianceAllowedDgs(RESTApiQueryUtil.getInstance().getAsLongArray(autoRemSelectedDGIds));
            }
            autoRemFilter.accept(NCMResourceFilterType.DEVICE_GROUP, NCMCommonUtil.isNotNullOrEmpty(selectedAutoRemDgLongArr) ? new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE_GROUP, selectedAutoRemDgLongArr) : null);
            autoRemFilter.accept(NCMResourceFilterType.CRITERIA, NCMCommonUtil.isNotNullOrEmpty(autoRemCriteriaExpression) && NCMCommonUtil.isNotNullOrEmpty(autoRemCriteriaList) && validCriteriaListValues(autoRemCriteriaList) ? new NCMAdvancedResourceFilter(NCMResourceFilterType.CRITERIA, new JSONArray(autoRemCriteriaList), autoRemCriteriaExpression) : null);

            // New map rows are added only when some were staged. Both map objects are always
            // updated so that staged row deletions are written.
            if (!addDO.isEmpty()) {
                NCMLookupUtil.getInstance().getPersistence().add(addDO);
            }
            NCMLookupUtil.getInstance().getPersistence().update(filterMapDO);
            NCMLookupUtil.getInstance().getPersistence().update(autoRemediationFilterMapDO);

            if (NCMEEUtil.getInstance().isValidInstallation()) {
                NCMComplianceEnterpriseMgr.getInstance().distributePolicyResourceAssociation(policyId, params.csUId);
            }
            // Old results and data for resources no longer associated are cleared before the
            // checker runs with remediation enabled.
            if (runCompCheck) {
                NCMResourceFilter.getInstance().clearComplianceData(policyId);
                NCMComplianceMgr.getInstance().deleteDisassociatedDataForPolicy(policyId);
                NCMComplianceChecker.build().setPolicyId(policyId).setLoginId(params.userId).setAuditParams(NCMComplianceAuditParams.populate(params)).remediate().run();
            }
            isSuccess = true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in policyDeviceAssociation ==> ", e);
        } finally {
            // Runs whenever no check was requested, including after an exception or the early
            // no-filter return, so stale results never outlive a changed association.
            if (!runCompCheck) {
                NCMResourceFilter.getInstance().clearComplianceData(policyId);
                NCMComplianceMgr.getInstance().deleteDisassociatedDataForPolicy(policyId);
            }
        }
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_assoc_update");
        returnMap.put("isSuccess", isSuccess);
        return returnMap;
    }

    private void applyResourceFilter(NCMResourceFilterType type, NCMAdvancedResourceFilter filter, HashMap<NCMResourceFilterType, Long> filterTypeFilterIdMap, Long userId, Long policyId, DataObject addDO, DataObject filterMapDO, boolean isAutoRem) {
        // With a filter, any existing filter id is set on it before
        // NCMInventoryColumnMgr.addDeviceFilter, and a new map row is staged only when no id
        // existed. Without a filter, an existing mapping is staged for deletion; with neither,
        // nothing happens. Checked exceptions are wrapped so they can leave the BiConsumer lambdas
        // and reach the catch in policyDeviceAssociation.
        Long filterId = filterTypeFilterIdMap.getOrDefault(type, null);
        try {
            if (filter != null) {
                if (NCMCommonUtil.isNotNullOrEmpty(filterId)) {
                    filter.setFilterId(filterId);
                }
                Long addedId = NCMInventoryColumnMgr.getInstance().addDeviceFilter(userId, filter);
                if (isAutoRem) {
                    addAutoRemFilterIdMapToDO(filterId, addedId, policyId, addDO);
                } else {
                    addFilterIdMapToDO(filterId, addedId, policyId, addDO);
                }
            } else if (filterId != null) {
                if (isAutoRem) {
                    deleteAutoRemFilterMap(policyId, filterId, filterMapDO);
                } else {
                    deleteFilterMap(policyId, filterId, filterMapDO);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean validCriteriaListValues(String criteriaList) {
        // Returns false as soon as an entry has a missing or empty value; an empty array passes.
        // Input that is not a JSON array of objects makes the parsing calls throw.
        JSONArray criteriaArray = new JSONArray(criteriaList);
        for (int i = 0; i < criteriaArray.length(); i++) {
            JSONObject criteriaObj = criteriaArray.getJSONObject(i);
            String value = criteriaObj.optString("value", null);
            if (NCMCommonUtil.isNullOrEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    public void addFilterIdMapToDO(Long filterId, Long addedDeviceFilterId, Long policyId, DataObject addDO) throws Exception {
        // Stages a map row only when the policy had no filter of this type; an existing mapping
        // keeps pointing at its filter id.
        if (NCMCommonUtil.isNullOrEmpty(filterId)) {
            Row filterRow = new Row("NCMCompPolicyUserFilterMap");
            filterRow.set("COMPPOLICY_ID", policyId);
            filterRow.set("FILTER_ID", addedDeviceFilterId);
            addDO.addRow(filterRow);
        }
    }

    private void addAutoRemFilterIdMapToDO(Long filterId, Long addedDeviceFilterId, Long policyId, DataObject addDO) throws Exception {
        // Same as addFilterIdMapToDO but for the auto-remediation map table.
        if (NCMCommonUtil.isNullOrEmpty(filterId)) {
            Row filterRow = new Row("NCMCompPolicyUserAutoRemFilterMap");
            filterRow.set("COMPPOLICY_ID", policyId);
            filterRow.set("FILTER_ID", addedDeviceFilterId);
            addDO.addRow(filterRow);
        }
    }

    private void deleteFilterMap(Long policyId, Long filterId, DataObject filterMapDO) throws Exception {
        // The row carries only the key columns; the deletion is applied to filterMapDO and written
        // when the caller updates that object.
        Row filterRow = new Row("NCMCompPolicyUserFilterMap");
        filterRow.set("COMPPOLICY_ID", policyId);
        filterRow.set("FILTER_ID", filterId);
        filterMapDO.deleteRow(filterRow);
    }

    private void deleteAutoRemFilterMap(Long policyId, Long filterId, DataObject remediationFilterMapDO) throws Exception {
        Row filterRow = new Row("NCMCompPolicyUserAutoRemFilterMap");
        filterRow.set("COMPPOLICY_ID", policyId);
        filterRow.set("FILTER_ID", filterId);
        remediationFilterMapDO.deleteRow(filterRow);
    }

    //Check whether standard items of  policy is edited.
    public boolean isStandardItemsEdited(NCMCompliancePolicy policyModel) {
        // Compares the model's rule group ids and rule ids with the policy's current direct
        // associations after sorting, so order does not matter but duplicates do. Returns true at
        // the first mismatch. Example: model groups [4, 2] against stored [2, 4] are equal, so the
        // rules decide.
        ArrayList<Long> tempList = new ArrayList<>();
        ArrayList<Long> associatedRgs = NCMPolicyMapping.getInstance().getDirectAssociatedRGsForPolicy(policyModel.getPolicyId());
        // Compare the rule groups of the model with the directly associated ones
        for (NCMComplianceRuleGroup rg : policyModel.getAssociatedRuleGroups()) {
            tempList.add(rg.getRuleGroupId());
        }
        Collections.sort(tempList);
        Collections.sort(associatedRgs);
        if (!tempList.equals(associatedRgs)) {
            return true;
        }
        tempList.clear();
        for (NCMComplianceRule rule : policyModel.getAssociatedRules()) {
            tempList.add(rule.getRuleId());
        }
        ArrayList<Long> associatedRules = NCMPolicyMapping.getInstance().getDirectAssociatedRulesForPolicy(policyModel.getPolicyId());
        Collections.sort(tempList);
        Collections.sort(associatedRules);
        return !tempList.equals(associatedRules);
    }

    //Returns whether the given policy is associated with provided resources or device groups
    public boolean isPolicyAssociated(HashMap<NCMResourceFilterType, Long> filterTypeIdMap, Long userId, String resIdStr, String dgIdStr, boolean isResourceAssociate, boolean isDGAssociate) {
        // Only one question is answered: with isResourceAssociate set, group association is never
        // checked. The answer is true only if the policy has a filter of the matching type whose
        // selected ids contain the given id, parsed as a Long.
        if (isResourceAssociate) {
            if (filterTypeIdMap.containsKey(NCMResourceFilterType.DEVICE)) {
                HashMap<String, Object> filterDetails = (HashMap<String, Object>) NCMInventoryColumnMgr.getInstance().getFilterDetailsForUI(filterTypeIdMap.get(NCMResourceFilterType.DEVICE), userId);
                ArrayList<Long> associatedIds = (ArrayList) ((List<HashMap>) filterDetails.get("selected_devices")).stream()
                        .map(map -> map.get("id"))
                        .collect(Collectors.toList());
                return associatedIds.contains(Long.parseLong(resIdStr));
            }
        } else if (isDGAssociate) {
            if (filterTypeIdMap.containsKey(NCMResourceFilterType.DEVICE_GROUP)) {
                HashMap<String, Object> filterDetails = (HashMap<String, Object>) NCMInventoryColumnMgr.getInstance().getFilterDetailsForUI(filterTypeIdMap.get(NCMResourceFilterType.DEVICE_GROUP), userId);
                ArrayList<Long> associatedIds = (ArrayList) ((List<HashMap>) filterDetails.get("selected_device_groups")).stream()
                        .map(map -> map.get("id"))
                        .collect(Collectors.toList());
                return associatedIds.contains(Long.parseLong(dgIdStr));
            }
        }
        return false;
    }

    public static ArrayList<Long> getResourceAssociatedPolicies(ArrayList<Long> resourceIds) {
        // Union of the policies linked to each resource; duplicates are removed, resources without
        // policies are skipped, and the result order is not fixed.
        HashSet<Long> uniquePolicyIds = new HashSet<>();
        ConcurrentHashMap<Long, ArrayList<Long>> resourcePolicyMap = NCMResourceFilter.getInstance().getAssociatedPolicyIdsForResources(NCMCommonUtil.getAsLongArr(resourceIds));

        for (Long resourceId : resourceIds) {
            ArrayList<Long> policyIds = resourcePolicyMap.get(resourceId);
            if (NCMCommonUtil.isNullOrEmpty(policyIds)) {
                continue;
            }
            uniquePolicyIds.addAll(policyIds);
        }
        return new ArrayList<>(uniquePolicyIds);
    }

    public static ArrayList<Long> getAssociatedPolicyIdsForDg(Long dgId) {
        return getAssociatedPolicyIdsForDg(new Long[]{dgId});
    }

    public static ArrayList<Long> getAssociatedPolicyIdsForDg(Long[] dgIds) {
        // Loads the group associations of every policy, then keeps each policy whose group list
        // contains at least one of the given ids.
        HashMap<Long, ArrayList<Long>> policyToDgMap = getAssociatedDgsForPolicy((Long[]) null);
        HashSet<Long> policyIdsSet = new HashSet<>();

        for (Long policyId : policyToDgMap.keySet()) {
            ArrayList<Long> associatedDgList = policyToDgMap.getOrDefault(policyId, new ArrayList<>());
            if (NCMCommonUtil.isNotNullOrEmpty(associatedDgList)) {
                for (Long dgId : dgIds) {
                    if (associatedDgList.contains(dgId)) {
                        policyIdsSet.add(policyId);
                        break;
                    }
                }
            }
        }
        return new ArrayList<>(policyIdsSet);
    }

    public static ArrayList<Long> getAssociatedDgsForPolicy(Long policyId) {
        // A policy without a device-group filter gets an empty list.
        HashMap<Long, ArrayList<Long>> policyToDgMap = getAssociatedDgsForPolicy(new Long[]{policyId});
        return policyToDgMap.getOrDefault(policyId, new ArrayList<>());
    }

    public static HashMap<Long, ArrayList<Long>> getAssociatedDgsForPolicy(Long[] policyIds) {
        // Reads each policy's device-group filter from the filter tables. The group ids come from
        // the criteria of the stored select query linked to the filter. Null or empty policyIds
        // read every policy. If a policy has several group filters, the last one read wins.
        // Failures are logged and the partial map is returned.
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        HashMap<Long, ArrayList<Long>> policyToDgIdsMap = new HashMap<>();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceFilters"));
            sq.addSelectColumn(new Column("NCMDeviceFilters","FILTER_ID"));
            sq.addSelectColumn(new Column("NCMDeviceFilters","FILTER_TYPE"));
            sq.addSelectColumn(new Column("NCMDeviceQueryFilters", "QUERYID"));
            sq.addSelectColumn(new Column("NCMCompPolicyUserFilterMap", "COMPPOLICY_ID"));
            sq.addJoin(new Join("NCMDeviceFilters","NCMDeviceQueryFilters", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
            sq.addJoin(new Join("NCMDeviceFilters","NCMCompPolicyUserFilterMap", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 2));
            if (NCMCommonUtil.isNotNullOrEmpty(policyIds)) {
                sq.setCriteria(new Criteria(new Column("NCMCompPolicyUserFilterMap", "COMPPOLICY_ID"), policyIds, 8));
            }
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                NCMResourceFilterType resourceFilterType = NCMResourceFilterType.get((String) ds.getValue("FILTER_TYPE"));
                    if (resourceFilterType == NCMResourceFilterType.DEVICE_GROUP) {
                        Long queryId = (Long) ds.getValue("QUERYID");
                        SelectQuery selectQuery = QueryUtil.getSelectQuery(queryId);
                        Criteria filterCriteria = selectQuery.getCriteria();
                        // The stored query's top-level criteria value must be an array of Long
                        // group ids.
                        Long[] ids = (Long[]) filterCriteria.getValue();
                        policyToDgIdsMap.put(ds.getAsLong("COMPPOLICY_ID"), NCMCommonUtil.getAsLongList(ids));
                    }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getAssociatedDgsForPolicy ==> ", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return policyToDgIdsMap;
    }

    /**
     * This method returns the message key for the enable or disable API response.
     *
     * @param selItem       Standard item type.
     * @param isEnable      Boolean indicates whether the item is being enabled or disabled.
     * @param isSuccessMsg Whether it is a success or failure message.
     * @return String key for the message.
     */
    public String getMsgKeyForEnableDisableAPI(NCMComplianceObject selItem, boolean isEnable, boolean isSuccessMsg) {
        // Picks the policy key for the enable/disable direction and outcome, then swaps "policy"
        // for the object type. Example: a rule-group enable success gives
        // "ncm.complianceiq.ruleGroup.enable.success". Other object types get generic success or
        // failure keys.
        String key = isEnable ? (isSuccessMsg ? "ncm.complianceiq.policy.enable.success" : "ncm.complianceiq.policy.enable.failure") : (isSuccessMsg ? "ncm.complianceiq.policy.disable.success" : "ncm.complianceiq.policy.disable.failure");

        switch (selItem) {
            case POLICY:
                return key;
            case RULE_GROUP:
                return key.replace("policy", "ruleGroup");
            case RULE:
                return key.replace("policy", "rule");
            default:
                return isSuccessMsg ? "webclient.ipsla.reoprts.Success" : "widget.status.failure";
        }
    }

    public static HashMap<String,Long> getResourceAndPolicyIdFromResPolicyMapId(Long resourcePolicyId) throws DataAccessException {
        // Reads the first row for the given map id; when no row matches or the query fails, the
        // returned map is empty.
        HashMap<String,Long> returnMap = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
        sq.addSelectColumn(new Column("NCMResourcePolicyMap","RESOURCE_POLICY_ID"));
        sq.addSelectColumn(new Column("NCMResourcePolicyMap","RESOURCEID"));
        sq.addSelectColumn(new Column("NCMResourcePolicyMap","COMPPOLICY_ID"));
        sq.setCriteria(new Criteria(new Column("NCMResourcePolicyMap","RESOURCE_POLICY_ID"), resourcePolicyId, 0));

        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            if(ds.next()){
                returnMap.put("resourceId",ds.getLong("RESOURCEID"));
                returnMap.put("policyId",ds.getLong("COMPPOLICY_ID"));
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Error in getResourceAndPolicyIdFromResPolicyMapId ==> ", e);
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return returnMap;
    }

    /**
     * Per-policy accumulator for the dashboard; the counts start at zero and are summed across
     * every resource row of the policy.
     */
    static class PolicySeverityDetails{
        final Long policyId;
        final String policyName;
        Long compliantCount =0L, criticalViolationCount = 0L, majorViolationCount = 0L, warningViolationCount = 0L;

        public PolicySeverityDetails(Long policyId , String policyName){
            this.policyId = policyId;
            this.policyName = policyName;
        }
    }

    public ArrayList getDashboardPolicyViolationDetails(Long userId){
        // Takes the policies from getTopFivePolicyViolations and sums each one's success,
        // critical, major and warning counts over the resources visible to the user. One grid row
        // is emitted per policy, even when no resource row matched. Row order follows the map's
        // keys, not the name sort. Failures are logged and the rows built so far are returned.
        ArrayList result = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {

            HashMap<Long, PolicySeverityDetails> policyViolationDetails = getTopFivePolicyViolations(userId);

            SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
            sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "SUCCESS_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "CRITICAL_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "MAJOR_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "WARNING_COUNT"));

            sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 2));
            sq.setCriteria(new Criteria(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), policyViolationDetails.keySet().toArray(), 8));
            NCMCommonUtil.setAndCriteria(sq, new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), NCMResourceFilter.getInstance().getResourcesForLoginId(userId).toArray(), 8));

            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Long policyId = ds.getLong("COMPPOLICY_ID");

                // The query is restricted to the map's keys, so every policy id read here has an
                // accumulator.
                PolicySeverityDetails policySeverityDetail = policyViolationDetails.get(policyId);
                policySeverityDetail.compliantCount += ds.getLong("SUCCESS_COUNT");
                policySeverityDetail.criticalViolationCount += ds.getLong("CRITICAL_COUNT");
                policySeverityDetail.majorViolationCount += ds.getLong("MAJOR_COUNT");
                policySeverityDetail.warningViolationCount += ds.getLong("WARNING_COUNT");
            }
            for (Long policyId : policyViolationDetails.keySet()) {
                PolicySeverityDetails policySeverityDetail = policyViolationDetails.get(policyId);
                HashMap<String, Object> rowMap = getViolationCountGridRow(policySeverityDetail);
                result.add(rowMap);
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Error in getDashboardPolicyViolationDetails ==> ", e);
            return result;
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return result;
    }

    private static HashMap<String, Object> getViolationCountGridRow(PolicySeverityDetails policySeverityDetail) {
        HashMap<String,Object> rowMap = new HashMap<>();
        rowMap.put("id",policySeverityDetail.policyId);
        // Cell order is id, name, critical, major, warning, then compliant; the dashboard grid
        // reads cells by position.
        ArrayList<String> cell = new ArrayList<String>();

        cell.add(String.valueOf(policySeverityDetail.policyId));
        cell.add(policySeverityDetail.policyName);
        cell.add(String.valueOf(policySeverityDetail.criticalViolationCount));
        cell.add(String.valueOf(policySeverityDetail.majorViolationCount));
        cell.add(String.valueOf(policySeverityDetail.warningViolationCount));
        cell.add(String.valueOf(policySeverityDetail.compliantCount));

        rowMap.put("cell",cell);
        return rowMap;
    }
    public static SelectQuery getResourcePolicySQ() {
        // Base query over the resource-policy map, with the policy, current resource status and
        // resource joined in; callers add their own criteria, sorting or ranges.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCEID"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "SUCCESS_COUNT"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "CRITICAL_COUNT"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "MAJOR_COUNT"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "ATTENTION_COUNT"));
        selectQuery.addSelectColumn(new Column("NCMResourcePolicyMap", "WARNING_COUNT"));
        selectQuery.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        selectQuery.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        selectQuery.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
        selectQuery.addSelectColumn(new Column("NCMResourceCompStatus", "RESOURCEID"));
        selectQuery.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
        selectQuery.addSelectColumn(new Column("NCMResourceCompStatus", "LAST_CHECKED_TIME"));
        selectQuery.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 2));
        selectQuery.addJoin(new Join("NCMResourcePolicyMap", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        selectQuery.addJoin(new Join("NCMResourcePolicyMap", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        return selectQuery;
    }

    /**
     * Returns the first five policies mapped to resources for the Dashboard,
     * restricted to the user's tag when one is set.
     *
     * @return Map
     */
    private HashMap<Long, PolicySeverityDetails> getTopFivePolicyViolations(Long userId) {
        // Selects distinct policies that have resource mappings, sorted by name, and keeps the
        // first five rows. For a tagged user only policies of that tag are kept. Each policy gets
        // an empty accumulator.
        HashMap<Long, PolicySeverityDetails> result = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {

            SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
            sq.setDistinct(true);
            sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
            sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));

            sq.addSortColumn(new SortColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"), false));
            sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 2));
            sq.setRange(new Range(0, 5));

            sq.addJoin(new Join("NCMCompliancePolicy", "NCMTagCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1));
            sq.addJoin(new Join("NCMTagCompliancePolicy","NCMTag",new String[] { "TAG_ID" },new String[] {"TAGID" },1));
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(userId);
            if (NCMCommonUtil.isNotNullOrEmpty(tagId))
            {
                NCMCommonUtil.setAndCriteria(sq, new Criteria(new Column("NCMTag", "TAGID"),tagId,0));
            }

            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Long policyId = ds.getAsLong("COMPPOLICY_ID");
                // The guard keeps the first accumulator if a policy id appears more than once.
                if (!result.containsKey(policyId)) {
                    PolicySeverityDetails severityDetails = new PolicySeverityDetails(policyId, ds.getAsString("COMPPOLICY_NAME"));
                    result.put(policyId, severityDetails);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getTopFivePolicyViolations ==> ", e);
            return result;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return result;
    }

    public ArrayList<Long> getAutoRemDevices(Long policyId, Long loginId) {
        // A policy without auto-remediation filters yields an empty list.
        return getAutoRemDevices(new Long[]{policyId}, loginId).getOrDefault(policyId, new ArrayList<>());
    }

    public HashMap<Long, ArrayList<Long>> getAutoRemDevices(Long[] policyIds, Long loginId) {
        // Every requested policy gets an entry: the union of the resources matched by all of its
        // auto-remediation filters for the login, with duplicates removed and no fixed order, or
        // an empty list when it has no such filter.
        HashMap<Long, ArrayList<Long>> returnMap = new HashMap<>();
        HashMap<Long, ArrayList<Long>> policyIdFilterIdMap = NCMCompliancePolicyDao.getInstance().getPolicyIdAutoRemFilterIdMap(policyIds);

        for (Long policyId : policyIds) {
            if (policyIdFilterIdMap.containsKey(policyId)) {
                HashSet<Long> resourceSet = new HashSet<>();
                for (Long filterId : policyIdFilterIdMap.get(policyId)) {
                    Long[] resArr = NCMInventoryColumnMgr.getInstance().getResourcesForFilter(filterId, loginId);
                    resourceSet.addAll(NCMCommonUtil.getAsLongList(resArr));
                }
                returnMap.put(policyId, new ArrayList<>(resourceSet));
            } else {
                returnMap.put(policyId, new ArrayList<>());
            }
        }
        return returnMap;
    }
    public ArrayList<Long> filterPolicyIdsForTagUser(ArrayList<Long> policyIds, Long userId) {
        // Narrows the caller's own list in place to policies of the user's tag and returns that
        // same list; users without a tag get it back unchanged.
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(userId);
        if (NCMCommonUtil.isNotNullOrEmpty(tagId)) {
            policyIds.retainAll(NCMCompliancePolicyDao.getInstance().getPolicyIdsForTagUser(tagId));
        }
        return policyIds;
    }
}
