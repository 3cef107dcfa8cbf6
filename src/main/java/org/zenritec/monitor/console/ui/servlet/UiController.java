/*
 * Serves the monitor console's HTML page, its context data and its login endpoint, passing each
 * request to AbstractUiController. It also supplies the servlet-specific pieces the base class
 * needs: writing the flag cookie and computing the context-path prefix. Because this is a plain
 * @Controller, index's string is resolved as a view name, while context's string becomes the
 * response body.
 */
package org.zenritec.monitor.console.ui.servlet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.zenritec.commons.util.web.ServletRequests;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.AbstractUiController;

@Controller
public class UiController extends AbstractUiController {

    public UiController(UserInfo userInfo) {
        super(userInfo);
    }

    @Override
    @GetMapping(path = "/monitor", produces = "text/html")
    public String index(@CookieValue(name = "moni_id", required = false) String monitorId) {
        return super.index(monitorId);
    }

    @Override
    @ResponseBody
    @GetMapping(path = "/monitor/context")
    public String context() {
        return super.context();
    }

    /**
     * This mapping accepts every HTTP method, and both parameters are optional, so either one
     * arrives as null when missing.
     */
    @Override
    @RequestMapping("/monitor/login")
    public String setCookies(@RequestParam(name = "username", required = false) String reqUserName,@RequestParam(name = "password", required = false) String reqPassword) {
        return super.setCookies(reqUserName,reqPassword);
    }


    @Override
    protected void addFlagCookie(String flagToken) {
        HttpServletResponse response = ServletRequests.getCurrentHttpResponse();
        // If no response is bound to the current thread, the cookie is skipped without an error.
        if (null == response) {
            return;
        }
        // No max age or path is set, so the servlet defaults apply and the cookie lasts only for
        // the browser session.
        Cookie cookie = new Cookie(getUserCookieFlagName(), flagToken);
        response.addCookie(cookie);

    }

    @Override
    protected String contextPrefix() {
        String prefix = ServletRequests.getCurrentContextPath();
        // This guarantees a trailing slash: a root context path "" becomes "/", "/app" becomes
        // "/app/", and "/app/" is returned unchanged.
        if (!prefix.endsWith("/")) {
            prefix = prefix + "/";
        }
        return prefix;
    }
}
