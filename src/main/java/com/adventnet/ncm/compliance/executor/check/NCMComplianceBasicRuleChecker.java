/*
 * Decides COMPLIANT or VIOLATION for a SIMPLE, ADVANCED or block-criteria rule by running its
 * NCMRuleCriteria over a configuration text, and collects the criteria that failed into the
 * result. For block rules, getBlocks first splits the text into blocks by the rule's start and end
 * markers. The block criteria then pick which of those blocks the validation criteria must hold
 * on. A violated rule with a remediation configlet either has it sent through the flow rules'
 * command executor or is marked as pending.
 */
package com.adventnet.ncm.compliance.executor.check;

import com.adventnet.ncm.compliance.enums.NCMComplianceResult;
import com.adventnet.ncm.compliance.executor.command.NCMCommandExecutorFactory;
import com.adventnet.ncm.compliance.model.NCMRuleCriteria;
import com.adventnet.ncm.compliance.model.results.NCMBasicRuleResult;
import com.adventnet.ncm.compliance.model.results.NCMRuleCriteriaResultDetails;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceAdvancedCustomRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceAdvancedRule;
import com.adventnet.ncm.compliance.model.rule.NCMComplianceBasicRule;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks a SIMPLE, ADVANCED or ADVANCEDBLOCKCRITERIA rule against a device's configuration text.
 */
public class NCMComplianceBasicRuleChecker {

    private static final Logger LOGGER = Logger.getLogger(NCMComplianceBasicRuleChecker.class.getName());

    /**
     * SIMPLE and ADVANCED rules test their criteria on the whole text. ADVANCEDBLOCKCRITERIA rules cut the
     * text into blocks, keep those that meet the block criteria and test the validation criteria on each.
     * COMPLIANT, or VIOLATION with the rule's severity and the criteria that failed; the remediation
     * configlet of a violated rule is run when asked, else it is left pending.
     */
    public NCMBasicRuleResult check(Long resourceId, NCMComplianceBasicRule rule, String config, boolean isRemediate, Long loginId) {
        NCMBasicRuleResult result = new NCMBasicRuleResult();
        // Starts as true, so a block rule with no block that meets its block criteria counts as
        // compliant.
        boolean isCompliant = true;
        if (rule instanceof NCMComplianceAdvancedCustomRule) {
            NCMComplianceAdvancedCustomRule blockRule = (NCMComplianceAdvancedCustomRule) rule;
            for (String block : getBlocks(config, blockRule.getStartBlock(), blockRule.getEndBlock(), blockRule.isSingleLineBlock())) {
                // Blocks that fail the block criteria are skipped. The failure list is null here,
                // so selecting blocks records no failed criteria.
                if (isMet(blockRule.getBlockCriteria(), block, null)) {
                    // The failed criteria are those of the first block that fails.
                    isCompliant &= isMet(blockRule.getValidationCriteria(), block, isCompliant ? result.getFailedCriteria() : null);
                }
            }
        } else {
            // A rule that is not a block rule must be an NCMComplianceAdvancedRule, or this cast
            // throws ClassCastException.
            isCompliant = isMet(((NCMComplianceAdvancedRule) rule).getCriteria(), config, result.getFailedCriteria());
        }
        result.setFinalResult(isCompliant ? NCMComplianceResult.COMPLIANT : NCMComplianceResult.VIOLATION);
        if (!isCompliant) {
            // Severity and remediation are set only on a violation; a compliant result carries
            // neither.
            result.setViolationSeverity(rule.getViolationSeverity());
            if (rule.getRemediationConfiglet() != null) {
                if (isRemediate) {
                    remediate(resourceId, rule, loginId, result);
                } else {
                    // Without a remediation request, this flag tells the caller that a configlet
                    // exists but was not sent.
                    result.setRemediationPending(true);
                }
            }
        }
        return result;
    }

    /** Criteria not set are met. */
    private static boolean isMet(NCMRuleCriteria criteria, String text, List<NCMRuleCriteriaResultDetails> failedCriteria) {
        // Null criteria count as met. Otherwise evaluate tests the text and is given the failure
        // list, which may be null when failures are not wanted.
        return criteria == null || criteria.evaluate(text, failedCriteria);
    }

    /**
     * Sends the rule's remediation configlet to the device as loginId, through the command executor of the
     * flow rules.
     */
    private void remediate(Long resourceId, NCMComplianceBasicRule rule, Long loginId, NCMBasicRuleResult result) {
        LOGGER.log(Level.INFO, "Remediation configlet {0} of rule {1} sent to resource {2} for login {3}", new Object[]{rule.getRemediationConfiglet(), rule.getRuleId(), resourceId, loginId});
        // A new executor is created for the resource on each call. remediationExecuted is set only
        // after executeConfiglet returns, so a throw leaves it unset and lets the exception reach
        // the caller of check.
        NCMCommandExecutorFactory.create(resourceId).executeConfiglet(rule.getRemediationConfiglet());
        result.setRemediationExecuted(true);
    }

    /**
     * The blocks of a configuration. A block starts at a line whose trimmed text starts with startBlock; a
     * single-line block is that line. Otherwise it runs to the first following line that starts with
     * endBlock (included) or, without endBlock, up to the next line that is not indented.
     */
    public static ArrayList<String> getBlocks(String config, String startBlock, String endBlock, boolean isSingleLine) {
        ArrayList<String> blocks = new ArrayList<>();
        // A null startBlock is read as empty text, so startsWith can be called without a null
        // check.
        String start = startBlock == null ? "" : startBlock;
        // With no endBlock, a block ends at the first line that is not indented, not at an end
        // marker.
        boolean untilEnd = NCMCommonUtil.isNotNullOrEmpty(endBlock);
        StringBuilder block = null;
        // Splits on LF or CRLF and joins the lines of a block with '\n' alone, so CR characters
        // never reach the blocks.
        for (String line : config.split("\\r?\\n")) {
            if (block != null) {
                // In end-marker mode every following line joins the block; otherwise only empty or
                // indented lines do.
                if (untilEnd || line.isEmpty() || Character.isWhitespace(line.charAt(0))) {
                    block.append('\n').append(line);
                    // The end line is added before the block closes.
                    if (untilEnd && line.trim().startsWith(endBlock)) {
                        blocks.add(block.toString());
                        block = null;
                    }
                    continue;
                }
                // A line that is not indented closes the block and then falls through, so it can
                // open the next block itself. Example: "interface a", " ip x", "interface b" with
                // start "interface" gives "interface a\n ip x" and "interface b".
                blocks.add(block.toString());
                block = null;
            }
            // The start is tested on trimmed text, so an indented line can open a block too.
            if (line.trim().startsWith(start)) {
                if (isSingleLine) {
                    blocks.add(line);
                } else {
                    // The opening line itself is never tested against endBlock, so in end-marker
                    // mode a block also takes in at least the next line, unless the text ends
                    // first.
                    block = new StringBuilder(line);
                }
            }
        }
        // A block still open when the text ends is kept, even if its end marker was never found.
        if (block != null) {
            blocks.add(block.toString());
        }
        return blocks;
    }
}
