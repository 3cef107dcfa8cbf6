package org.zenritec.monitor.console.ui;

import org.zenritec.monitor.console.constants.MonitorConsoleConstants;
import org.zenritec.monitor.console.model.UserInfo;

/**
 * The console's login flow, shared by the servlet and reactive controllers. A subclass gives either
 * contextPath() and addMonitorIdCookie(), or contextPrefix() and addFlagCookie().
 */
public abstract class AbstractUiController {

    protected static final String LOGIN_VIEW = "monitor/login";
    protected static final String INDEX_VIEW = "monitor/index";

    private UserInfo userInfo;

    protected AbstractUiController() {
    }

    protected AbstractUiController(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The console page for a valid token, else the login page.
     */
    public String index(String monitorId) {
        return isLoggedIn(monitorId) ? INDEX_VIEW : LOGIN_VIEW;
    }

    public String context() {
        return contextPrefix();
    }

    /**
     * The right pair sets the token cookie and goes on to the console; any other pair gets the
     * login page again.
     */
    public String setCookies(String reqUserName, String reqPassword) {
        if (userInfo == null || !userInfo.matches(reqUserName, reqPassword)) {
            return LOGIN_VIEW;
        }
        addFlagCookie(userInfo.token());
        return "redirect:" + MonitorConsoleConstants.CONSOLE_URL_PREFIX;
    }

    protected boolean isLoggedIn(String monitorId) {
        return userInfo != null && userInfo.isValidToken(monitorId);
    }

    protected String contextPath() {
        return "";
    }

    /**
     * Nothing to add the cookie to at this level; the servlet and reactive controllers override it.
     */
    protected void addMonitorIdCookie(String cookieName, String cookieValue) {
    }

    protected void addFlagCookie(String flagToken) {
        addMonitorIdCookie(getUserCookieFlagName(), flagToken);
    }

    /**
     * The context path, always ending with "/".
     */
    protected String contextPrefix() {
        String prefix = contextPath();
        return prefix.endsWith("/") ? prefix : prefix + "/";
    }

    protected String getUserCookieFlagName() {
        return MonitorConsoleConstants.CONSOLE_MONITOR_ID_COOKIE_NAME;
    }
}
