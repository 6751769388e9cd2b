package com.adventnet.ncm.compliance.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Compliance rules (NCMComplianceRule) as complete models, their names, and the tags they are given
 * (NCMTagComplianceRule).
 */
public class NCMComplianceRuleDao
{
    private static final NCMComplianceRuleDao INSTANCE = new NCMComplianceRuleDao();
    private static final String TABLE = "NCMComplianceRule";
    private static final String[] RULE_COLUMNS = {"COMPRULE_ID", "CRITERIA_TYPE", "COMPRULE_NAME", "DESCRIPTION", "IS_STANDARD", "IS_DISABLED", "IS_DIST",
            "IS_RESTRICTED", "MANUAL_REVIEW_REQUIRED", "LOGIN_ID", "CREATED_BY", "LAST_MODIFIED_BY"};
    private static final String[] VIOLATION_COLUMNS = {"RULE_ID", "SEVERITY", "VIOLATION_MESSAGE", "REMEDIATION_CONFIGLET_ID", "REMEDIATION_STEP"};

    public static NCMComplianceRuleDao getInstance()
    {
        return INSTANCE;
    }

    /** The ids given the tag in tagTable; every id of the table when there is no tag. */
    static ArrayList<Long> getIdsForTag(String table, String idColumn, String tagTable, Long tagId)
    {
        if (tagId == null) {
            return NCMDataUtil.getIds(table, null, idColumn);
        }
        return NCMDataUtil.getIds(tagTable, NCMDataUtil.cri(tagTable, "TAG_ID", tagId, 0), idColumn);
    }

    /** Id to name of the items of the user's tag, only enabled ones if asked, restricted ones only if asked. */
    static HashMap<Long, String> getAllNames(String table, String idColumn, String nameColumn, String tagTable, boolean onlyEnabled, boolean withRestricted, Long loginId)
    {
        Criteria cri = onlyEnabled ? NCMDataUtil.cri(table, "IS_DISABLED", false, 0) : null;
        if (!withRestricted) {
            Criteria notRestricted = NCMDataUtil.cri(table, "IS_RESTRICTED", false, 0);
            cri = cri == null ? notRestricted : cri.and(notRestricted);
        }
        LinkedHashMap<Long, String> names = NCMDataUtil.getNames(table, idColumn, nameColumn, cri);
        names.keySet().retainAll(getIdsForTag(table, idColumn, tagTable, RESTApiQueryUtil.getInstance().getTagIdforUser(loginId)));
        return names;
    }

    public HashMap<Long, String> getRuleNames(ArrayList<Long> ruleIds, Long userId)
    {
        return NCMDataUtil.getNames(TABLE, "COMPRULE_ID", "COMPRULE_NAME", NCMDataUtil.cri(TABLE, "COMPRULE_ID", ruleIds.toArray(), 8));
    }

    public ArrayList<Long> getManualReviewRequiredRules(ArrayList<Long> ruleIds)
    {
        return NCMDataUtil.getIds(TABLE, NCMDataUtil.cri(TABLE, "COMPRULE_ID", ruleIds.toArray(), 8).and(NCMDataUtil.cri(TABLE, "MANUAL_REVIEW_REQUIRED", true, 0)), "COMPRULE_ID");
    }

    /** Id to name of the rules the user may associate with a policy (restricted ones only for a restricted policy). */
    public HashMap<Long, String> getAllRuleNames(Long loginId, boolean onlyEnabled, boolean withRestricted)
    {
        return getAllNames(TABLE, "COMPRULE_ID", "COMPRULE_NAME", "NCMTagComplianceRule", onlyEnabled, withRestricted, loginId);
    }

    /** The rules of the tag; every rule when there is no tag. */
    public ArrayList<Long> getRuleIdsForTagUser(Long tagId)
    {
        return getIdsForTag(TABLE, "COMPRULE_ID", "NCMTagComplianceRule", tagId);
    }

    /** The complete models of the existing rules among the ids. */
    public ArrayList<NCMComplianceRule> get(Long[] ruleIds) throws Exception
    {
        SelectQuery sq = NCMDataUtil.query(TABLE, NCMDataUtil.cri(TABLE, "COMPRULE_ID", ruleIds, 8), RULE_COLUMNS);
        for (String column : VIOLATION_COLUMNS) {
            sq.addSelectColumn(new Column("NCMComplianceRuleViolationInfo", column));
        }
        sq.addJoin(new Join(TABLE, "NCMComplianceRuleViolationInfo", new String[]{"COMPRULE_ID"}, new String[]{"RULE_ID"}, 1));
        String[] labels = new String[RULE_COLUMNS.length + VIOLATION_COLUMNS.length];
        System.arraycopy(RULE_COLUMNS, 0, labels, 0, RULE_COLUMNS.length);
        System.arraycopy(VIOLATION_COLUMNS, 0, labels, RULE_COLUMNS.length, VIOLATION_COLUMNS.length);
        ArrayList<NCMComplianceRule> rules = new ArrayList<>();
        for (HashMap<String, Object> values : NCMDataUtil.getRows(sq, labels)) {
            Row ruleRow = toRow(TABLE, values, RULE_COLUMNS);
            Row violationRow = values.get("RULE_ID") == null ? null : toRow("NCMComplianceRuleViolationInfo", values, VIOLATION_COLUMNS);
            NCMComplianceRule rule = NCMComplianceRule.fromRow(ruleRow, violationRow);
            rule.setLoginId((Long) values.get("LOGIN_ID"));
            rules.add(rule);
        }
        return rules;
    }

    private static Row toRow(String table, HashMap<String, Object> values, String[] columns) throws Exception
    {
        Row row = new Row(table);
        for (String column : columns) {
            row.set(column, values.get(column));
        }
        return row;
    }
}
