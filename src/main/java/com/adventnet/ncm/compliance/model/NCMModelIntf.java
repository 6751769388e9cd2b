/*
 * Implemented by the flow and rule models, whose fromJson reads back what toJSON writes.
 */
package com.adventnet.ncm.compliance.model;

import org.json.JSONObject;

/**
 * A compliance model written out as JSON.
 */
public interface NCMModelIntf {
    JSONObject toJSON();
}
