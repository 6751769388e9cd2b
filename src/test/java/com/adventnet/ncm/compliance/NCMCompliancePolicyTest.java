/*
 * Exercises compliance policies against a fixture that is built once per class in the shared test
 * database. The tests run checks three ways. The NCMComplianceChecker builder runs asynchronously
 * and is polled through awaitCheck or awaitInProgress. runCheck answers with a boolean. runAdhoc
 * checks one rule on one device. Stored results are then read back from NCMCompliancePolicyResult
 * and NCMResourcePolicyMap, or through the grid, dashboard and association helpers of
 * NCMCompliancePolicyUtil. Log handlers installed by watch collect a parameter from records of
 * DeviceSession, DeviceMgmtUtils and NCMPushNotificationUtil, so tests can see commands sent,
 * operation statuses and notices. All tests share the fixture rows, so each test that adds
 * policies, rules or devices uses its own ids.
 */
package com.adventnet.ncm.compliance;

import static org.junit.Assert.*;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.NCMTestDatabase;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.compliance.dao.NCMCompliancePolicyDao;
import com.adventnet.ncm.compliance.dao.NCMComplianceResultDao;
import com.adventnet.ncm.compliance.dao.NCMComplianceRuleDao;
import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.enums.NCMComplianceRunningStatus;
import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;
import com.adventnet.ncm.compliance.model.NCMCompliancePolicy;
import com.adventnet.ncm.compliance.model.NCMRuleCriteria;
import com.adventnet.ncm.compliance.model.results.NCMBasicRuleResult;
import com.adventnet.ncm.compliance.model.results.NCMComplianceCheckResult;
import com.adventnet.ncm.compliance.model.results.NCMComplianceRuleResult;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceAdvancedRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceRule;
import com.adventnet.ncm.compliance.util.NCMComplianceCheckLiveStatusUtil;
import com.adventnet.ncm.compliance.util.NCMCompliancePolicyUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.enums.NCMResourceFilterType;
import com.adventnet.ncm.model.NCMAdvancedResourceFilter;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
import com.adventnet.ncm.stubs.DeviceSession;
import com.adventnet.ncm.util.NCMResourceFilter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Policy 8501 checks rule group 8401 (rule 8301 "Hostname set") and rule 8302 ("Password encryption",
 * critical) on devices 8101, whose running configuration meets both, and 8102, which breaks 8302. The
 * operator sees both devices through device group 8201.
 */
public class NCMCompliancePolicyTest {
    /**
     * Meets hostname (8301) and password encryption (8302), and holds one interface block with
     * "shutdown", which rule 8303 needs.
     */
    private static final String CONFIG_OK = "hostname r1\nservice password-encryption\ninterface Gi0/1\n shutdown\n!";
    /**
     * Breaks all three basic rules: it has no hostname and no encryption, and its block contains
     * "Gi" but not "shutdown".
     */
    private static final String CONFIG_BAD = "interface Gi0/2\n description uplink\n!";
    /**
     * Sees devices through group 8201. OUTSIDER belongs to no group, so its dashboard counts are
     * zero and only a tag gives it a policy.
     */
    private static final Long OPERATOR = 8901L;
    private static final Long OUTSIDER = 8902L;
    /**
     * Set from the super admin in setUpFixture. Used as creator of most policies, as owner of the
     * device filters, and as the login of most runs.
     */
    private static Long admin;
    /** Loggers that a test watches, held so that they keep their handlers. */
    private static final List<Logger> WATCHED = new ArrayList<>();

    @Rule
    public TemporaryFolder devices = new TemporaryFolder();

    @BeforeClass
    public static void setUpFixture() throws Exception {
        // The database must be ready before any insert below.
        NCMTestDatabase.init();
        admin = ITOMAAAUtil.getSuperAdminUserId();
        exec("INSERT INTO \"AaaLogin\" (\"LOGIN_ID\", \"NAME\") VALUES (?, ?), (?, ?)", OPERATOR, "policy-operator", OUTSIDER, "policy-outsider");
        exec("INSERT INTO \"NCMDeviceGroup\" VALUES (?, ?)", 8201L, "core");
        exec("INSERT INTO \"NCMUserDeviceGroup\" VALUES (?, ?)", OPERATOR, 8201L);
        // 8101 meets both rules. 8102's "hostname r2" meets 8301 but not 8302.
        device(8101L, "m1", CONFIG_OK);
        device(8102L, "m2", "hostname r2");
        // Both rules hold a single SHOULD_CONTAIN criterion; only CRITERIA_TYPE differs.
        rule(8301L, "ADVANCED", "Hostname set", "hostname");
        rule(8302L, "SIMPLE", "Password encryption", "service password-encryption");
        // CRITICAL severity is what makes CRITICAL_COUNT 1 for 8102 in the builder test.
        exec("INSERT INTO \"NCMComplianceRuleViolationInfo\" (\"RULE_ID\", \"SEVERITY\", \"VIOLATION_MESSAGE\") VALUES (?, ?, ?)", 8302L, "CRITICAL", "no encryption");
        exec("INSERT INTO \"NCMCompRuleGroup\" (\"COMPRULEGROUP_ID\", \"COMPRULEGROUP_NAME\") VALUES (?, ?)", 8401L, "Basics");
        // Rule 8301 reaches policy 8501 only through group 8401, while 8302 is mapped to the
        // policy directly.
        exec("INSERT INTO \"NCMCompRuleGroupRuleMap\" VALUES (?, ?)", 8401L, 8301L);
        policy(8501L, "Policy", admin, false);
        exec("INSERT INTO \"NCMCompPolicyRuleGroupMap\" VALUES (?, ?)", 8501L, 8401L);
        exec("INSERT INTO \"NCMCompPolicyRuleMap\" VALUES (?, ?)", 8501L, 8302L);
        devices(8501L, new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, new Long[]{8101L, 8102L}));
    }

    /** Adds to the list the second parameter of each record, from FINE up, that the class logs, until close(). */
    private static Handler watch(Class<?> source, List<Object> into) {
        // The logger is looked up by the class's full name, so only records logged under that name
        // are caught.
        Logger logger = Logger.getLogger(source.getName());
        WATCHED.add(logger);
        // Lowered to FINE so that records below the default level reach the handler.
        logger.setLevel(Level.FINE);
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // Every caught record must carry at least two parameters. Only the second one is
                // kept.
                into.add(record.getParameters()[1]);
            }
            public void flush() {
            }
            public void close() {
                // Removing the handler stops collection, so a later test's records do not land in
                // an old list.
                logger.removeHandler(this);
            }
        };
        logger.addHandler(handler);
        return handler;
    }

    private static long count(List<Object> statuses, String status) {
        // A status counts only when it appears with a space on each side in the parameter's text.
        return statuses.stream().filter(s -> s.toString().contains(" " + status + " ")).count();
    }

    private static void exec(String sql, Object... params) {
        NCMTestDatabase.exec(sql, params);
    }

    private static void device(Long id, String model, String runningConfig) {
        // The name "r" + id is what the grid shows, for example "r8102".
        exec("INSERT INTO \"NCMResource\" (\"RESOURCEID\", \"RESOURCENAME\", \"ADDRESS\", \"MODEL\") VALUES (?, ?, ?, ?)", id, "r" + id, "ip" + id, model);
        // Every device joins group 8201, including those that tests add later. deviceCountOfGroup
        // therefore grows as tests run.
        exec("INSERT INTO \"NCMDeviceGroupMember\" VALUES (?, ?)", 8201L, id);
        exec("INSERT INTO \"NCMDeviceConfiguration\" (\"RESOURCEID\", \"CONFIG_TYPE\", \"CONTENT\") VALUES (?, ?, ?)", id, "RUNNING", runningConfig);
    }

    private static void rule(Long id, String type, String name, String pattern) {
        exec("INSERT INTO \"NCMComplianceRule\" (\"COMPRULE_ID\", \"COMPRULE_NAME\", \"CRITERIA_TYPE\") VALUES (?, ?, ?)", id, name, type);
        criteria(id, "criteria", pattern);
    }

    /**
     * The pattern is placed unescaped inside a JSON string, so it must not contain a double quote
     * or a backslash. Key "criteria" holds the main criteria and "blockCriteria" holds the block
     * selector.
     */
    private static void criteria(Long ruleId, String key, String pattern) {
        exec("INSERT INTO \"NCMComplianceRuleCriteria\" VALUES (?, ?, ?)", ruleId, key,
                "{\"criteriaList\":[{\"id\":\"1\",\"condition\":\"SHOULD_CONTAIN\",\"pattern\":\"" + pattern + "\",\"count\":1,\"operator\":\"na\"}]}");
    }

    private static void policy(Long id, String name, Long creator, boolean isDisabled) {
        // Every policy here checks the RUNNING configuration with ANY_FAILURE.
        exec("INSERT INTO \"NCMCompliancePolicy\" (\"COMPPOLICY_ID\", \"COMPPOLICY_NAME\", \"CONFIG_TYPE\", \"COMPLIANCE_CRITERIA\", \"LOGIN_ID\", \"IS_DISABLED\") "
                + "VALUES (?, ?, ?, ?, ?, ?)", id, name, "RUNNING", "ANY_FAILURE", creator, isDisabled);
    }

    private static void devices(Long policyId, NCMAdvancedResourceFilter filter) throws Exception {
        // The filter is stored under admin, and its id links it to the policy. clearComplianceData
        // is called once the mapping is in place.
        exec("INSERT INTO \"NCMCompPolicyUserFilterMap\" VALUES (?, ?)", policyId, NCMInventoryColumnMgr.getInstance().addDeviceFilter(admin, filter));
        NCMResourceFilter.getInstance().clearComplianceData(policyId);
    }

    private static String result(Long policyId, Long resourceId, Long ruleId) {
        // Gives null when no row exists, which the skip tests assert.
        return (String) NCMTestDatabase.value("SELECT \"RESULT\" FROM \"NCMCompliancePolicyResult\" WHERE \"POLICY_ID\" = ? AND \"RESOURCEID\" = ? AND \"RULE_ID\" = ?",
                policyId, resourceId, ruleId);
    }

    private static int checkedDevices(Long policyId) {
        // Counts the devices that have a status row for the policy. awaitCheck treats reaching the
        // expected count as one sign that a run has finished.
        return ((Number) NCMTestDatabase.value("SELECT COUNT(*) FROM \"NCMResourcePolicyMap\" WHERE \"COMPPOLICY_ID\" = ?", policyId)).intValue();
    }

    /** Waits until the builder's asynchronous run has stored the statuses of the policy's devices. */
    private static void awaitCheck(Long policyId, int deviceCount) throws InterruptedException {
        // Polls up to 150 times at 200 ms, about 30 s. It stops only when enough rows exist and
        // the policy is no longer in progress. The final assert fails if the time runs out.
        for (int i = 0; i < 150 && (checkedDevices(policyId) < deviceCount || NCMComplianceChecker.isComplianceCheckInProgress(policyId)); i++) {
            Thread.sleep(200);
        }
        assertEquals(deviceCount, checkedDevices(policyId));
    }

    private static void awaitInProgress(Long policyId, boolean inProgress) throws InterruptedException {
        // Up to 300 polls at 50 ms, about 15 s, until the in-progress flag equals the wanted
        // value.
        for (int i = 0; i < 300 && NCMComplianceChecker.isComplianceCheckInProgress(policyId) != inProgress; i++) {
            Thread.sleep(50);
        }
        assertEquals(inProgress, NCMComplianceChecker.isComplianceCheckInProgress(policyId));
    }

    private static ArrayList<NCMCompliancePolicy> load(Long policyId) throws Exception {
        return NCMCompliancePolicyDao.getInstance().get(new Long[]{policyId});
    }

    private static boolean runCheck(Long policyId, List<Long> resourceIds, boolean checkCreatorAccess) throws Exception {
        return NCMComplianceChecker.build().runCheck(load(policyId), new ArrayList<>(resourceIds), new ArrayList<>(), admin, false, false,
                new NCMComplianceAuditParams(), checkCreatorAccess);
    }

    /** A request of the user with the given parameters (name, value, name, value...). */
    private static ApiRequestParams request(Long userId, String... parameters) {
        List<String> list = Arrays.asList(parameters);
        // Only getParameter returns a value: for a name at an even index it returns the next
        // element. For example, in request(OPERATOR, "COMPPOLICY_ID", "8503"), asking for
        // "COMPPOLICY_ID" (index 0) gives "8503", asking for "8503" (index 1) gives null, and an
        // absent name gives -1 % 2 == -1, also null. Every other method returns null, so only
        // methods with object results may be called.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> "getParameter".equals(method.getName()) && list.indexOf(args[0]) % 2 == 0 ? list.get(list.indexOf(args[0]) + 1) : null);
        // The user name stays "policy-operator" even when the id is OUTSIDER.
        return new ApiRequestParams(request, null, userId, "policy-operator");
    }

    @Test
    public void builderRunStoresResultsAndStatusesThatTheGridAndDashboardShow() throws Exception {
        // Rows left by earlier runs are cleared so the counts and statuses below come from this
        // run only.
        exec("DELETE FROM \"NCMCompliancePolicyResult\" WHERE \"POLICY_ID\" = ?", 8501L);
        exec("DELETE FROM \"NCMResourcePolicyMap\" WHERE \"COMPPOLICY_ID\" = ?", 8501L);
        // The overall status of 8102 comes from this run alone.
        exec("DELETE FROM \"NCMResourcePolicyMap\" WHERE \"RESOURCEID\" = ?", 8102L);
        exec("DELETE FROM \"NCMResourceCompStatus\"");
        // run returns before the check ends, so the test waits for both devices.
        NCMComplianceChecker.build().setPolicyId(8501L).setLoginId(admin).run();
        awaitCheck(8501L, 2);
        assertEquals("COMPLIANT", result(8501L, 8101L, 8302L));
        assertEquals("COMPLIANT", result(8501L, 8102L, 8301L));
        assertEquals("VIOLATION", result(8501L, 8102L, 8302L));
        // For 8102, one rule met (8301) gives SUCCESS_COUNT 1, and the broken rule 8302 is
        // critical, giving CRITICAL_COUNT 1.
        assertEquals("VIOLATION 1 1", NCMTestDatabase.value("SELECT \"COMPLIANCE_STATUS\" || ' ' || \"SUCCESS_COUNT\" || ' ' || \"CRITICAL_COUNT\" "
                + "FROM \"NCMResourcePolicyMap\" WHERE \"COMPPOLICY_ID\" = ? AND \"RESOURCEID\" = ?", 8501L, 8102L));
        assertEquals("VIOLATION", NCMTestDatabase.value("SELECT \"COMPLIANCE_STATUS\" FROM \"NCMResourceCompStatus\" WHERE \"RESOURCEID\" = ?", 8102L));

        NCMCompliancePolicyUtil util = NCMCompliancePolicyUtil.getInstance();
        // The policy's devices are limited to those the operator sees through group 8201.
        ArrayList<Long> operatorDevices = NCMResourceFilter.getInstance().getAssociatedResourcesForPolicy(8501L,
                NCMResourceFilter.getInstance().getResourcesForLoginId(OPERATOR));
        // Maps each rule id of policy 8501 to one result; 8302 is VIOLATION because 8102 broke it.
        HashMap<Long, NCMComplianceResult> ruleResults = NCMComplianceResultDao.getInstance().getMetaResult(new Long[]{8501L}, OPERATOR, null, null, null).get(8501L);
        assertEquals(NCMComplianceResult.VIOLATION, ruleResults.get(8302L));
        HashMap<String, Object> rows = util.getPolicyResultData(8501L, OPERATOR, operatorDevices, ruleResults, null, new String[]{"All"}, false, null, false, null);
        // Rows are keyed by the resource id as a string.
        HashMap<String, Object> row = (HashMap<String, Object>) rows.get("8102");
        assertEquals("r8102", row.get("Device Name"));
        assertEquals("VIOLATION", ((JSONObject) row.get("Password encryption")).getString("compResult"));
        assertEquals("COMPLIANT", ((JSONObject) row.get("Hostname set")).getString("compResult"));
        for (HashMap<String, Object> gridRow : NCMCompliancePolicyUtil.getPolicyResultAsList(8501L, rows)) {
            // 8102 meets one of two rules, giving 50; 8101 meets both, giving 100.
            assertEquals("8102".equals(gridRow.get("id")) ? 50 : 100, gridRow.get("compliantPercent"));
        }
        HashMap<String, Object> colModel = NCMCompliancePolicyUtil.getColModel(8501L, OPERATOR, null, new String[]{"All"}, false);
        // Fixed columns come first, then one column per rule name.
        assertEquals(Arrays.asList("id", "Device Name", "Total Rule Result", "IpAddress", "Hostname set", "Password encryption"), colModel.get("colNamesList"));
        // The group header takes the name of rule group 8401.
        assertEquals("<div>Basics</div>", ((List<HashMap<String, String>>) colModel.get("groupsList")).get(0).get("titleText"));
        assertEquals(true, ((List<HashMap<String, Object>>) colModel.get("colModelList")).get(1).get("frozen"));
        HashMap<String, Object> remediationModel = NCMCompliancePolicyUtil.getColModelForRemediation(8501L, null, OPERATOR);
        assertEquals(Arrays.asList("id", "Device Name", "Password encryption"), remediationModel.get("colNamesList"));

        // The cells hold the policy id and name, then counts. The same call for OUTSIDER below
        // gives zeros.
        assertEquals(Arrays.asList("8501", "Policy", "1", "0", "0", "3"), dashboardCells(OPERATOR));
        // Five policies at most, each once, though a policy has a row per device: 8501 has two, before four more.
        for (long id = 8511L; id <= 8514L; id++) {
            policy(id, "Plan " + id, admin, false);
            exec("INSERT INTO \"NCMResourcePolicyMap\" (\"RESOURCEID\", \"COMPPOLICY_ID\", \"COMPLIANCE_STATUS\") VALUES (?, ?, ?)", 8101L, id, "COMPLIANT");
        }
        // Distinct ids make 8501 count once despite its two device rows. With 8511–8514 there are
        // at least five policies, and other tests may add more, hence the cap at 5.
        Number checkedPolicies = (Number) NCMTestDatabase.value("SELECT COUNT(DISTINCT \"COMPPOLICY_ID\") FROM \"NCMResourcePolicyMap\"");
        assertEquals(Math.min(5, checkedPolicies.intValue()), util.getDashboardPolicyViolationDetails(OPERATOR).size());
        // The counts are of the devices the user may see.
        assertEquals(Arrays.asList("8501", "Policy", "0", "0", "0", "0"), dashboardCells(OUTSIDER));
    }

    private static Object dashboardCells(Long userId) {
        for (Object row : NCMCompliancePolicyUtil.getInstance().getDashboardPolicyViolationDetails(userId)) {
            // Ids are compared as Long, so row ids must be Long for the row to be found.
            if (Long.valueOf(8501L).equals(((HashMap<?, ?>) row).get("id"))) {
                return ((HashMap<?, ?>) row).get("cell");
            }
        }
        return null;
    }

    @Test
    public void remediationSendsTheConfigletOfABrokenRuleOnlyForAUserWhoMayWrite() throws Exception {
        // The two configlet lines are the commands expected, in this order, at the end of the
        // test.
        exec("INSERT INTO \"NCMConfiglet\" (\"CONFIGLETID\", \"CONTENT\") VALUES (?, ?)", 8701L, "service password-encryption\nend");
        rule(8307L, "SIMPLE", "Encryption remediated", "service password-encryption");
        exec("INSERT INTO \"NCMComplianceRuleViolationInfo\" (\"RULE_ID\", \"SEVERITY\", \"REMEDIATION_CONFIGLET_ID\") VALUES (?, ?, ?)", 8307L, "MAJOR", 8701L);
        policy(8508L, "Remediated", admin, false);
        exec("INSERT INTO \"NCMCompPolicyRuleMap\" VALUES (?, ?)", 8508L, 8307L);
        // 8102 has no encryption, so rule 8307 is violated there and its configlet becomes due.
        devices(8508L, new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, new Long[]{8102L}));
        File device = devices.newFolder("8102");
        // Command outputs come from files named after the command in the device's folder. Empty
        // files give both configlet commands an output.
        Files.writeString(new File(device, "service password-encryption").toPath(), "");
        Files.writeString(new File(device, "end").toPath(), "");
        List<Object> sent = new CopyOnWriteArrayList<>();
        // The caught parameters are the commands sent to the device.
        Handler deviceLog = watch(DeviceSession.class, sent);
        System.setProperty("ncm.devices.dir", devices.getRoot().getPath());
        // Joins the two flags: "FALSE TRUE" means not executed and still pending.
        String remediationQuery = "SELECT \"IS_REMEDIATION_EXECUTED\" || ' ' || \"IS_REMEDIATION_PENDING\" FROM \"NCMCompliancePolicyResult\" WHERE \"POLICY_ID\" = ?";
        try {
            // The operator does not hold ncmDevMgmtWrite.
            NCMComplianceChecker.build().setPolicyId(8508L).setLoginId(OPERATOR).remediate().run();
            awaitCheck(8508L, 1);
            // The result is stored with remediation pending, and no command reaches the device.
            assertEquals("FALSE TRUE", NCMTestDatabase.value(remediationQuery, 8508L));
            assertEquals(Arrays.asList(), sent);

            // Without deleting the old status row, awaitCheck would return at once on the first
            // run's row.
            exec("DELETE FROM \"NCMResourcePolicyMap\" WHERE \"COMPPOLICY_ID\" = ?", 8508L);
            NCMComplianceChecker.build().setPolicyId(8508L).setLoginId(admin).remediate().run();
            awaitCheck(8508L, 1);
            assertEquals("TRUE FALSE", NCMTestDatabase.value(remediationQuery, 8508L));
            // Both configlet lines are sent, in configlet order.
            assertEquals(Arrays.asList("service password-encryption", "end"), sent);
        } finally {
            deviceLog.close();
            System.clearProperty("ncm.devices.dir");
        }
    }

    @Test
    public void runCheckAnswersWhetherThePolicyHoldsOnTheGivenDevices() throws Exception {
        // With an empty list the policy's own devices are checked, and 8102 breaks 8302, so the
        // answer is false. 8101 alone meets both rules, so the answer is true.
        assertFalse(runCheck(8501L, Arrays.asList(), false));
        assertTrue(runCheck(8501L, Arrays.asList(8101L), false));
        assertEquals("VIOLATION", result(8501L, 8102L, 8302L));
    }

    @Test
    public void stopEndsARunningCheck() throws Exception {
        // Ids 8110–8117. Each device is checked separately, so the stop has devices left to catch.
        Long[] deviceIds = new Long[8];
        for (int i = 0; i < deviceIds.length; i++) {
            deviceIds[i] = 8110L + i;
            device(deviceIds[i], "m1", CONFIG_OK);
        }
        policy(8502L, "Long", admin, false);
        exec("INSERT INTO \"NCMCompPolicyRuleMap\" VALUES (?, ?)", 8502L, 8301L);
        devices(8502L, new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, deviceIds));
        List<Object> operations = new CopyOnWriteArrayList<>();
        // The caught parameters are the device operation statuses.
        Handler operationLog = watch(DeviceMgmtUtils.class, operations);
        try {
            NCMComplianceChecker.build().setPolicyId(8502L).setLoginId(admin).run();
            // The stop is sent only after the run is in progress and at least one device operation
            // has been logged.
            awaitInProgress(8502L, true);
            for (int i = 0; i < 300 && operations.isEmpty(); i++) {
                Thread.sleep(50);
            }
            NCMComplianceChecker.stopComplianceCheck(8502L);
            awaitInProgress(8502L, false);
            // The stopped run stores no device status.
            assertEquals(0, checkedDevices(8502L));
            // The live status of the last device, 8117, for rule 8301 reads COMPLETE once stopped.
            assertEquals(NCMComplianceRunningStatus.COMPLETE, NCMComplianceCheckLiveStatusUtil.getInstance().getStatus(8502L, 8301L, 8117L));
            // Each device the stop caught in progress has its operation set back to complete.
            for (int i = 0; i < 60 && count(operations, "SUCCESS") < count(operations, "INPROGRESS"); i++) {
                Thread.sleep(50);
            }
            assertTrue(count(operations, "INPROGRESS") > 0);
            // The caught list is the failure message, so a mismatch shows every status.
            assertEquals(operations.toString(), count(operations, "INPROGRESS"), count(operations, "SUCCESS"));
        } finally {
            operationLog.close();
        }
    }

    @Test
    public void runAdhocChecksEachBasicRuleTypeOnTheGivenConfiguration() throws Exception {
        // Blocks run from "interface" to "!". The "Gi" block criterion selects blocks, and
        // "shutdown" must appear in them.
        exec("INSERT INTO \"NCMComplianceRule\" (\"COMPRULE_ID\", \"COMPRULE_NAME\", \"CRITERIA_TYPE\") VALUES (?, ?, ?)", 8303L, "Interfaces shut", "ADVANCEDBLOCKCRITERIA");
        exec("INSERT INTO \"NCMComplianceRuleBlockDetails\" VALUES (?, ?, ?, ?)", 8303L, "interface", "!", false);
        criteria(8303L, "blockCriteria", "Gi");
        criteria(8303L, "criteria", "shutdown");
        NCMComplianceChecker checker = NCMComplianceChecker.build();
        for (NCMComplianceRule rule : NCMComplianceRuleDao.getInstance().get(new Long[]{8301L, 8302L, 8303L})) {
            // CONFIG_OK meets all three rules.
            NCMComplianceCheckResult met = checker.runAdhoc(8101L, rule, CONFIG_OK, new NCMComplianceAuditParams(), admin);
            assertEquals(rule.getRuleName(), NCMComplianceResult.COMPLIANT, met.getRuleResult().getFinalResult());
            NCMBasicRuleResult broken = (NCMBasicRuleResult) checker.runAdhoc(8101L, rule, CONFIG_BAD, new NCMComplianceAuditParams(), admin).getRuleResult();
            assertEquals(rule.getRuleName(), NCMComplianceResult.VIOLATION, broken.getFinalResult());
            // The expected failed pattern is picked by rule id: 8301 gives hostname, 8302 gives
            // encryption, 8303 gives shutdown. The order in which the rules are loaded therefore
            // does not matter.
            assertEquals(Arrays.asList("hostname", "service password-encryption", "shutdown").get((int) (rule.getRuleId() - 8301L)),
                    broken.getFailedCriteria().get(0).getPattern());
        }
        // Without a configuration text the device's latest running configuration is checked.
        NCMComplianceRule encryption = NCMComplianceRuleDao.getInstance().get(new Long[]{8302L}).get(0);
        // The overload without a text reads 8102's stored "hostname r2", which lacks encryption.
        assertEquals(NCMComplianceResult.VIOLATION, checker.runAdhoc(8102L, encryption, new NCMComplianceAuditParams(), admin).getRuleResult().getFinalResult());
    }

    @Test
    public void runAdhocChecksEachConditionOnTheGivenConfiguration() throws Exception {
        String config = "hostname r1\nip ssh version 2\nline vty 0 4";
        // Each row holds a condition, then a pattern the config meets, then one it breaks. For
        // example, for SHOULD_CONTAIN_ALL_LINES both "line vty 0 4" and "hostname r1" are present,
        // but "telnet" is not. For EQUALS the whole config matches, but the single line "hostname
        // r1" does not.
        String[][] conditionMetBroken = {{"SHOULD_CONTAIN", "ip ssh", "telnet"}, {"SHOULD_NOT_CONTAIN", "telnet", "ip ssh"},
                {"SHOULD_CONTAIN_ALL_LINES", "line vty 0 4\nhostname r1", "hostname r1\ntelnet"},
                {"SHOULD_NOT_CONTAIN_ANY", "telnet\nhostname r2", "telnet\nhostname r1"},
                {"SHOULD_CONTAIN_EXACT_SET", "hostname r1\nip ssh version 2", "hostname r1\nline vty 0 4"},
                {"SHOULD_NOT_CONTAIN_EXACT_SET", "hostname r1\nline vty 0 4", "hostname r1\nip ssh version 2"},
                {"SHOULD_MATCH", "^hostname \\w+$", "^hostname$"}, {"SHOULD_NOT_MATCH", "^hostname$", "^hostname \\w+$"},
                {"EQUALS", config, "hostname r1"}, {"NOT_EQUALS", "hostname r1", config}};
        for (String[] condition : conditionMetBroken) {
            for (int i = 1; i <= 2; i++) {
                // An unsaved rule with id 8399, built fresh for each pattern.
                NCMComplianceAdvancedRule rule = new NCMComplianceAdvancedRule(8399L);
                rule.setCriteria(NCMRuleCriteria.fromJson(new JSONObject().put("criteriaList",
                        new JSONArray().put(new JSONObject().put("id", "1").put("condition", condition[0]).put("pattern", condition[i])))));
                // A configlet is set so that a pending remediation can be seen on violation.
                rule.setRemediationConfiglet(1L);
                NCMComplianceRuleResult result = NCMComplianceChecker.build().runAdhoc(8101L, rule, config, new NCMComplianceAuditParams(), admin).getRuleResult();
                assertEquals(condition[0], i == 1 ? NCMComplianceResult.COMPLIANT : NCMComplianceResult.VIOLATION, result.getFinalResult());
                // The configlet of a violated rule waits: an ad hoc check does not remediate.
                assertEquals(i == 2, result.isRemediationPending());
            }
        }
    }

    @Test
    public void savedAssociationRunsTheCheckForItsDevicesAndLoadsBack() throws Exception {
        policy(8503L, "Associated", admin, false);
        exec("INSERT INTO \"NCMCompPolicyRuleMap\" VALUES (?, ?)", 8503L, 8302L);
        NCMCompliancePolicyUtil util = NCMCompliancePolicyUtil.getInstance();
        // 8101 and group 8201 are assigned, 8102 is set for auto remediation, and
        // RUN_COMP_CHECK_STATUS starts a check.
        HashMap<String, Object> saved = util.policyDeviceAssociation(request(OPERATOR, "ASSIGNED_DEVICE_IDS", "8101", "ASSIGNED_DG_IDS", "8201",
                "AUTO_REM_ASSIGNED_DEVICE_IDS", "8102", "RUN_COMP_CHECK_STATUS", "true"), 8503L, "Associated");
        assertEquals(true, saved.get("isSuccess"));
        // Group 8201 covers more than 8101 and grows as other tests add devices, so the expected
        // count is read from the group.
        awaitCheck(8503L, deviceCountOfGroup());
        assertEquals("VIOLATION", result(8503L, 8102L, 8302L));
        assertEquals(Arrays.asList(8102L), util.getAutoRemDevices(8503L, OPERATOR));

        HashMap<String, Object> details = util.getAssociationDetails(request(OPERATOR, "COMPPOLICY_ID", "8503"));
        HashMap<String, Object> resources = (HashMap<String, Object>) details.get("resourceAssociationDetails");
        assertEquals(Arrays.asList(8101L), ((HashMap<String, Object>) resources.get("deviceAssociationDetails")).get("selectedDeviceIds"));
        assertEquals(Arrays.asList(8201L), ((HashMap<String, Object>) resources.get("deviceGroupAssociationDetails")).get("selectedDeviceGroupIds"));
        HashMap<String, Object> autoRem = (HashMap<String, Object>) details.get("autoRemResourceAssociationDetails");
        assertEquals(Arrays.asList(8102L), ((HashMap<String, Object>) autoRem.get("deviceAssociationDetails")).get("selectedDeviceIds"));
        assertEquals(Arrays.asList(8302L), ((HashMap<String, Object>) details.get("ruleGroupRuleAssociationDetails")).get("selectedRuleIds"));

        HashMap<NCMResourceFilterType, Long> filters = NCMCompliancePolicyDao.getInstance().getPolicyFilterTypeFilterIdMap(8503L);
        assertTrue(util.isPolicyAssociated(filters, OPERATOR, "8101", null, true, false));
        assertTrue(util.isPolicyAssociated(filters, OPERATOR, null, "8201", false, true));
        assertEquals(Arrays.asList(8503L), NCMCompliancePolicyUtil.getAssociatedPolicyIdsForDg(8201L));
        // 8101 is in 8501 through the fixture and in 8503 through this save. Other policies may
        // also hold it, hence containsAll.
        assertTrue(NCMCompliancePolicyUtil.getResourceAssociatedPolicies(new ArrayList<>(Arrays.asList(8101L))).containsAll(Arrays.asList(8501L, 8503L)));

        // Saved again with the device group only: the device filter is no longer the policy's.
        util.policyDeviceAssociation(request(OPERATOR, "ASSIGNED_DG_IDS", "8201"), 8503L, "Associated");
        assertEquals(Arrays.asList(NCMResourceFilterType.DEVICE_GROUP),
                new ArrayList<>(NCMCompliancePolicyDao.getInstance().getPolicyFilterTypeFilterIdMap(8503L).keySet()));
    }

    @Test
    public void userOfATagSeesOnlyThePoliciesOfTheTag() throws Exception {
        exec("INSERT INTO \"NCMTag\" (\"TAGID\") VALUES (?)", 8601L);
        // Tag 8601 links OUTSIDER to policy 8501 only.
        exec("INSERT INTO \"NCMUserTagMap\" VALUES (?, ?)", OUTSIDER, 8601L);
        exec("INSERT INTO \"NCMTagCompliancePolicy\" VALUES (?, ?)", 8601L, 8501L);
        NCMCompliancePolicyUtil util = NCMCompliancePolicyUtil.getInstance();
        assertEquals(Arrays.asList(8501L), util.filterPolicyIdsForTagUser(new ArrayList<>(Arrays.asList(8501L, 8502L)), OUTSIDER));
        // OPERATOR has no tag, and the list comes back unchanged.
        assertEquals(Arrays.asList(8501L, 8502L), util.filterPolicyIdsForTagUser(new ArrayList<>(Arrays.asList(8501L, 8502L)), OPERATOR));
        // 8502 is not in OUTSIDER's tag, so only the restriction message key comes back.
        assertEquals("ncm.AuthorizationRestriction", util.getAssociationDetails(request(OUTSIDER, "COMPPOLICY_ID", "8502")).get("statusMsg"));
        assertEquals(false, util.isStandardItemsEdited(load(8501L).get(0)));
    }

    private static int deviceCountOfGroup() {
        return ((Number) NCMTestDatabase.value("SELECT COUNT(*) FROM \"NCMDeviceGroupMember\" WHERE \"DG_ID\" = ?", 8201L)).intValue();
    }

    @Test
    public void builderSkipsDisabledPoliciesAndRulesNotApplicablePairsAndFilteredPlatforms() throws Exception {
        // A disabled policy is skipped, so no device gets a status.
        policy(8504L, "Disabled", admin, true);
        policy(8505L, "Branches", admin, false);
        // A disabled rule stores no result row.
        exec("INSERT INTO \"NCMComplianceRule\" (\"COMPRULE_ID\", \"COMPRULE_NAME\", \"CRITERIA_TYPE\", \"IS_DISABLED\") VALUES (?, ?, ?, ?)", 8304L, "Off", "ADVANCED", true);
        // Manual review rule 8306 applies only where the model is m1: 8101 (m1) gets ATTENTION and
        // 8102 (m2) gets NOT_REQUIRED.
        exec("INSERT INTO \"NCMComplianceRule\" (\"COMPRULE_ID\", \"COMPRULE_NAME\", \"CRITERIA_TYPE\", \"MANUAL_REVIEW_REQUIRED\") VALUES (?, ?, ?, ?)", 8306L, "Review m1", "FLOW", true);
        JSONArray modelIsM1 = new JSONArray("[{\"column_id\":\"model\",\"condition\":\"EQUAL\",\"comparator\":\"na\",\"value\":\"m1\"}]");
        exec("INSERT INTO \"NCMCompRulePlatformMap\" VALUES (?, ?)", 8306L, NCMInventoryColumnMgr.getInstance().addDeviceFilter(admin,
                new NCMAdvancedResourceFilter(NCMResourceFilterType.CRITERIA, modelIsM1, "1")));
        exec("INSERT INTO \"NCMCompPolicyRuleMap\" VALUES (?, ?), (?, ?), (?, ?), (?, ?)", 8504L, 8301L, 8505L, 8301L, 8505L, 8304L, 8505L, 8306L);
        devices(8504L, new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, new Long[]{8101L}));
        devices(8505L, new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, new Long[]{8101L, 8102L}));
        // A NOT_APPLICABLE result set beforehand for 8102 and 8301 is still there after the run.
        exec("INSERT INTO \"NCMCompliancePolicyResult\" (\"POLICY_ID\", \"RESOURCEID\", \"RULE_ID\", \"RESULT\") VALUES (?, ?, ?, ?)", 8505L, 8102L, 8301L, "NOT_APPLICABLE");

        NCMComplianceChecker.build().setPolicyIds(new ArrayList<>(Arrays.asList(8504L, 8505L))).setLoginId(admin).run();
        // Only 8505 is awaited, since 8504 is expected to store nothing.
        awaitCheck(8505L, 2);
        assertEquals(0, checkedDevices(8504L));
        assertEquals("COMPLIANT", result(8505L, 8101L, 8301L));
        assertNull(result(8505L, 8101L, 8304L));
        assertEquals("NOT_APPLICABLE", result(8505L, 8102L, 8301L));
        assertEquals("NOT_REQUIRED", result(8505L, 8102L, 8306L));
        assertEquals("ATTENTION", result(8505L, 8101L, 8306L));
    }

    @Test
    public void runCheckSkipsPoliciesWithoutDevicesAndDevicesTheCreatorCannotSee() throws Exception {
        policy(8506L, "No devices", admin, false);
        // Created by OUTSIDER, who sees no devices.
        policy(8507L, "Outsider's", OUTSIDER, false);
        exec("INSERT INTO \"NCMCompPolicyRuleMap\" VALUES (?, ?), (?, ?)", 8506L, 8301L, 8507L, 8301L);
        devices(8507L, new NCMAdvancedResourceFilter(NCMResourceFilterType.DEVICE, new Long[]{8101L}));
        assertTrue(runCheck(8506L, Arrays.asList(), false));
        assertEquals(0, checkedDevices(8506L));
        // With the creator check, 8101 is out of OUTSIDER's sight and is not checked, though the
        // answer is still true.
        assertTrue(runCheck(8507L, Arrays.asList(), true));
        assertNull(result(8507L, 8101L, 8301L));
        // Without the creator check, 8101 is checked and its result is stored.
        runCheck(8507L, Arrays.asList(), false);
        assertEquals("COMPLIANT", result(8507L, 8101L, 8301L));

        // The notice of a policy without devices names none, not the devices of the policy before it.
        List<Object> notices = new CopyOnWriteArrayList<>();
        Handler noticeLog = watch(NCMPushNotificationUtil.class, notices);
        try {
            ArrayList<NCMCompliancePolicy> policies = load(8507L);
            // 8507, which has device 8101, comes first, so 8506's notice follows a policy that had
            // devices.
            policies.addAll(load(8506L));
            NCMComplianceChecker.build().runCheck(policies, new ArrayList<>(), new ArrayList<>(), admin, false, true, new NCMComplianceAuditParams(), false);
            // Waits up to 3 s for 8506's notice.
            for (int i = 0; i < 60 && !notices.toString().contains("policyId=8506"); i++) {
                Thread.sleep(50);
            }
            for (Object notice : notices) {
                if (Long.valueOf(8506L).equals(((HashMap<?, ?>) notice).get("policyId"))) {
                    assertEquals(Arrays.asList(), ((HashMap<?, ?>) notice).get("resourceIds"));
                }
            }
            // Without this, the loop above would pass when no 8506 notice arrived at all.
            assertTrue(notices.toString(), notices.toString().contains("policyId=8506"));
        } finally {
            noticeLog.close();
        }
    }
}
