/*
 * Models a compliance rule of type FLOW made of flow items, rule variables keyed by variable id, a
 * platform filter and a manual-review flag. Items are kept both as an ordered list and as an
 * id-keyed map built by NCMComplianceRuleUtil.getAsMap. addItem and addItems update both. The root
 * item is the item whose operation type is START. It is read from "rootItemId" when JSON supplies
 * it, else found by scanning the list. The JSON constructor and toJSON share the keys items,
 * variables, rulePlatform, rootItemId and isManualReviewRequired.
 */
package com.adventnet.ncm.compliance.model.rule;

import com.adventnet.ncm.compliance.enums.NCMComplianceRuleType;
import com.adventnet.ncm.compliance.enums.NCMFlowItemOperationType;
import com.adventnet.ncm.compliance.exception.NCMFlowItemException;
import com.adventnet.ncm.compliance.model.NCMComplianceVariable;
import com.adventnet.ncm.compliance.model.NCMFlowItem;
import com.adventnet.ncm.compliance.util.NCMComplianceRuleUtil;
import com.adventnet.ncm.compliance.util.NCMComplianceUtil;
import com.adventnet.ncm.enums.NCMResourceFilterType;
import com.adventnet.ncm.model.NCMAdvancedResourceFilter;
import com.adventnet.ncm.util.NCMCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMComplianceFlowRule extends NCMComplianceRule {



    private ArrayList<NCMFlowItem> items = new ArrayList<>();
    /**
     * Stays null after the id-only and flag constructors. addItems rebuilds it there, but addItem
     * needs it already set.
     */
    private HashMap<Long, NCMFlowItem> itemMap;
    /**
     * Holds -1 after the JSON constructor when no id was given and no START item exists. It holds
     * null after the other constructors when none is found.
     */
    private Long rootItemId;
    private HashMap<Long, NCMComplianceVariable> ruleVariables;

    // rule applicable platforms
    private NCMAdvancedResourceFilter rulePlatform = new NCMAdvancedResourceFilter(NCMResourceFilterType.CRITERIA);

    private boolean isManualReviewRequired = false;


    /**
     * Name and description are null, and isStandard and the three other flags are false.
     */
    public NCMComplianceFlowRule(Long ruleId) {
        super(ruleId, null, null, false);
    }

    public NCMComplianceFlowRule(Long ruleId, String ruleName, String ruleDesc, boolean isStandard, boolean isDisabled, boolean isDistributed, boolean isRestricted) {
        super(ruleId, ruleName, ruleDesc, isStandard, isDisabled, isDistributed, isRestricted);

    }

    /**
     * "items" is required, since getJSONArray throws JSONException when it is absent, and each
     * element must be a JSON object or the cast fails. Variables sharing an id collapse to the
     * last one read.
     */
    public NCMComplianceFlowRule(JSONObject inputJson) throws NCMFlowItemException {
        super(inputJson);

        JSONArray itemsArr = inputJson.getJSONArray("items");
        for(Object eachObj : itemsArr) {
            NCMFlowItem item = NCMFlowItem.fromJson((JSONObject) eachObj);
            this.items.add(item);
        }

        this.itemMap = NCMComplianceRuleUtil.getAsMap(this.items);

        HashMap<Long, NCMComplianceVariable> variableHashMap = new HashMap<>();

        if(inputJson.has("variables")) {
            JSONArray variableJson = inputJson.getJSONArray("variables");
            for (Object eachVariable : variableJson) {
                JSONObject eachVariableJson = (JSONObject) eachVariable;
                NCMComplianceVariable variable = NCMComplianceVariable.fromJson(eachVariableJson);
                variableHashMap.put(variable.getId(), variable);
            }
        }

        // The filter type is forced to CRITERIA whatever the input says. When a nested object is
        // present, the put writes into the caller's JSON. Any failure surfaces as
        // NCMFlowItemException code INVALID_RULE_PLATFORM.
        if(inputJson.has("rulePlatform")) {
            // A "rulePlatform" value that is not an object falls back to a fresh empty object,
            // which still gets the forced filter type.
            JSONObject rulePlatformJson= inputJson.optJSONObject("rulePlatform", new JSONObject());
            try {
                rulePlatformJson.put("resourceFilterType", NCMResourceFilterType.CRITERIA.toString());
                this.rulePlatform = new NCMAdvancedResourceFilter(rulePlatformJson);
            }catch (Exception e){
                throw new NCMFlowItemException(NCMFlowItemException.INVALID_RULE_PLATFORM, e);
            }
        }

        this.ruleVariables = variableHashMap;

        this.isManualReviewRequired = inputJson.optBoolean("isManualReviewRequired", false);
        // -1 is the absent-id sentinel. With no rootItemId and item 7 as the only START item,
        // populateRootItem sets 7. With no START item the value stays -1.
        this.rootItemId= inputJson.optLong("rootItemId", -1L);
        if(this.rootItemId == -1L) {
            // if id is not there, we will try to find it again
            populateRootItem();
        }
    }

    /**
     * Name and description become "" and every flag false. The list is stored as given, so later
     * addItem calls also grow the caller's list. The root is looked up from the list before the
     * map is built from the same list.
     */
    public NCMComplianceFlowRule(Long ruleId, ArrayList<NCMFlowItem> items, HashMap<Long, NCMComplianceVariable> ruleVariables) {
        super(ruleId, "", "", false);
        this.setRuleId(ruleId);

        this.items = items;
        populateRootItem();
        this.itemMap = NCMComplianceRuleUtil.getAsMap(items);
        this.ruleVariables = ruleVariables;

    }

    @Override
    public NCMComplianceRuleType getRuleType() {
        return NCMComplianceRuleType.FLOW;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        // Items are written in list order, and rootItemId is the stored field, not the live search
        // done by getRootItemId.
        result.put("items", NCMComplianceUtil.getAsJsonArr(this.items));
        result.put("rootItemId", this.rootItemId);

        // Variables and platform are left out when null or empty per NCMCommonUtil.
        if(NCMCommonUtil.isNotNullOrEmpty(this.ruleVariables)) {
            result.put("variables", NCMComplianceUtil.getAsJsonArr(this.ruleVariables.values()));
        }

        if(NCMCommonUtil.isNotNullOrEmpty(this.rulePlatform)) {
            result.put("rulePlatform",this.rulePlatform.toJSON());
        }
        result.put("isManualReviewRequired", this.isManualReviewRequired);
        return result;
    }

    /**
     * A duplicate id ends up twice in the list, while the map keeps only the newer item.
     */
    public void addItem(NCMFlowItem item) {
        this.items.add(item);
        this.itemMap.put(item.getItemId(), item);
    }

    /**
     * Rebuilds the whole map from the full list rather than adding entries one by one.
     */
    public void addItems(ArrayList<NCMFlowItem> items) {
        this.items.addAll(items);
        this.itemMap = NCMComplianceRuleUtil.getAsMap(this.items);
    }

    /**
     * Scans the current items on each call, so START items added after construction are found. The
     * first START in list order wins, and with none it returns the stored value, which may be -1
     * or null.
     */
    public Long getRootItemId() {
        for (NCMFlowItem item :items) {
            if(item.getOperation().getType() == NCMFlowItemOperationType.START) {
                return item.getItemId();
            }
        }
        // we didn't find the start item. So return the root item id
        return rootItemId;
    }

    /**
     * Takes the first START item in list order. With none, rootItemId keeps whatever value it had.
     */
    private void populateRootItem() {
        for (NCMFlowItem item :items) {
            if(item.getOperation().getType() == NCMFlowItemOperationType.START) {
                this.rootItemId = item.getItemId();
                break;
            }
        }
    }

    public NCMAdvancedResourceFilter getRulePlatform() {
        return rulePlatform;
    }

    public void setRulePlatform(NCMAdvancedResourceFilter rulePlatform) {
        this.rulePlatform = rulePlatform;
    }

    public ArrayList<NCMFlowItem> getItems() {
        return items;
    }

    public HashMap<Long, NCMFlowItem> getItemsMap() {
        return itemMap;
    }

    public HashMap<Long, NCMComplianceVariable> getRuleVariables() {
        return ruleVariables;
    }

    public void setRuleVariables(HashMap<Long, NCMComplianceVariable> ruleVariables) {
        this.ruleVariables = ruleVariables;
    }

    public boolean isManualReviewRequired() {
        return isManualReviewRequired;
    }

    public void setManualReviewRequired(boolean manualReviewRequired) {
        isManualReviewRequired = manualReviewRequired;
    }

    /**
     * Builds a new rule from JSON through the JSON constructor and does not copy an existing
     * instance.
     */
    public static NCMComplianceFlowRule clone(JSONObject inputJsonObj) throws NCMFlowItemException {
        return new NCMComplianceFlowRule(inputJsonObj);
    }
}
