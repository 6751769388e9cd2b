package com.adventnet.ncm.api.impl;

/**
 * Base of the REST modules. A module's handlers are public methods
 * name(ApiRequestParams, HttpServletRequest, HttpServletResponse), called by name by NCMApiServlet.
 */
public class DefaultApiHandler {
}
