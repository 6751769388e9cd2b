/*
 * fromJson builds an item from its JSON, reading the scope and operation through their own
 * fromJson and each link through getLink. toJSON writes the same keys back and turns a null link
 * into false again. The flow executor looks items up by itemId and follows their links.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.exception.NCMFlowItemException;

import org.json.JSONObject;

/**
 * One step of a flow rule: its scope, its operation, and the items that follow when the operation holds
 * (trueLink) or not (falseLink); a link is an item id, or false (null here) for none.
 */
public class NCMFlowItem implements NCMModelIntf {

    private Long itemId;
    private NCMFlowItemScope scope;
    private NCMFlowItemOperation operation;
    private Long trueLink;
    private Long falseLink;

    public NCMFlowItem(Long itemId) {
        this.itemId = itemId;
    }

    /** "itemId" is required; anything unreadable throws code INVALID_FLOW_ITEM. */
    public static NCMFlowItem fromJson(JSONObject json) throws NCMFlowItemException {
        try {
            // getLong throws when itemId is absent or not numeric; the catch turns that, and any
            // failure below, into INVALID_FLOW_ITEM.
            NCMFlowItem item = new NCMFlowItem(json.getLong("itemId"));
            // A missing scope or operation still gives an object, one without a type, which the
            // executor reports when it reaches the item.
            item.scope = NCMFlowItemScope.fromJson(json.optJSONObject("scope"));
            item.operation = NCMFlowItemOperation.fromJson(json.optJSONObject("operation"));
            item.trueLink = getLink(json, "trueLink");
            item.falseLink = getLink(json, "falseLink");
            return item;
        } catch (RuntimeException e) {
            throw new NCMFlowItemException(NCMFlowItemException.INVALID_FLOW_ITEM, e);
        }
    }

    /**
     * Absent, or false as a boolean or as a string, means no link. Anything else is parsed as a
     * number, so 7 and "7" both give 7, while true throws NumberFormatException.
     */
    private static Long getLink(JSONObject json, String key) {
        Object link = json.opt(key);
        return link == null || "false".equals(String.valueOf(link)) ? null : Long.valueOf(String.valueOf(link));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("itemId", itemId);
        // Needs scope and operation set, as fromJson always does; an item made only by the
        // constructor throws here.
        result.put("scope", scope.toJSON());
        result.put("operation", operation.toJSON());
        result.put("trueLink", trueLink == null ? false : trueLink);
        result.put("falseLink", falseLink == null ? false : falseLink);
        return result;
    }

    public Long getItemId() {
        return itemId;
    }

    public NCMFlowItemScope getScope() {
        return scope;
    }

    /** Never null: an item without operation has one without type. */
    public NCMFlowItemOperation getOperation() {
        return operation;
    }

    public Long getTrueLink() {
        return trueLink;
    }

    public Long getFalseLink() {
        return falseLink;
    }
}
