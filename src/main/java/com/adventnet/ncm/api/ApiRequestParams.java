/*
 * Holds one request's caller and request for the REST handlers; the user id and name are also
 * copied into the cs fields, so both pairs start equal.
 */
package com.adventnet.ncm.api;

import javax.servlet.http.HttpServletRequest;

/**
 * What a REST handler is handed for one request: the signed-in user and the request itself.
 * Results go out through resp.
 */
public class ApiRequestParams {
    public long csUId;
    public Long userId;
    public String csUName;
    public String userName;
    public HttpServletRequest request;
    public NCMApiResponse resp;

    public ApiRequestParams(HttpServletRequest request, NCMApiResponse resp, Long userId, String userName) {
        this.request = request;
        this.resp = resp;
        this.userId = userId;
        // csUId is a primitive long, so a null userId throws a NullPointerException here when it
        // is unboxed.
        this.csUId = userId;
        this.userName = userName;
        this.csUName = userName;
    }
}
