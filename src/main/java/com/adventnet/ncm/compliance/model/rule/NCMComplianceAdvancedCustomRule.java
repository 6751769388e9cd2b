/*
 * Models a basic compliance rule of type ADVANCEDBLOCKCRITERIA that adds block settings to the
 * parent's rule and violation data. These are a start block string, an optional end block, a
 * single-line or multi-line flag, and two criteria sets, one held as blockCriteria and one as
 * validationCriteria. toJSON starts from the parent's JSON and appends these settings, writing
 * each criteria set only when NCMCommonUtil reports it non-empty.
 */
package com.adventnet.ncm.compliance.model.rule;

import com.adventnet.ncm.compliance.enums.NCMComplianceRuleType;
import com.adventnet.ncm.compliance.model.NCMRuleCriteria;
import com.adventnet.ncm.util.NCMCommonUtil;

import org.json.JSONObject;

public class NCMComplianceAdvancedCustomRule extends NCMComplianceBasicRule {

    /**
     * startBlock starts as "" and endBlock as null. Both criteria fields start as new empty
     * objects, so their getters return non-null values unless a setter stores null.
     */
    private String startBlock = "";
    private String endBlock = null;
    private boolean isSingleLineBlock = false;
    NCMRuleCriteria blockCriteria = new NCMRuleCriteria();
    NCMRuleCriteria validationCriteria = new NCMRuleCriteria();

    /**
     * Sets only the id; name and description stay null and every flag is false.
     */
    public NCMComplianceAdvancedCustomRule(Long ruleId){
        super(ruleId, null, null, false, false, false, false);
    }

    public NCMComplianceAdvancedCustomRule(Long ruleId, String ruleName, String ruleDesc){
        this(ruleId, ruleName,  ruleDesc, false, false, false, false);
    }

    public NCMComplianceAdvancedCustomRule(Long ruleId, String ruleName, String ruleDesc, boolean isStandard, boolean isDisabled, boolean isDistributed, boolean isRestricted){
        super(ruleId, ruleName,  ruleDesc, isStandard, isDisabled, isDistributed, isRestricted);
    }

    /**
     * Copies the parent's rule fields and this class's block settings. The two criteria objects
     * are shared references, so changing one on the copy changes it on the source. Violation
     * details are not carried over, so the copy starts with a fresh default
     * NCMRuleViolationDetails.
     */
    public NCMComplianceAdvancedCustomRule(NCMComplianceAdvancedCustomRule ruleDetails) {
        super(ruleDetails.getRuleId(),
                ruleDetails.getRuleName(),
                ruleDetails.getRuleDesc(),
                ruleDetails.isStandard(),
                ruleDetails.isDisabled(),
                ruleDetails.isDistributed(),
                ruleDetails.isRestricted());
        this.startBlock = ruleDetails.startBlock;
        this.endBlock= ruleDetails.endBlock;
        this.isSingleLineBlock= ruleDetails.isSingleLineBlock;
        this.blockCriteria= ruleDetails.blockCriteria;
        this.validationCriteria= ruleDetails.validationCriteria;
    }

    @Override
    public NCMComplianceRuleType getRuleType() {
        return NCMComplianceRuleType.ADVANCEDBLOCKCRITERIA;
    }

    @Override
    public JSONObject toJSON() {
        // The parent output already holds the rule fields, the merged violation details and
        // criteriaType.
        JSONObject details = super.toJSON();
        details.put("startBlock", getStartBlock());
        // A null endBlock makes put drop the key, so the JSON then has no endBlock at all.
        details.put("endBlock", getEndBlock());
        details.put("parseType",this.isSingleLineBlock() ? "SINGLE" : "MULTI");
        // Validation criteria go under the key "criteria" and block criteria under
        // "blockCriteria". Each is skipped when null or empty per NCMCommonUtil.
        if(NCMCommonUtil.isNotNullOrEmpty(validationCriteria)) {
            details.put("criteria", this.validationCriteria.toJSON());
        }
        if(NCMCommonUtil.isNotNullOrEmpty(blockCriteria)) {
            details.put("blockCriteria", this.blockCriteria.toJSON());
        }
        return details;
    }

    public NCMRuleCriteria getBlockCriteria() {
        return blockCriteria;
    }

    public void setBlockCriteria(NCMRuleCriteria blockCriteria) {
        this.blockCriteria = blockCriteria;
    }

    public NCMRuleCriteria getValidationCriteria() {
        return validationCriteria;
    }

    public void setValidationCriteria(NCMRuleCriteria validationCriteria) {
        this.validationCriteria = validationCriteria;
    }

    public String getStartBlock() {
        return startBlock;
    }

    public void setStartBlock(String startBlock) {
        this.startBlock = startBlock;
    }

    public String getEndBlock() {
        return endBlock;
    }

    public void setEndBlock(String endBlock) {
        this.endBlock = endBlock;
    }

    public boolean isSingleLineBlock() {
        return isSingleLineBlock;
    }

    public void setSingleLineBlock(boolean singleLineBlock) {
        isSingleLineBlock = singleLineBlock;
    }
}
