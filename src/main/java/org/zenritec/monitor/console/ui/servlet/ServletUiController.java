/*
 * Serves the monitor UI page, its context data and a login action at both the /monitor and
 * /_monitor paths, handing each request to AbstractUiController. It supplies the servlet-specific
 * parts the base class needs: the current context path and a way to add a cookie to the current
 * response.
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
public class ServletUiController extends AbstractUiController {

    /**
     * Calls the base class's no-argument constructor, so no UserInfo is handed to it.
     */
    public ServletUiController() {
    }

    public ServletUiController(
        UserInfo userInfo) {
        super(userInfo);
    }

    @Override
    @GetMapping(path = {"/monitor", "/_monitor"}, produces = "text/html")
    public String index(@CookieValue(name = "moni_id", required = false) String monitorId) {
        return super.index(monitorId);
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"/monitor/context", "/_monitor/_context"})
    public String context() {
        return super.context();
    }

    @Override
    @RequestMapping({"/monitor/login", "/_monitor/_login"})
    public String setCookies(@RequestParam(name = "username", required = false) String reqUserName,
                             @RequestParam(name = "password", required = false) String reqPassword) {
        return super.setCookies(reqUserName, reqPassword);
    }

    @Override
    protected String contextPath() {
        return ServletRequests.getCurrentContextPath();
    }

    @Override
    protected void addMonitorIdCookie(String cookieName, String cookieValue) {
        HttpServletResponse response = ServletRequests.getCurrentHttpResponse();
        // With no current response the cookie is dropped silently rather than failing.
        if (null == response) {
            return;
        }

        // No path, max age or flags are set, so container and browser defaults decide the cookie's
        // scope and lifetime.
        Cookie cookie = new Cookie(cookieName, cookieValue);
        response.addCookie(cookie);
    }
}
