// Stand-in for the maker's servlet request helper (not served by any registry): hands on to
// Spring's RequestContextHolder. Every method answers null outside a request.
package org.zenritec.commons.util.web;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class ServletRequests {

    private ServletRequests() {
    }

    private static ServletRequestAttributes attributes() {
        return (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
    }

    public static HttpServletRequest getCurrentHttpRequest() {
        ServletRequestAttributes attributes = attributes();
        return attributes == null ? null : attributes.getRequest();
    }

    public static HttpServletResponse getCurrentHttpResponse() {
        ServletRequestAttributes attributes = attributes();
        return attributes == null ? null : attributes.getResponse();
    }

    public static String getCurrentContextPath() {
        HttpServletRequest request = getCurrentHttpRequest();
        return request == null ? null : request.getContextPath();
    }

    /**
     * scheme://host:port/contextPath/ of the current request.
     */
    public static String serverUrl() {
        HttpServletRequest request = getCurrentHttpRequest();
        if (request == null) {
            return null;
        }
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
            + request.getContextPath() + "/";
    }

    /**
     * Method and URI of the current request; empty outside a request.
     */
    public static Map<String, String> getRequestContext() {
        HttpServletRequest request = getCurrentHttpRequest();
        Map<String, String> context = new LinkedHashMap<>();
        if (request == null) {
            return context;
        }
        context.put("method", request.getMethod());
        context.put("uri", request.getRequestURI());
        return context;
    }
}
