/*
 * fromJson and toJSON map the three fields to keys of the same names, with a null type written as
 * false. The flow executor switches on type to pick the data, and reads selectedField for
 * DEVICE_PROPS and selectedVariable for VARIABLES.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.enums.NCMFlowItemScopeType;
import com.adventnet.ncm.util.NCMCommonUtil;

import org.json.JSONObject;

/**
 * Where a flow item takes its data from: a configuration, the block or part cut by an earlier item, a
 * device property (selectedField), a command's output or a rule variable (selectedVariable).
 */
public class NCMFlowItemScope implements NCMModelIntf {

    private NCMFlowItemScopeType type;
    private String selectedField;
    private String selectedVariable;

    /** A null JSON (no scope) gives a scope without type. */
    public static NCMFlowItemScope fromJson(JSONObject json) {
        NCMFlowItemScope scope = new NCMFlowItemScope();
        if (json != null) {
            // optString gives "" when type is absent; getEnum decides the result for that, or for
            // an unknown name.
            scope.type = NCMCommonUtil.getEnum(NCMFlowItemScopeType.class, json.optString("type"));
            scope.selectedField = json.optString("selectedField", null);
            // Absent keys stay null; each is read only by the scope type that uses it.
            scope.selectedVariable = json.optString("selectedVariable", null);
        }
        return scope;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("type", type == null ? false : type);
        result.put("selectedField", selectedField);
        result.put("selectedVariable", selectedVariable);
        return result;
    }

    public NCMFlowItemScopeType getType() {
        return type;
    }

    public String getSelectedField() {
        return selectedField;
    }

    public String getSelectedVariable() {
        return selectedVariable;
    }
}
