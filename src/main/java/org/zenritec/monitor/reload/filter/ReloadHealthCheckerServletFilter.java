/*
 * Servlet filter that intercepts the three health-check paths and writes their JSON answers
 * straight to the response, letting every other request continue down the chain. The check path
 * sets the HTTP status from the aggregated results. Shutdown and startup pass the cipherText, ts
 * and plainText request parameters to the checker and leave the status at the container default.
 */
package org.zenritec.monitor.reload.filter;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.zenritec.monitor.reload.model.ReloadHealthCheckResults;
import org.zenritec.sdk.toolkit.constants.CharsetConstants;

/**
 * 健康检查过滤器(Servlet 相关)
 */
public class ReloadHealthCheckerServletFilter extends ReloadHealthCheckerFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // skip
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The casts assume an HTTP container, so a non-HTTP request would throw ClassCastException
        // here.
        final HttpServletRequest httpRequest = (HttpServletRequest) request;
        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        // getRequestURI excludes the query string but includes the context path, so a path matches
        // only if the whole string is equal.
        final String uri = httpRequest.getRequestURI();
        
        String result;
        if (CHECK_URI.equals(uri)) {
            //healthcheck--获取结果
            ReloadHealthCheckResults results = healthChecksResult();
            httpResponse.setStatus(results.getHttpStatus());
            output(results.getCheckResultText(), httpResponse);
            // Returning without calling the chain ends handling here, so no later filter or
            // servlet sees the health-check request.
            return;
        } else if (SHUTDOWN_URI.equals(uri)) {
            //healthcheck--关闭
            result = shutdownHealthCheck(httpRequest.getParameter("cipherText"), httpRequest.getParameter("ts"),
                    httpRequest.getParameter("plainText"));
            output(result, httpResponse);
            return;
        } else if (STARTUP_URI.equals(uri)){
            //healthcheck--开启
            result = startupHealthCheck(httpRequest.getParameter("cipherText"), httpRequest.getParameter("ts"),
                    httpRequest.getParameter("plainText"));
            output(result, httpResponse);
            return;
        }
        
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
        // skip
    }

    /**
     * The content type is set before writing, because headers can no longer change once the flush
     * commits the response.
     */
    private void output(String text, HttpServletResponse httpResponse) throws IOException {
        httpResponse.setContentType("application/json; charset=utf-8");
        final OutputStream out = httpResponse.getOutputStream();
        out.write(text.getBytes(CharsetConstants.UTF_8));
        out.flush();
    }
}
