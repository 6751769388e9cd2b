/*
 * Builds flow rules from JSON item strings, runs each one ad hoc on device 501 through
 * NCMComplianceChecker, and checks the final result, severity, violations and info message. Every
 * flow starts at item 1 (START) and follows the trueLink or falseLink item ids until it reaches a
 * terminal item such as COMPLIANT, VIOLATION or COMPLETE; a link of false means there is no next
 * item. The tests share the database through NCMTestDatabase. Command outputs come from a
 * temporary folder named by the ncm.devices.dir system property, which is cleared after each test.
 */
package com.adventnet.ncm.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.NCMTestDatabase;
import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.enums.NCMComplianceViolationSeverity;
import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;
import com.adventnet.ncm.compliance.model.results.NCMComplianceFlowResult;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceFlowRule;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Flow rules checked on one device through NCMComplianceChecker.runAdhoc: conditions, command output and
 * inventory fields, block loops, manual review, and the messages of what went wrong.
 */
public class NCMComplianceFlowCheckTest {

    /**
     * Device id used by every check here. The first test deletes and inserts this device's stored
     * running configurations, so later runs without a text read those rows.
     */
    private static final Long RESOURCE = 501L;
    /**
     * Terminal VIOLATION operation. Its MAJOR severity and its message are what the first test
     * asserts. The loop test turns it into VIOLATION_CONTINUE by replacing the prefix.
     */
    private static final String VIOLATION = "VIOLATION,violationMessage:'Passwords are not encrypted',violationSeverity:MAJOR,"
            + "remediationProcedure:'service password-encryption'";

    @Rule
    public TemporaryFolder devices = new TemporaryFolder();

    @After
    public void clearDevicesDir() {
        // The temporary folder is deleted after each test, so the property must not keep pointing
        // at it for tests that follow.
        System.clearProperty("ncm.devices.dir");
    }

    /**
     * Builds one item as lenient JSON, which org.json accepts with unquoted keys and values. For
     * example, item(3, false, "COMPLIANT", false, false) gives
     * {itemId:3,scope:{type:false},operation:{type:COMPLIANT},trueLink:false,falseLink:false}. A
     * scope such as "DEVICE_PROPS,selectedField:model" lands inside the braces as
     * {type:DEVICE_PROPS,selectedField:model}.
     */
    private static String item(int id, Object scope, String operation, Object trueLink, Object falseLink) {
        return "{itemId:" + id + ",scope:{type:" + scope + "},operation:{type:" + operation + "},trueLink:" + trueLink + ",falseLink:" + falseLink + "}";
    }

    private static String contains(String pattern) {
        // A single SHOULD_CONTAIN criterion. The pattern sits between single quotes, so it must
        // not contain a quote itself.
        return "CONDITION,criteriaList:[{id:'1',condition:SHOULD_CONTAIN,pattern:'" + pattern + "'}]";
    }

    /** The rule made from JSON, checked ad hoc on the device. */
    private static NCMComplianceFlowResult run(String configContent, String... items) throws Exception {
        // Items are joined with commas into the items array of rule 7.
        NCMComplianceFlowRule rule = new NCMComplianceFlowRule(new JSONObject("{ruleId:7,ruleName:flow,items:[" + String.join(",", items) + "]}"));
        // Runs with default audit params and login 1. The cast holds because a flow rule yields a
        // flow result.
        return (NCMComplianceFlowResult) NCMComplianceChecker.build().runAdhoc(RESOURCE, rule, configContent, new NCMComplianceAuditParams(), 1L).getRuleResult();
    }

    @Test
    public void conditionOnRunningConfigLeadsToCompliantOrViolation() throws Exception {
        // Item 2 checks the running configuration: a match goes to 3 (COMPLIANT), a miss goes to 4
        // (VIOLATION).
        String[] flow = {item(1, false, "START", 2, false), item(2, "RUNNING", contains("service password-encryption"), 3, 4),
                item(3, false, "COMPLIANT", false, false), item(4, false, VIOLATION, false, false)};
        assertEquals(NCMComplianceResult.COMPLIANT, run("hostname r1\nservice password-encryption\n", flow).getFinalResult());

        // Without a text, the latest stored running configuration is read.
        NCMTestDatabase.exec("DELETE FROM \"NCMDeviceConfiguration\" WHERE \"RESOURCEID\" = ?", RESOURCE);
        // An empty text with no stored configuration gives ATTENTION, not a violation.
        NCMComplianceFlowResult noConfig = run("", flow);
        assertEquals(NCMComplianceResult.ATTENTION, noConfig.getFinalResult());
        assertEquals("No running configuration of the device is available", noConfig.getInfoMsg().get("message"));
        // Two rows are inserted, and the later one, "hostname r1", lacks encryption. The VIOLATION
        // asserted below therefore shows that the latest row is read, not the first.
        NCMTestDatabase.exec("INSERT INTO \"NCMDeviceConfiguration\" (\"RESOURCEID\", \"CONFIG_TYPE\", \"CONTENT\") VALUES (?, ?, ?)", RESOURCE, "RUNNING", "service password-encryption");
        NCMTestDatabase.exec("INSERT INTO \"NCMDeviceConfiguration\" (\"RESOURCEID\", \"CONFIG_TYPE\", \"CONTENT\") VALUES (?, ?, ?)", RESOURCE, "RUNNING", "hostname r1");
        NCMComplianceFlowResult result = run("", flow);
        assertEquals(NCMComplianceResult.VIOLATION, result.getFinalResult());
        assertEquals(NCMComplianceViolationSeverity.MAJOR, result.getViolationSeverity());
        assertEquals("Passwords are not encrypted", result.getViolations().get(0).getViolationMessage());
        // An ad hoc check does not remediate.
        assertTrue(result.isRemediationPending());
    }

    @Test
    public void commandOutputAndInventoryFieldOfTheDevice() throws Exception {
        // Each device has a folder named by its id, and inside it a file named after each command
        // that holds that command's output.
        System.setProperty("ncm.devices.dir", devices.getRoot().getPath());
        File device = devices.newFolder(String.valueOf(RESOURCE));
        Files.writeString(new File(device, "show version").toPath(), "Version 15.2(4)M\n");
        // The replace adds name:'show version' to the condition, which names the command whose
        // output is checked for "15.2".
        String[] flow = {item(1, false, "START", 2, false), item(2, "COMMAND_OUTPUT", contains("15.2").replace("CONDITION,", "CONDITION,name:'show version',"), 3, 4),
                item(3, false, "COMPLIANT", false, false), item(4, false, VIOLATION, false, false)};
        assertEquals(NCMComplianceResult.COMPLIANT, run("", flow).getFinalResult());

        // The model C2960 does not contain "ISR", so the flow takes the false link to VIOLATION.
        NCMTestDatabase.exec("MERGE INTO \"NCMResource\" (\"RESOURCEID\", \"MODEL\") KEY (\"RESOURCEID\") VALUES (?, ?)", RESOURCE, "C2960");
        assertEquals(NCMComplianceResult.VIOLATION, run("", flow[0], item(2, "DEVICE_PROPS,selectedField:model", contains("ISR"), 3, 4), flow[2], flow[3]).getFinalResult());
        // The vendor is read through the device's template.
        NCMTestDatabase.exec("MERGE INTO \"NCMVendor\" (\"VENDORID\", \"DISPLAYNAME\") VALUES (9501, 'Acme')");
        // The vendor name Acme reaches resource 501 only through device template 9501, which joins
        // NCMResourcesInfo to NCMVendorDevice and then to NCMVendor.
        NCMTestDatabase.exec("MERGE INTO \"NCMVendorDevice\" (\"DEVICETEMPLATEID\", \"VENDORID\") VALUES (9501, 9501)");
        NCMTestDatabase.exec("MERGE INTO \"NCMResourcesInfo\" (\"RESOURCEID\", \"DEVICETEMPLATEID\") VALUES (?, 9501)", RESOURCE);
        assertEquals(NCMComplianceResult.COMPLIANT, run("", flow[0], item(2, "DEVICE_PROPS,selectedField:vendor_name", contains("Acme"), 3, 4), flow[2], flow[3]).getFinalResult());

        // No file named "show snmp" exists in the device folder, so the command fails and the run
        // reports the error message below.
        flow[1] = flow[1].replace("show version", "show snmp");
        assertEquals("Error in executing command in device, please test the command template", run("", flow).getInfoMsg().get("message"));
    }

    @Test
    public void loopChecksEveryBlock() throws Exception {
        // Three blocks, each running from "interface" to "!". Gi0/2 and Gi0/3 hold "no shutdown".
        String config = "interface Gi0/1\n shutdown\n!\ninterface Gi0/2\n no shutdown\n!\ninterface Gi0/3\n no shutdown\n!\n";
        // Item 2 splits the running configuration into blocks (MULTI). Item 3 loops over the block
        // outputs: the true link (4) is taken for each block and the false link (6, COMPLETE) when
        // the blocks run out. Item 4 checks the current block. Item 5 has no links, yet the two
        // violations asserted show that the loop carries on after it.
        String[] flow = {item(1, false, "START", 2, false), item(2, "RUNNING", "BLOCK,startBlock:interface,endBlock:'!',parseType:MULTI", 3, false),
                item(3, "BLOCK_OUTPUT", "LOOP", 4, 6), item(4, "PARTIAL_CONFIG", contains("no shutdown"), 5, false),
                item(5, false, VIOLATION.replace("VIOLATION,", "VIOLATION_CONTINUE,"), false, false), item(6, false, "COMPLETE", false, false)};
        NCMComplianceFlowResult result = run(config, flow);
        assertEquals(NCMComplianceResult.VIOLATION, result.getFinalResult());
        // One violation each for Gi0/2 and Gi0/3; Gi0/1 is shut down.
        assertEquals(2, result.getViolations().size());

        // A text with no interface block gives an info message that names the start block.
        assertTrue(run("hostname r1", flow).getInfoMsg().get("message").contains("interface"));
    }

    @Test
    public void manualReviewRuleIsNotRun() throws Exception {
        NCMComplianceFlowRule rule = new NCMComplianceFlowRule(new JSONObject("{ruleId:8,ruleName:review,isManualReviewRequired:true,items:["
                + item(1, false, "START", 2, false) + "," + item(2, false, "COMPLIANT", false, false) + "]}"));
        // The flow leads straight to COMPLIANT, yet the manual review flag gives ATTENTION.
        NCMComplianceFlowResult result = (NCMComplianceFlowResult) NCMComplianceChecker.build().runAdhoc(RESOURCE, rule, "", new NCMComplianceAuditParams(), 1L).getRuleResult();
        assertEquals(NCMComplianceResult.ATTENTION, result.getFinalResult());
        assertEquals("Manual review required; the result is not updated automatically", result.getInfoMsg().get("message"));
    }
}
