/*
 * Reads compliance rules and their tag links through NCMDataUtil queries. get loads each rule's
 * header and optional violation info in one joined query, and NCMComplianceRule.fromRow turns that
 * into a typed model. Further queries then fill in the parts each type needs: criteria sets for
 * advanced rules, criteria and block bounds for block rules, and items, variables and platform
 * filter for flow rules, which are rebuilt from JSON. getAllNames and getIdsForTag are
 * package-level helpers that NCMComplianceRuleGroupDao calls with its own tables, so a change to
 * their parameters affects both DAOs. The shared instance holds no state.
 */
package com.adventnet.ncm.compliance.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.compliance.model.NCMRuleCriteria;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceAdvancedCustomRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceAdvancedRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceFlowRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compliance rules (NCMComplianceRule) as complete models, their names, and the tags they are given
 * (NCMTagComplianceRule).
 */
public class NCMComplianceRuleDao {
    private static final NCMComplianceRuleDao INSTANCE = new NCMComplianceRuleDao();
    private static final String TABLE = "NCMComplianceRule";
    /**
     * The order here is the order of the first part of the labels array built in get, and each
     * value is read back by its column name.
     */
    private static final String[] RULE_COLUMNS = {"COMPRULE_ID", "CRITERIA_TYPE", "COMPRULE_NAME", "DESCRIPTION", "IS_STANDARD", "IS_DISABLED", "IS_DIST",
            "IS_RESTRICTED", "MANUAL_REVIEW_REQUIRED"};
    /**
     * RULE_ID also serves in get as the sign that a violation-info row was found for the rule.
     */
    private static final String[] VIOLATION_COLUMNS = {"RULE_ID", "SEVERITY", "VIOLATION_MESSAGE", "REMEDIATION_CONFIGLET_ID", "REMEDIATION_STEP"};

    public static NCMComplianceRuleDao getInstance() {
        return INSTANCE;
    }

    /** The ids given the tag in tagTable; every id of the table when there is no tag. */
    static ArrayList<Long> getIdsForTag(String table, String idColumn, String tagTable, Long tagId) {
        // With no tag the main table is read with no criterion, so every id it holds is returned.
        if (tagId == null) {
            return NCMDataUtil.getIds(table, null, idColumn);
        }
        // With a tag the ids are read from the tag table by idColumn, so that table must hold the
        // id under the same column name as the main table.
        return NCMDataUtil.getIds(tagTable, NCMDataUtil.cri(tagTable, "TAG_ID", tagId, 0), idColumn);
    }

    /** Id to name of the items of the user's tag, only enabled ones if asked, restricted ones only if asked. */
    static HashMap<Long, String> getAllNames(String table, String idColumn, String nameColumn, String tagTable, boolean onlyEnabled, boolean withRestricted, Long loginId) {
        // onlyEnabled adds a test that IS_DISABLED is false, and withRestricted set to false adds
        // a test that IS_RESTRICTED is false; a test that isn't wanted is passed as null to
        // RESTApiQueryUtil.getCriteria.
        Criteria cri = RESTApiQueryUtil.getCriteria(onlyEnabled ? NCMDataUtil.cri(table, "IS_DISABLED", false, 0) : null,
                withRestricted ? null : NCMDataUtil.cri(table, "IS_RESTRICTED", false, 0));
        LinkedHashMap<Long, String> names = NCMDataUtil.getNames(table, idColumn, nameColumn, cri);
        // The tag filter is applied in memory: all matching names are read first, then retainAll
        // on the key set drops every entry whose id is not among the tag's ids. Example: names for
        // ids 1, 2 and 3 with tag ids 2, 3 and 9 leave ids 2 and 3.
        names.keySet().retainAll(getIdsForTag(table, idColumn, tagTable, RESTApiQueryUtil.getInstance().getTagIdforUser(loginId)));
        return names;
    }

    /**
     * Only ids that have a rule row appear in the map; an id with no row is simply absent.
     */
    public HashMap<Long, String> getRuleNames(ArrayList<Long> ruleIds, Long userId) {
        return NCMDataUtil.getNames(TABLE, "COMPRULE_ID", "COMPRULE_NAME", NCMDataUtil.cri(TABLE, "COMPRULE_ID", ruleIds.toArray(), 8));
    }

    public ArrayList<Long> getManualReviewRequiredRules(ArrayList<Long> ruleIds) {
        // Returns the subset of the given ids whose rule also has MANUAL_REVIEW_REQUIRED set, with
        // both tests joined by and.
        return NCMDataUtil.getIds(TABLE, NCMDataUtil.cri(TABLE, "COMPRULE_ID", ruleIds.toArray(), 8).and(NCMDataUtil.cri(TABLE, "MANUAL_REVIEW_REQUIRED", true, 0)), "COMPRULE_ID");
    }

    /** Id to name of the rules the user may associate with a policy (restricted ones only for a restricted policy). */
    public HashMap<Long, String> getAllRuleNames(Long loginId, boolean onlyEnabled, boolean withRestricted) {
        // Passes the rule table and its tag table to the helper that the rule-group DAO also uses.
        return getAllNames(TABLE, "COMPRULE_ID", "COMPRULE_NAME", "NCMTagComplianceRule", onlyEnabled, withRestricted, loginId);
    }

    /** The rules of the tag; every rule when there is no tag. */
    public ArrayList<Long> getRuleIdsForTagUser(Long tagId) {
        return getIdsForTag(TABLE, "COMPRULE_ID", "NCMTagComplianceRule", tagId);
    }

    /** The complete models of the existing rules among the ids. */
    public ArrayList<NCMComplianceRule> get(Long[] ruleIds) throws Exception {
        // Ids with no rule row produce no model, so the result can be shorter than ruleIds.
        SelectQuery sq = NCMDataUtil.query(TABLE, NCMDataUtil.cri(TABLE, "COMPRULE_ID", ruleIds, 8), RULE_COLUMNS);
        for (String column : VIOLATION_COLUMNS) {
            sq.addSelectColumn(new Column("NCMComplianceRuleViolationInfo", column));
        }
        // Joins the violation info on COMPRULE_ID equal to RULE_ID, so the header and the
        // violation fields come back in the same row.
        sq.addJoin(new Join(TABLE, "NCMComplianceRuleViolationInfo", new String[]{"COMPRULE_ID"}, new String[]{"RULE_ID"}, 1));
        // The labels list the rule columns, then the violation columns, which is the order in
        // which the select columns were added.
        String[] labels = new String[RULE_COLUMNS.length + VIOLATION_COLUMNS.length];
        System.arraycopy(RULE_COLUMNS, 0, labels, 0, RULE_COLUMNS.length);
        System.arraycopy(VIOLATION_COLUMNS, 0, labels, RULE_COLUMNS.length, VIOLATION_COLUMNS.length);
        ArrayList<NCMComplianceRule> rules = new ArrayList<>();
        for (HashMap<String, Object> values : NCMDataUtil.getRows(sq, labels)) {
            Row ruleRow = toRow(TABLE, values, RULE_COLUMNS);
            // A null RULE_ID means no violation row came with the rule, and fromRow is then given
            // null instead of a row full of nulls.
            Row violationRow = values.get("RULE_ID") == null ? null : toRow("NCMComplianceRuleViolationInfo", values, VIOLATION_COLUMNS);
            // fromRow picks the model subclass, and the instanceof chain below acts on that
            // choice; any other subclass is added just as fromRow built it.
            NCMComplianceRule rule = NCMComplianceRule.fromRow(ruleRow, violationRow);
            Long ruleId = rule.getRuleId();
            if (rule instanceof NCMComplianceAdvancedRule) {
                ((NCMComplianceAdvancedRule) rule).setCriteria(getCriteria(ruleId, "criteria"));
            } else if (rule instanceof NCMComplianceAdvancedCustomRule) {
                // A block rule keeps two criteria sets, stored in the same criteria table under
                // different keys.
                NCMComplianceAdvancedCustomRule customRule = (NCMComplianceAdvancedCustomRule) rule;
                customRule.setValidationCriteria(getCriteria(ruleId, "criteria"));
                customRule.setBlockCriteria(getCriteria(ruleId, "blockCriteria"));
                String[] blockColumns = {"BLOCK_START", "BLOCK_END", "IS_SINGLE_LINE"};
                // Each block-details row overwrites the previous bounds, so with several rows the
                // last one read wins; with none, the setters are never called.
                for (HashMap<String, Object> block : NCMDataUtil.getRows(NCMDataUtil.query("NCMComplianceRuleBlockDetails",
                        NCMDataUtil.cri("NCMComplianceRuleBlockDetails", "RULE_ID", ruleId, 0), blockColumns), blockColumns)) {
                    customRule.setStartBlock((String) block.get("BLOCK_START"));
                    customRule.setEndBlock((String) block.get("BLOCK_END"));
                    // Boolean.TRUE.equals reads a null column as false.
                    customRule.setSingleLineBlock(Boolean.TRUE.equals(block.get("IS_SINGLE_LINE")));
                }
            } else if (rule instanceof NCMComplianceFlowRule) {
                // The flow rule is replaced by a new model rebuilt from its header JSON plus its
                // stored items; the manual-review flag is taken from the raw row value.
                rule = getFlowRule(rule.toJSON(), ruleId, Boolean.TRUE.equals(values.get("MANUAL_REVIEW_REQUIRED")));
                // The restricted flag is set on the rebuilt model directly from the row value.
                rule.setRestricted(Boolean.TRUE.equals(values.get("IS_RESTRICTED")));
            }
            rules.add(rule);
        }
        return rules;
    }

    /** The stored criteria set of the rule under the rule JSON's key; an empty set when none is stored. */
    private static NCMRuleCriteria getCriteria(Long ruleId, String key) {
        String table = "NCMComplianceRuleCriteria";
        ArrayList<HashMap<String, Object>> rows = NCMDataUtil.getRows(NCMDataUtil.query(table,
                NCMDataUtil.cri(table, "RULE_ID", ruleId, 0).and(NCMDataUtil.cri(table, "CRITERIA_KEY", key, 0)), "CRITERIA"), "CRITERIA");
        // Only the first row found is used. With no row the result is an empty NCMRuleCriteria,
        // never null. The stored text is parsed with the JSONObject constructor, which throws if
        // the text is not a JSON object.
        return rows.isEmpty() ? new NCMRuleCriteria() : NCMRuleCriteria.fromJson(new JSONObject((String) rows.get(0).get("CRITERIA")));
    }

    /** The flow rule from its header JSON and its stored items (with scope and operation), variables and platform filter. */
    private static NCMComplianceFlowRule getFlowRule(JSONObject ruleJson, Long ruleId, boolean isManualReviewRequired) throws Exception {
        String itemTable = "NCMComplianceRuleItem";
        SelectQuery itemQuery = NCMDataUtil.query(itemTable, NCMDataUtil.cri(itemTable, "RULE_ID", ruleId, 0), "ITEM_ID", "TRUE_ITEM", "FALSE_ITEM");
        itemQuery.addSelectColumn(new Column("NCMComplianceItemScope", "SCOPE"));
        itemQuery.addSelectColumn(new Column("NCMComplianceItemOperation", "OPERATION"));
        // Scope and operation text are joined in by their ids; a null value for either is handled
        // when each item is built below.
        itemQuery.addJoin(new Join(itemTable, "NCMComplianceItemScope", new String[]{"SCOPE_ID"}, new String[]{"SCOPE_ID"}, 1));
        itemQuery.addJoin(new Join(itemTable, "NCMComplianceItemOperation", new String[]{"OPERATION_ID"}, new String[]{"OPERATION_ID"}, 1));
        JSONArray items = new JSONArray();
        for (HashMap<String, Object> row : NCMDataUtil.getRows(itemQuery, "ITEM_ID", "TRUE_ITEM", "FALSE_ITEM", "SCOPE", "OPERATION")) {
            JSONObject item = new JSONObject();
            item.put("itemId", row.get("ITEM_ID"));
            // A missing link is written as false rather than left out, so every item has both
            // trueLink and falseLink.
            item.put("trueLink", row.get("TRUE_ITEM") == null ? false : row.get("TRUE_ITEM"));
            item.put("falseLink", row.get("FALSE_ITEM") == null ? false : row.get("FALSE_ITEM"));
            // SCOPE and OPERATION hold JSON text and are parsed into objects. Calling put with
            // null leaves the key out of the item, because org.json removes a key whose value is
            // null.
            item.put("scope", row.get("SCOPE") == null ? null : new JSONObject((String) row.get("SCOPE")));
            item.put("operation", row.get("OPERATION") == null ? null : new JSONObject((String) row.get("OPERATION")));
            items.put(item);
        }
        ruleJson.put("items", items);

        String[] variableColumns = {"VARIABLE_ID", "NAME", "VARIABLE_TYPE", "DISPLAYNAME", "DESCRIPTION", "DEFAULT_VALUE"};
        // The criterion is on the map table, which the join brings in, so only variables mapped to
        // the rule are read.
        SelectQuery variableQuery = NCMDataUtil.query("NCMComplianceVariable", NCMDataUtil.cri("NCMCompRuleToVariableMap", "RULE_ID", ruleId, 0), variableColumns);
        variableQuery.addJoin(new Join("NCMComplianceVariable", "NCMCompRuleToVariableMap", new String[]{"VARIABLE_ID"}, new String[]{"VARIABLE_ID"}, 2));
        JSONArray variables = new JSONArray();
        for (HashMap<String, Object> row : NCMDataUtil.getRows(variableQuery, variableColumns)) {
            variables.put(new JSONObject().put("id", row.get("VARIABLE_ID")).put("name", row.get("NAME")).put("variableType", row.get("VARIABLE_TYPE"))
                    .put("displayName", row.get("DISPLAYNAME")).put("description", row.get("DESCRIPTION")).put("value", row.get("DEFAULT_VALUE")));
        }
        ruleJson.put("variables", variables);

        // Each filter id overwrites rulePlatform, so only the last id read is kept; with no
        // mapping the key is not set.
        for (Long filterId : NCMDataUtil.getIds("NCMCompRulePlatformMap", NCMDataUtil.cri("NCMCompRulePlatformMap", "RULE_ID", ruleId, 0), "FILTER_ID")) {
            ruleJson.put("rulePlatform", new JSONObject().put("filterId", filterId));
        }
        // Written last, so it replaces any value the header JSON had under this key.
        ruleJson.put("isManualReviewRequired", isManualReviewRequired);
        return new NCMComplianceFlowRule(ruleJson);
    }

    /**
     * Copies the named columns from the flat value map into a Row of table; a column missing from
     * the map is set to null.
     */
    private static Row toRow(String table, HashMap<String, Object> values, String[] columns) throws Exception {
        Row row = new Row(table);
        for (String column : columns) {
            row.set(column, values.get(column));
        }
        return row;
    }
}
