/*
 * Handles every REST call under the JSON API path. service first maps the X-NCM-User header to a
 * login id through ITOMAAAUtil and answers 401 when it finds none. It then splits the path info
 * into a module and a method name, looks the module up in the static MODULES table and finds a
 * public method of that name by reflection. That method is invoked with new JQGridRequestParams
 * that wrap the response, the login id and the login name. A 404 or 500 ends the call through
 * sendError.
 */
package com.adventnet.ncm.server;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMApiResponse;
import com.adventnet.ncm.api.impl.DefaultApiHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves /client/api/json/&lt;module&gt;/&lt;method&gt;: resolves the user named in the X-NCM-User header,
 * builds the request parameters and calls the module's handler method by its name.
 */
public class NCMApiServlet extends HttpServlet {
    private static final Logger LOGGER = Logger.getLogger(NCMApiServlet.class.getName());
    /**
     * Filled once in the static block and only read by service after that; a module can be reached
     * only once it has an entry here.
     */
    private static final Map<String, DefaultApiHandler> MODULES = new HashMap<>();

    static {
        // module name -> its handler
        MODULES.put("eol", new com.adventnet.ncm.api.impl.EolRESTApiModule());
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String login = req.getHeader("X-NCM-User");
        Long loginId = login == null ? null : ITOMAAAUtil.getLoginId(login);
        if (loginId == null) {
            res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        // String.valueOf turns a null path info into "null", which splits into one part and so
        // gives 404; "/eol/x" splits into "", "eol" and "x", hence the length check of 3 and
        // indexes 1 and 2.
        String[] path = String.valueOf(req.getPathInfo()).split("/");
        DefaultApiHandler module = path.length == 3 ? MODULES.get(path[1]) : null;
        Method handler = null;
        try {
            // Matches only public methods, inherited ones included, whose parameters are exactly
            // (ApiRequestParams, HttpServletRequest, HttpServletResponse).
            handler = module == null ? null : module.getClass().getMethod(path[2], ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class);
        } catch (NoSuchMethodException e) {
            LOGGER.fine("No handler " + path[2]);
        }
        if (handler == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        ApiRequestParams params = new JQGridRequestParams(req, new NCMApiResponse(res), loginId, login);
        try {
            // An exception thrown inside the handler arrives wrapped in InvocationTargetException
            // and is logged with the path before the 500 is sent.
            handler.invoke(module, params, req, res);
        } catch (IllegalAccessException | InvocationTargetException e) {
            LOGGER.log(Level.SEVERE, "Handler " + req.getPathInfo() + " failed", e);
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
