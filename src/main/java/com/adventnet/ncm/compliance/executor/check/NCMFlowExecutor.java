/*
 * execute keeps the rule, the remediation flag and a fresh result in fields, runs the root item,
 * then hands that item's link to walk. walk and run call each other, because a LOOP item starts a
 * nested walk for each block, and that walk stops when it comes back to the LOOP. Fields hold the
 * state shared across the whole run. blocks and partialConfig pass data from BLOCK and LOOP items
 * to later scopes, isEnded stops every active walk at once, and endResult holds the result an
 * ending item chose. execute renews only result, so isEnded, endResult, blocks and partialConfig
 * keep whatever an earlier execute on the same instance left.
 */
package com.adventnet.ncm.compliance.executor.check;

import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.exception.NCMComplianceBlockFinderException;
import com.adventnet.ncm.compliance.exception.NCMComplianceDeviceDataException;
import com.adventnet.ncm.compliance.exception.NCMFlowItemException;
import com.adventnet.ncm.compliance.executor.command.NCMCommandExecutor;
import com.adventnet.ncm.compliance.model.NCMComplianceAuditParams;
import com.adventnet.ncm.compliance.model.NCMComplianceVariable;
import com.adventnet.ncm.compliance.model.NCMFlowItem;
import com.adventnet.ncm.compliance.model.NCMFlowItemOperation;
import com.adventnet.ncm.compliance.model.NCMFlowItemScope;
import com.adventnet.ncm.compliance.model.NCMRuleViolationDetails;
import com.adventnet.ncm.compliance.model.results.NCMComplianceFlowResult;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceFlowRule;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a flow rule on one device. From the START item, each item reads the data of its scope and does
 * its operation, then the run goes on to the item's trueLink (falseLink when a CONDITION does not hold)
 * until an item ends it or a link is missing.
 * Scopes: RUNNING / STARTUP the configuration given to setConfigContent, else the device's latest
 * stored one; COMMAND_OUTPUT the device's answer to the command named by the item's operation name;
 * DEVICE_PROPS the inventory field selectedField; VARIABLES the value of the rule variable
 * selectedVariable; BLOCK_OUTPUT the blocks cut by the last BLOCK item; PARTIAL_CONFIG the block of
 * the current LOOP round.
 * Operations: CONDITION tests its criteria; BLOCK cuts blocks as the block rules do; LOOP runs the
 * items from its trueLink once for each block (a round ends at a missing link, an END item or back at
 * the LOOP item), then goes on to its falseLink; PROCESS sets the variable named by the operation name
 * to the scope's data; VIOLATION_CONTINUE records a violation; COMPLIANT, VIOLATION and NOT_REQUIRED
 * end the run with that result; COMPLETE ends the run. A run that ends otherwise is a VIOLATION when a
 * violation was recorded, else COMPLIANT. A recorded violation is remediated, when asked, by sending
 * the lines of its remediation procedure to the device; otherwise its remediation is left pending.
 */
public class NCMFlowExecutor {
    private static final Logger LOGGER = Logger.getLogger(NCMFlowExecutor.class.getName());

    private final Long resourceId;
    private final NCMCommandExecutor commandExecutor;
    private final NCMComplianceAuditParams auditParams;
    private final Long loginId;
    /**
     * Starts empty, so both configuration scopes read the device's stored configuration until
     * setConfigContent supplies text.
     */
    private String configContent = "";

    /**
     * Set by execute; items, variables and the rule id written to the remediation log all come
     * from it.
     */
    private NCMComplianceFlowRule rule;
    private boolean isRemediate;
    private NCMComplianceFlowResult result;
    /**
     * Stays null until an ending item runs; COMPLETE also leaves it null, so execute then derives
     * the result from the recorded violations.
     */
    private NCMComplianceResult endResult;
    /**
     * Set only by end and checked by every walk, including the nested walks of LOOP rounds, so an
     * ending item stops the run at any depth.
     */
    private boolean isEnded;
    /**
     * Replaced by each BLOCK item and never empty after one, since BLOCK throws when it finds
     * none; LOOP and the BLOCK_OUTPUT scope read it.
     */
    private ArrayList<String> blocks = new ArrayList<>();
    /**
     * Holds the block of the current LOOP round; it is null before the first round and still holds
     * the last block after a loop is done.
     */
    private String partialConfig;

    public NCMFlowExecutor(Long resourceId, NCMCommandExecutor commandExecutor, NCMComplianceAuditParams auditParams, Long loginId) {
        this.resourceId = resourceId;
        this.commandExecutor = commandExecutor;
        this.auditParams = auditParams;
        this.loginId = loginId;
    }

    /** A non-empty text is used for both the RUNNING and the STARTUP scope. */
    public void setConfigContent(String configContent) {
        this.configContent = configContent;
    }

    /**
     * The root item runs before any walk, then walk goes on from its link with no loop id to stop
     * at. Example: VIOLATION_CONTINUE then COMPLETE gives VIOLATION, but VIOLATION_CONTINUE then
     * COMPLIANT gives COMPLIANT, because an ending item's result stands over recorded violations.
     * An NCMCommandExecutorException from a device command is unchecked and leaves execute before
     * a final result is set.
     */
    public NCMComplianceFlowResult execute(NCMComplianceFlowRule rule, boolean isRemediate)
            throws NCMFlowItemException, NCMComplianceDeviceDataException, NCMComplianceBlockFinderException {
        this.rule = rule;
        this.isRemediate = isRemediate;
        this.result = new NCMComplianceFlowResult(new HashMap<>());
        walk(run(getItem(rule.getRootItemId())), null);
        if (endResult == null) {
            endResult = result.getViolations().isEmpty() ? NCMComplianceResult.COMPLIANT : NCMComplianceResult.VIOLATION;
        }
        result.setFinalResult(endResult);
        return result;
    }

    /** Runs the items from itemId on until a link is missing, the run ends or the LOOP item loopId comes round. */
    private void walk(Long itemId, Long loopId) throws NCMFlowItemException, NCMComplianceDeviceDataException, NCMComplianceBlockFinderException {
        // A null loopId never equals an id, so the top-level walk stops only at a missing link or
        // an end. In a LOOP round, reaching the LOOP's own id ends that round without running the
        // LOOP again.
        while (itemId != null && !itemId.equals(loopId) && !isEnded) {
            itemId = run(getItem(itemId));
        }
    }

    /** Does the item's operation and gives the id of the next item, or null. */
    private Long run(NCMFlowItem item) throws NCMFlowItemException, NCMComplianceDeviceDataException, NCMComplianceBlockFinderException {
        NCMFlowItemOperation operation = item.getOperation();
        // An item read without an operation has a null type here, so the run fails when it reaches
        // that item.
        if (operation.getType() == null) {
            throw invalid("The item " + item.getItemId() + " has no operation");
        }
        switch (operation.getType()) {
            case CONDITION:
                // No criteria count as met. evaluate gets null for failedCriteria, so a failing
                // condition records nothing and only changes which link is followed.
                return operation.getCriteria() == null || operation.getCriteria().evaluate(getScopeData(item), null) ? item.getTrueLink() : item.getFalseLink();
            case BLOCK:
                // Each BLOCK replaces the blocks of the one before, so LOOP and BLOCK_OUTPUT see
                // only the latest BLOCK's blocks.
                blocks = NCMComplianceBasicRuleChecker.getBlocks(getScopeData(item), operation.getStartBlock(), operation.getEndBlock(), operation.isSingleLineBlock());
                // An empty result fails the whole run instead of going down the falseLink.
                if (blocks.isEmpty()) {
                    throw new NCMComplianceBlockFinderException("No block starting with \"" + operation.getStartBlock() + "\" found in the device data");
                }
                return item.getTrueLink();
            case LOOP:
                // The for-each iterates the list the field held when the loop began, so a BLOCK
                // inside a round changes blocks for later items but not this loop's rounds. After
                // an end in one round, each remaining round returns at once from walk, and the
                // caller's walk drops the falseLink because it also sees isEnded. Example: three
                // blocks run the round three times, then the falseLink is followed.
                for (String block : blocks) {
                    partialConfig = block;
                    walk(item.getTrueLink(), item.getItemId());
                }
                return item.getFalseLink();
            case PROCESS:
                // Writes into the variable object held by the rule, so the value outlives this
                // run, and later items with a VARIABLES scope read it.
                getVariable(operation.getName()).setValue(getScopeData(item));
                return item.getTrueLink();
            case VIOLATION_CONTINUE:
                // Records the violation and sends or marks its remediation, then carries on
                // instead of ending the run.
                addViolation(operation);
                return item.getTrueLink();
            case VIOLATION:
                addViolation(operation);
                return end(NCMComplianceResult.VIOLATION);
            case COMPLIANT:
                return end(NCMComplianceResult.COMPLIANT);
            case NOT_REQUIRED:
                return end(NCMComplianceResult.NOT_REQUIRED);
            case COMPLETE:
                // end(null) ends the run but leaves the result to be derived from the recorded
                // violations.
                return end(null);
            case END:
                // Ends only the walk it is in: inside a LOOP round the next round still starts,
                // and at top level the run falls through to the derived result.
                return null;
            default:
                // Any other operation type just follows the trueLink.
                return item.getTrueLink();
        }
    }

    /**
     * Always returns null, so callers can return its result as the next link.
     */
    private Long end(NCMComplianceResult endResult) {
        this.endResult = endResult;
        this.isEnded = true;
        return null;
    }

    /**
     * The violation is recorded even without a remediation procedure. Only a non-empty procedure
     * touches the remediation flags, which are set and never cleared here, so one pending
     * remediation marks the whole result.
     */
    private void addViolation(NCMFlowItemOperation operation) {
        NCMRuleViolationDetails violation = new NCMRuleViolationDetails();
        violation.setViolationMessage(operation.getViolationMessage());
        violation.setSeverity(operation.getViolationSeverity());
        violation.setRemediationProcedure(operation.getRemediationProcedure());
        result.addViolation(violation);
        if (NCMCommonUtil.isNullOrEmpty(operation.getRemediationProcedure())) {
            return;
        }
        if (!isRemediate) {
            result.setRemediationPending(true);
        } else {
            LOGGER.log(Level.INFO, "Remediating rule {0} on resource {1} for login {2} ({3})", new Object[]{rule.getRuleId(), resourceId, loginId,
                    auditParams == null ? null : auditParams.getUserName()});
            // Lines go out one by one. If one fails, the unchecked exception leaves the run here:
            // the earlier lines are already applied and remediationExecuted stays unset.
            commandExecutor.executeCommands(operation.getRemediationProcedure());
            result.setRemediationExecuted(true);
        }
    }

    /**
     * Reads device data anew for each item. RUNNING and STARTUP without configContent query the
     * stored configuration every time, and COMMAND_OUTPUT sends its command every time it is
     * reached, once per round inside a LOOP.
     */
    private String getScopeData(NCMFlowItem item) throws NCMFlowItemException, NCMComplianceDeviceDataException {
        NCMFlowItemScope scope = item.getScope();
        if (scope.getType() == null) {
            throw invalid("The item " + item.getItemId() + " has no scope");
        }
        switch (scope.getType()) {
            case RUNNING:
                return getConfig(NCMCommonUtil.isNotNullOrEmpty(configContent) ? configContent : NCMResourceUtil.getInstance().getLatestRunningConfig(resourceId), "running");
            case STARTUP:
                return getConfig(NCMCommonUtil.isNotNullOrEmpty(configContent) ? configContent : NCMResourceUtil.getInstance().getLatestStartupConfig(resourceId), "startup");
            case COMMAND_OUTPUT:
                return commandExecutor.executeCommand(item.getOperation().getName());
            case DEVICE_PROPS:
                return getDeviceProperty(scope.getSelectedField());
            case VARIABLES:
                // The value may be null, for example for a DERIVED variable that no PROCESS item
                // has set yet; it is returned as it is.
                return getVariable(scope.getSelectedVariable()).getValue();
            case BLOCK_OUTPUT:
                return String.join("\n", blocks);
            // Covers PARTIAL_CONFIG and any other scope type.
            default:
                if (partialConfig == null) {
                    throw invalid("The item " + item.getItemId() + " reads a loop's block outside a loop");
                }
                return partialConfig;
        }
    }

    /**
     * configType only names the configuration in the error message.
     */
    private static String getConfig(String config, String configType) throws NCMComplianceDeviceDataException {
        if (NCMCommonUtil.isNullOrEmpty(config)) {
            throw new NCMComplianceDeviceDataException("No " + configType + " configuration of the device is available");
        }
        return config;
    }

    private String getDeviceProperty(String field) throws NCMComplianceDeviceDataException {
        // The first two entries of the column go to getResourceField; a field with no column gives
        // the same error as an empty value.
        String[] column = NCMInventoryColumnMgr.getTableColumn(field);
        String value = column == null ? null : NCMResourceUtil.getInstance().getResourceField(resourceId, column[0], column[1]);
        if (NCMCommonUtil.isNullOrEmpty(value)) {
            throw new NCMComplianceDeviceDataException("The device property " + field + " is not available");
        }
        return value;
    }

    /**
     * Matches by name, not by map key, so when two variables share a name the first in the map's
     * iteration order wins. A variable with a null name makes equals throw NullPointerException.
     */
    private NCMComplianceVariable getVariable(String name) throws NCMFlowItemException {
        if (rule.getRuleVariables() != null) {
            for (NCMComplianceVariable variable : rule.getRuleVariables().values()) {
                if (variable.getName().equals(name)) {
                    return variable;
                }
            }
        }
        throw invalid("The rule has no variable " + name);
    }

    /**
     * Any link to an id that is not in the items map fails the run with INVALID_FLOW_ITEM.
     */
    private NCMFlowItem getItem(Long itemId) throws NCMFlowItemException {
        NCMFlowItem item = rule.getItemsMap().get(itemId);
        if (item == null) {
            throw invalid("The rule has no item " + itemId);
        }
        return item;
    }

    /**
     * The detail travels as the message of the IllegalArgumentException cause, and every flow
     * error here carries the same code, INVALID_FLOW_ITEM.
     */
    private static NCMFlowItemException invalid(String detail) {
        return new NCMFlowItemException(NCMFlowItemException.INVALID_FLOW_ITEM, new IllegalArgumentException(detail));
    }
}
