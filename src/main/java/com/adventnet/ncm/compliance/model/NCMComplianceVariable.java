/*
 * A variable is built by fromJson or the constructor, written back by toJSON under the same keys,
 * and after that changed only through setValue. The flow executor finds it by name among the
 * rule's variables, reads its value for VARIABLES scopes and sets it from PROCESS items.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.exception.NCMFlowItemException;

import org.json.JSONObject;

/**
 * A variable of a flow rule: USER_INPUT takes its value from the user (or its default), DERIVED gets it
 * while the flow runs. The rule keeps its variables by id, so the id goes through JSON as "id".
 */
public class NCMComplianceVariable implements NCMModelIntf {

    public enum Type { DERIVED, USER_INPUT }

    private Long id;
    private String name;
    private Type variableType;
    private String displayName;
    private String description;
    private String value;

    public NCMComplianceVariable(Long id, String name, Type variableType, String value) {
        this.id = id;
        this.name = name;
        this.variableType = variableType;
        this.value = value;
    }

    /** Anything unreadable (such as an unknown variableType) throws code INVALID_FLOW_ITEM. */
    public static NCMComplianceVariable fromJson(JSONObject json) throws NCMFlowItemException {
        try {
            // Absent keys read as null, so an absent id or variableType stays null instead of
            // failing.
            String type = json.optString("variableType", null);
            // A non-numeric id makes getLong throw, and the catch turns that into
            // INVALID_FLOW_ITEM, just like a bad type.
            NCMComplianceVariable variable = new NCMComplianceVariable(json.has("id") ? json.getLong("id") : null,
                    json.optString("name", null), type == null ? null : Type.valueOf(type), json.optString("value", null));
            variable.displayName = json.optString("displayName", null);
            variable.description = json.optString("description", null);
            return variable;
        } catch (RuntimeException e) {
            throw new NCMFlowItemException(NCMFlowItemException.INVALID_FLOW_ITEM, e);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        // org.json's put drops a key whose value is null, so unset fields are left out rather than
        // written as null.
        result.put("id", id);
        result.put("name", name);
        result.put("variableType", variableType);
        result.put("displayName", displayName);
        result.put("description", description);
        result.put("value", value);
        return result;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
