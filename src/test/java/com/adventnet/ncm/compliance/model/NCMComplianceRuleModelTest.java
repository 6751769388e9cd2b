/*
 * Checks three things: that compliance rule rows become the rule model for their criteria type,
 * that flow rules survive a JSON round trip, and that rule criteria combine and report their
 * failures. The first test clears and seeds three tables, reads them back with read, and pairs
 * each rule row with its violation row through NCMComplianceRule.fromRow. The second builds a flow
 * rule from JSON, clones it from its own toJSON output, and uses codeOf to turn constructor
 * failures into error codes. The third runs an advanced rule against configuration text through
 * check and inspects the failed criteria it returns.
 */
package com.adventnet.ncm.compliance.model;

import static org.junit.Assert.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMTestDatabase;
import com.adventnet.ncm.compliance.NCMComplianceChecker;
import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.enums.NCMComplianceViolationSeverity;
import com.adventnet.ncm.compliance.exception.NCMFlowItemException;
import com.adventnet.ncm.compliance.model.results.NCMBasicRuleResult;
import com.adventnet.ncm.compliance.model.results.NCMRuleCriteriaResultDetails;
import com.adventnet.ncm.compliance.model.rule.*;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;

public class NCMComplianceRuleModelTest {

    /**
     * Table names shared by the deletes and inserts of the first test and by read; the inserts
     * elsewhere spell the same names out in the SQL.
     */
    private static final String RULE = "NCMComplianceRule", VIOLATION = "NCMComplianceRuleViolationInfo", CRITERIA = "NCMComplianceRuleCriteria";
    /**
     * Criterion 1 needs "ip ssh", 2 forbids "telnet", and 3 needs three lines matching the
     * hostname regex; the four backslashes become two in the JSON text and one regex backslash
     * before w. The per-criterion operators only come into play when criteriaExpression is null,
     * as in the third test.
     */
    private static final String CRITERIA_JSON = "{\"criteriaExpression\":\"(1 and 2) or 3\",\"criteriaList\":["
            + "{\"id\":\"1\",\"condition\":\"SHOULD_CONTAIN\",\"pattern\":\"ip ssh\",\"count\":1,\"operator\":\"and\"},"
            + "{\"id\":\"2\",\"condition\":\"SHOULD_NOT_CONTAIN\",\"pattern\":\"telnet\",\"count\":1,\"operator\":\"or\"},"
            + "{\"id\":\"3\",\"condition\":\"SHOULD_MATCH\",\"pattern\":\"^hostname \\\\w+$\",\"count\":3,\"operator\":\"na\"}]}";

    /**
     * Loads every row of the table, with no criteria, through the same persistence layer the
     * product code uses.
     */
    private static DataObject read(String table) throws Exception {
        return NCMLookupUtil.getInstance().getPersistence().get(new SelectQueryImpl(new Table(table)));
    }

    @Test
    public void ruleRowsGiveTheModelOfTheirTypeWithViolationDetails() throws Exception {
        // The rows below use fixed ids 100 to 103, so leftovers from an earlier run would clash or
        // mix into the reads.
        for (String table : new String[]{RULE, VIOLATION, CRITERIA}) {
            NCMTestDatabase.exec("DELETE FROM \"" + table + "\"");
        }
        String[] types = {"SIMPLE", "ADVANCED", "ADVANCEDBLOCKCRITERIA", "FLOW"};
        // Ids follow the array order, so 100 is SIMPLE and 103 is FLOW; only rule 100 is stored as
        // restricted.
        for (int i = 0; i < types.length; i++) {
            NCMTestDatabase.exec("INSERT INTO \"NCMComplianceRule\" (\"COMPRULE_ID\", \"COMPRULE_NAME\", \"CRITERIA_TYPE\", \"IS_RESTRICTED\") VALUES (?, ?, ?, ?)",
                    100L + i, "rule " + i, types[i], i == 0);
        }
        // Rule 100 gets full violation info with remediation configlet 7 and a procedure, and rule
        // 101 gets only severity and message. Rules 102 and 103 get no row, so fromRow is handed
        // whatever getRow yields for no match.
        NCMTestDatabase.exec("INSERT INTO \"NCMComplianceRuleViolationInfo\" VALUES (?, ?, ?, ?, ?), (?, ?, ?, NULL, NULL)",
                100L, "CRITICAL", "no ssh", 7L, "enable ssh", 101L, "MAJOR", "m");
        NCMTestDatabase.exec("INSERT INTO \"NCMComplianceRuleCriteria\" VALUES (?, ?, ?)", 100L, "criteria", CRITERIA_JSON);

        DataObject violations = read(VIOLATION);
        HashMap<Long, NCMComplianceRule> rules = new HashMap<>();
        for (Iterator<Row> it = read(RULE).getRows(RULE); it.hasNext(); ) {
            Row row = it.next();
            // Picks the violation row whose RULE_ID matches this rule's id from the already loaded
            // set, so there is no query per rule.
            Row violationRow = violations.getRow(VIOLATION, new Criteria(new Column(VIOLATION, "RULE_ID"), row.getLong("COMPRULE_ID"), 0));
            rules.put(row.getLong("COMPRULE_ID"), NCMComplianceRule.fromRow(row, violationRow));
        }
        // The concrete class follows CRITERIA_TYPE: SIMPLE, ADVANCED, ADVANCEDBLOCKCRITERIA and
        // FLOW map to these four classes in order.
        assertEquals(NCMComplianceSimpleRule.class, rules.get(100L).getClass());
        assertEquals(NCMComplianceAdvancedRule.class, rules.get(101L).getClass());
        assertEquals(NCMComplianceAdvancedCustomRule.class, rules.get(102L).getClass());
        assertEquals(NCMComplianceFlowRule.class, rules.get(103L).getClass());
        assertTrue(rules.get(100L).isRestricted());

        NCMComplianceSimpleRule simple = (NCMComplianceSimpleRule) rules.get(100L);
        assertEquals(NCMComplianceViolationSeverity.CRITICAL, simple.getViolationSeverity());
        assertEquals(Long.valueOf(7), simple.getRemediationConfiglet());
        // Criteria live in their own table and fromRow does not read them, so they are parsed from
        // the stored CRITERIA text and set afterwards.
        simple.setCriteria(NCMRuleCriteria.fromJson(new JSONObject(read(CRITERIA).getFirstRow(CRITERIA).getString("CRITERIA"))));
        // Re-parsing the serialised text tests what a client would receive, not the live object
        // graph.
        JSONObject json = new JSONObject(simple.toJSON().toString());
        assertEquals("CRITICAL", json.getString("violationSeverity"));
        assertEquals("enable ssh", json.getString("remediationProcedure"));
        assertEquals("SIMPLE", json.getString("criteriaType"));
        assertEquals("rule 0", json.getString("ruleName"));
        // similar ignores key order, so this proves the criteria survive storage, fromJson and
        // toJSON without changes.
        assertTrue(new JSONObject(CRITERIA_JSON).similar(json.getJSONObject("criteria")));

        // The advanced rule exposes severity through the shared NCMComplianceBasicRule type, so
        // the cast is needed.
        assertEquals(NCMComplianceViolationSeverity.MAJOR, ((NCMComplianceBasicRule) rules.get(101L)).getViolationSeverity());
        // A rule without violation info gets empty details.
        assertFalse(rules.get(102L).toJSON().has("violationSeverity"));
        JSONObject flowJson = rules.get(103L).toJSON();
        assertFalse(flowJson.has("violationSeverity"));
        // The flow row carries no platform data, yet its JSON still reports the CRITERIA filter
        // type.
        assertEquals("CRITERIA", flowJson.getJSONObject("rulePlatform").optString("resourceFilterType"));
    }

    @Test
    public void flowRuleKeepsItsRootItemVariablesAndPlatformThroughAClone() throws Exception {
        // Items are listed out of order, and item 1 (the START) links to "2" as a string. Item 2
        // has false as its false link. Item 3 has the string "false" as its scope type. Variable 8
        // has no value.
        JSONObject input = new JSONObject("{\"ruleId\":9,\"ruleName\":\"flow\",\"isManualReviewRequired\":true,\"items\":["
                + "{\"itemId\":2,\"trueLink\":3,\"falseLink\":false,\"scope\":{\"type\":\"RUNNING\"},\"operation\":{\"type\":\"CONDITION\",\"criteriaList\":[{\"id\":\"1\",\"condition\":\"SHOULD_CONTAIN\",\"pattern\":\"x\"}]}},"
                + "{\"itemId\":1,\"trueLink\":\"2\",\"operation\":{\"type\":\"START\"}},"
                + "{\"itemId\":3,\"scope\":{\"type\":\"false\"},\"operation\":{\"type\":\"VIOLATION\",\"violationSeverity\":\"MAJOR\",\"violationMessage\":\"m\"}}],"
                + "\"variables\":[{\"id\":7,\"name\":\"v\",\"variableType\":\"USER_INPUT\",\"value\":\"a\"},{\"id\":8,\"name\":\"w\",\"variableType\":\"DERIVED\"}],"
                + "\"rulePlatform\":{\"filterId\":4,\"criteriaList\":[{\"column_id\":\"model\",\"condition\":\"EQUAL\",\"value\":\"x\",\"comparator\":\"na\"}],\"criteriaExpression\":\"1\"}}");
        NCMComplianceFlowRule rule = new NCMComplianceFlowRule(input);
        // The clone is built only from toJSON output, so every assertion below also checks that
        // toJSON carries that field.
        NCMComplianceFlowRule clone = NCMComplianceFlowRule.clone(rule.toJSON());
        // The root is the START item, even though it is not first in the array.
        assertEquals(Long.valueOf(1), clone.getRootItemId());
        assertEquals(Long.valueOf(3), clone.getItemsMap().get(2L).getTrueLink());
        // A false link given as the boolean false is read as no link.
        assertNull(clone.getItemsMap().get(2L).getFalseLink());
        assertEquals("a", clone.getRuleVariables().get(7L).getValue());
        assertEquals(2, clone.getRuleVariables().size());
        assertEquals(Long.valueOf(4), clone.getRulePlatform().getFilterId());
        assertTrue(clone.isManualReviewRequired());
        // A second serialisation equals the first, so cloning loses or adds nothing.
        assertTrue(rule.toJSON().similar(clone.toJSON()));

        // The input is changed in place. After the next step it holds both a bad filterId and an
        // item without an id, and the expected INVALID_FLOW_ITEM shows that items are checked
        // before the platform.
        input.getJSONObject("rulePlatform").put("filterId", "four");
        assertEquals(NCMFlowItemException.INVALID_RULE_PLATFORM, codeOf(input));
        input.getJSONArray("items").getJSONObject(0).remove("itemId");
        assertEquals(NCMFlowItemException.INVALID_FLOW_ITEM, codeOf(input));
    }

    /**
     * Returns 0 when construction succeeds, else the NCMFlowItemException code; any other
     * exception propagates and fails the test.
     */
    private static int codeOf(JSONObject input) {
        try {
            new NCMComplianceFlowRule(input);
            return 0;
        } catch (NCMFlowItemException e) {
            return e.getErrorCode();
        }
    }

    /** The rule checked ad hoc on the configuration text. */
    private static NCMBasicRuleResult check(NCMComplianceBasicRule rule, String config) throws Exception {
        // Runs the rule once against the given text with default audit parameters and casts the
        // result, because only basic-rule results expose the failed criteria.
        return (NCMBasicRuleResult) NCMComplianceChecker.build().runAdhoc(1L, rule, config, new NCMComplianceAuditParams(), 1L).getRuleResult();
    }

    @Test
    public void criteriaCombineByExpressionOrOperatorsAndSnapshotTheFailedOnes() throws Exception {
        NCMComplianceAdvancedRule rule = new NCMComplianceAdvancedRule(9L);
        rule.setCriteria(NCMRuleCriteria.fromJson(new JSONObject(CRITERIA_JSON)));
        // Criteria 1 and 2 hold, so "(1 and 2)" is true. Criterion 3 fails with one hostname line
        // instead of three, but the "or" still makes the rule compliant.
        assertEquals(NCMComplianceResult.COMPLIANT, check(rule, "hostname r1\nip ssh version 2").getFinalResult());
        // Adding telnet breaks criterion 2, and criterion 3 is still short of three hostname
        // lines, so both sides of the "or" fail and ids 2 and 3 are reported.
        NCMBasicRuleResult broken = check(rule, "hostname r1\nip ssh version 2\ntelnet");
        assertEquals(NCMComplianceResult.VIOLATION, broken.getFinalResult());
        ArrayList<NCMRuleCriteriaResultDetails> failed = broken.getFailedCriteria();
        assertEquals(2, failed.size());
        // By the operators: 1 and 2 or 3.
        rule.setCriteria(NCMRuleCriteria.fromJson(new JSONObject(CRITERIA_JSON).put("criteriaExpression", JSONObject.NULL)));
        // Trace: there is no "ip ssh" so 1 fails, and telnet fails 2. The three hostname lines
        // satisfy 3, so the "or" makes the rule compliant.
        assertEquals(NCMComplianceResult.COMPLIANT, check(rule, "hostname a\nhostname b\nhostname c\ntelnet").getFinalResult());

        // The second failed entry is criterion 3, so its snapshot keeps the required count of 3 in
        // both the JSON and the readable form.
        JSONObject snapshot = failed.get(1).toJSON();
        assertEquals(3, snapshot.getInt("count"));
        assertEquals(3, failed.get(1).toReadableData().getInt("count"));
        assertTrue(snapshot.similar(NCMRuleCriteriaResultDetails.fromJson(snapshot).toJSON()));
        // A snapshot without a count reads back as -1, and the readable form then drops the count
        // key but keeps the condition.
        NCMRuleCriteriaResultDetails withoutCount = NCMRuleCriteriaResultDetails.fromJson(new JSONObject("{\"id\":\"2\",\"condition\":\"SHOULD_NOT_CONTAIN\"}"));
        assertEquals(-1, withoutCount.getCount());
        assertFalse(withoutCount.toReadableData().has("count"));
        assertEquals("SHOULD_NOT_CONTAIN", withoutCount.toReadableData().getString("condition"));
    }
}
