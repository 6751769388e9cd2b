/*
 * Abstract root of all compliance rule models. It holds id, name, description, the standard,
 * distributed, disabled and restricted flags, and creator, modifier and login data. Subclasses
 * supply getRuleType and extend toJSON with their own fields. fromRow turns a rule row and a
 * violation row into the concrete subclass chosen by the row's CRITERIA_TYPE.
 */
package com.adventnet.ncm.compliance.model.rule;

import com.adventnet.ncm.compliance.enums.NCMComplianceRuleType;
import com.adventnet.ncm.compliance.model.NCMModelIntf;
import com.adventnet.ncm.compliance.model.NCMRuleViolationDetails;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.persistence.Row;

import org.json.JSONObject;

public abstract class NCMComplianceRule implements NCMModelIntf {

    /**
     * -1 marks a rule with no id yet. The JSON constructor also uses it when "ruleId" is absent.
     */
    private Long ruleId = -1L;
    private String ruleName;
    private String ruleDesc;
    private boolean isStandard;
    private boolean isDistributed;
    private boolean isDisabled = false;
    private boolean isRestricted = false;

    /**
     * createdBy, loginId and modifiedBy are set only through setters, and toJSON does not write
     * them.
     */
    private String createdBy = "";
    private Long loginId;

    private String modifiedBy= "";

    public abstract NCMComplianceRuleType getRuleType();


    /**
     * isDisabled, isDistributed and isRestricted are all false.
     */
    public NCMComplianceRule(Long ruleId, String ruleName, String ruleDesc, boolean isStandard) {
        this(ruleId, ruleName, ruleDesc, isStandard, false, false, false);
    }

    public NCMComplianceRule(Long ruleId, String ruleName, String ruleDesc, boolean isStandard, boolean isDisabled, boolean isDistributed, boolean isRestricted) {
        this.ruleId = ruleId;
        this.ruleName= ruleName;
        this.ruleDesc = ruleDesc;
        this.isStandard = isStandard;
        this.isDisabled = isDisabled;
        this.isDistributed = isDistributed;
        this.isRestricted = isRestricted;
    }

    /**
     * Reads the same keys toJSON writes. isRestricted is not read, so it stays false. An absent
     * "ruleName" or "ruleDescription" becomes "", and absent booleans become false.
     */
    public NCMComplianceRule(JSONObject inputJson) {
        this.ruleId = inputJson.optLong("ruleId", -1L);
        this.ruleName = inputJson.optString("ruleName");
        this.ruleDesc = inputJson.optString("ruleDescription");
        this.isStandard = inputJson.optBoolean("isStandard");
        this.isDistributed = inputJson.optBoolean("isDistributed");
        this.isDisabled = inputJson.optBoolean("isDisabled", false);
    }


    @Override
    public JSONObject toJSON() {
        // isRestricted is not written, so a rule passed through toJSON and the JSON constructor
        // comes back unrestricted.
        JSONObject result = new JSONObject();
        result.put("ruleId", this.ruleId);
        result.put("ruleName", this.ruleName);
        result.put("isDisabled", this.isDisabled);
        result.put("ruleDescription", this.ruleDesc);
        result.put("isStandard", this.isStandard);
        result.put("isDistributed", this.isDistributed);
        return result;
    }

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    /**
     * Reads through NCMCommonUtil, so a null or empty description returns "[NA]". toJSON reads the
     * field directly, so a null there omits the key while this getter still gives "[NA]".
     */
    public String getRuleDesc() {
        if(NCMCommonUtil.isNullOrEmpty(ruleDesc)) {
            return "[NA]";
        }
        return ruleDesc;
    }

    public void setRuleDesc(String ruleDesc) {
        this.ruleDesc = ruleDesc;
    }

    public boolean isStandard() {
        return isStandard;
    }

    public void setStandard(boolean standard) {
        isStandard = standard;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    public boolean isRestricted() {
        return isRestricted;
    }

    public void setRestricted(boolean restricted) {
        isRestricted = restricted;
    }

    public Long getLoginId() {
        return loginId;
    }

    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }

    public boolean isDistributed() {
        return isDistributed;
    }

    public void setDistributed(boolean distributed) {
        isDistributed = distributed;
    }

    /**
     * Reads the shared columns, then dispatches on CRITERIA_TYPE. If NCMComplianceRuleType.get
     * returns null, the switch throws NullPointerException.
     */
    public static NCMComplianceRule fromRow(Row ruleRow, Row violationRow) {
       Long ruleId = ruleRow.getLong("COMPRULE_ID");
       NCMComplianceRuleType ruleType = NCMComplianceRuleType.get(ruleRow.getString("CRITERIA_TYPE"));
       String ruleName = ruleRow.getString("COMPRULE_NAME");
       String ruleDesc = ruleRow.getString("DESCRIPTION");
       boolean isStandard = ruleRow.getBoolean("IS_STANDARD");
       boolean isDisabled = ruleRow.getBoolean("IS_DISABLED");
       boolean isDistributed = ruleRow.getBoolean("IS_DIST");
       boolean isRestricted = ruleRow.getBoolean("IS_RESTRICTED");

        switch(ruleType){
            case ADVANCEDBLOCKCRITERIA:
            case ADVANCED:
            case SIMPLE:
                NCMComplianceBasicRule ruleModel = NCMComplianceBasicRule.createModel(ruleType, ruleId, ruleName,ruleDesc, isStandard, isDisabled,isDistributed,  isRestricted);
                // violationRow is used only for the three criteria-based types. FLOW ignores it,
                // and any type not listed falls through to return null.
                if(NCMCommonUtil.isNotNullOrEmpty(ruleModel)) {
                    NCMRuleViolationDetails violationDetails = new NCMRuleViolationDetails(violationRow);
                    ruleModel.setViolationDetails(violationDetails);
                }
                return ruleModel;
            case FLOW:
                // The flow rule is built without items, variables or a root id, and its item map
                // stays null.
                return new NCMComplianceFlowRule(ruleId, ruleName,ruleDesc, isStandard, isDisabled, isDistributed,  isRestricted);
        }

        return null;
    }
}
