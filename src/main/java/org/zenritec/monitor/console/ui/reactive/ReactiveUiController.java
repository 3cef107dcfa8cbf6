/*
 * Reactive page controller for the monitor console that serves the index view and a context string
 * and handles login parameters, leaving the logic to the base class. It fills in the two hooks the
 * base class needs: it reads the context path from the current reactive request and writes the
 * monitor id cookie as a Set-Cookie header on the current response.
 */
package org.zenritec.monitor.console.ui.reactive;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.zenritec.commons.util.web.ReactiveRequests;
import org.zenritec.monitor.console.constants.MonitorConsoleConstants;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.AbstractUiController;
import org.zenritec.sdk.nio.http.common.HttpHeaderCookieBuilder;

@Controller
public class ReactiveUiController extends AbstractUiController {

    public ReactiveUiController() {
        super();
    }

    /**
     * Passes the given UserInfo to the base class; the no-argument constructor relies on the base
     * default instead.
     */
    public ReactiveUiController(UserInfo userInfo) {
        super(userInfo);
    }

    @Override
    @GetMapping(path = {"/monitor", "/_monitor"}, produces = MediaType.TEXT_HTML_VALUE)
    public String index(@CookieValue(name = MonitorConsoleConstants.CONSOLE_MONITOR_ID_COOKIE_NAME, required = false) String monitorId) {
        return super.index(monitorId);
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"/monitor/context", "/_monitor/_context"})
    public String context() {
        return super.context();
    }

    /**
     * Mapped without a method restriction, so both GET and POST reach it; either parameter may be
     * absent and then arrives as null.
     */
    @Override
    @RequestMapping(path = {"/monitor/login", "/_monitor/_login"})
    public String setCookies(@RequestParam(name = "username", required = false) String reqUserName,
                             @RequestParam(name = "password", required = false) String reqPassword
    ) {
        return super.setCookies(reqUserName, reqPassword);
    }

    @Override
    protected String contextPath() {
        return ReactiveRequests.getCurrentRequestContextPath();
    }

    @Override
    protected void addMonitorIdCookie(String cookieName, String cookieValue) {
        ServerHttpResponse response = ReactiveRequests.getCurrentHttpResponse();
        // When no current response is available, the cookie is silently skipped.
        if (null == response) {
            return;
        }
        HttpHeaders headers = response.getHeaders();
        // Uses add rather than set, so any earlier Set-Cookie headers on the response are kept.
        String cookie = new HttpHeaderCookieBuilder().setKey(cookieName).setValue(cookieValue).buildCookieString();
        headers.add(HttpHeaders.SET_COOKIE, cookie);
    }
}
