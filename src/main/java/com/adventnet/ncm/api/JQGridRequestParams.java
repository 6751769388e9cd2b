/*
 * Builds the grid's paging state from the HTTP request while the base constructor stores the
 * caller and response.
 */
package com.adventnet.ncm.api;

import javax.servlet.http.HttpServletRequest;

/**
 * Request parameters of a grid request, with the paging, sorting and filters of the grid.
 */
public class JQGridRequestParams extends ApiRequestParams {
    public PagingContext ctx;

    public JQGridRequestParams(HttpServletRequest request, NCMApiResponse resp, Long userId, String userName) {
        super(request, resp, userId, userName);
        // Reads the standard grid parameters page, rows, sidx, sord and filters; a non-numeric
        // page or rows makes this constructor throw.
        this.ctx = new PagingContext(request.getParameter("page"), request.getParameter("rows"),
                request.getParameter("sidx"), request.getParameter("sord"), request.getParameter("filters"));
    }
}
