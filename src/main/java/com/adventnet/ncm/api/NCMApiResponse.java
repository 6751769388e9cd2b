/*
 * Turns the result map a handler hands over into the JSON body of the HTTP response and remembers
 * that map so it can be read back later.
 */
package com.adventnet.ncm.api;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Writes a handler's result map to the HTTP response as JSON.
 */
public class NCMApiResponse {
    private static final Logger LOGGER = Logger.getLogger(NCMApiResponse.class.getName());

    private final HttpServletResponse response;
    private Map<?, ?> sentMap;

    public NCMApiResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void sendMapResponse(ApiRequestParams params, Map<?, ?> result) {
        // Recorded before the null check, so getSentMap returns the map even when there is no HTTP
        // response to write to.
        sentMap = result;
        if (response == null) {
            return;
        }
        try {
            response.setContentType("application/json;charset=UTF-8");
            // A write failure is only logged and never rethrown, so the handler cannot tell
            // whether the client got the body.
            response.getWriter().write(new JSONObject(result).toString());
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Unable to write the response", e);
        }
    }

    /** The map the handler sent, null when it sent none. */
    public Map<?, ?> getSentMap() {
        return sentMap;
    }
}
