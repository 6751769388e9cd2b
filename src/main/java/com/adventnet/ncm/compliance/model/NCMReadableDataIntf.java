/*
 * Kept apart from NCMModelIntf, so a model can offer a display form, a stored form, or both.
 */
package com.adventnet.ncm.compliance.model;

import org.json.JSONObject;

/**
 * A compliance model written out in the short form shown to users.
 */
public interface NCMReadableDataIntf {
    JSONObject toReadableData();
}
