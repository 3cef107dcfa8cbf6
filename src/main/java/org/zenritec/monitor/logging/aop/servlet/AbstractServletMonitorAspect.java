/*
 * Supplies the servlet side of the monitor aspect: request context, client host and port, selected
 * headers and upload sizes come from the request that ServletRequests reports as current. When no
 * request is current, lookups give null, or -1 for the port. Uploads are recognized as
 * MultipartFile and sized with their own getSize.
 */
package org.zenritec.monitor.logging.aop.servlet;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;
import org.zenritec.commons.util.web.ServletRequests;
import org.zenritec.monitor.logging.aop.MonitorAspect;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

public abstract class AbstractServletMonitorAspect extends MonitorAspect {

    public AbstractServletMonitorAspect(MonitorLogsInfo monitorLogsInfo) {
        super(monitorLogsInfo);
    }


    @Override
    protected String getRequestContext() {
        return ServletRequests.getRequestContext().toString();
    }

    @Override
    protected String getRemoteHost() {
        HttpServletRequest request = ServletRequests.getCurrentHttpRequest();
        // getRemoteHost gives the client's host name, or its IP when the container does not
        // resolve names.
        return (null != request) ? request.getRemoteHost() : null;
    }

    @Override
    protected int getRemotePort() {
        HttpServletRequest request = ServletRequests.getCurrentHttpRequest();
        return (null != request) ? request.getRemotePort() : -1;
    }

    @Override
    protected String getHeaders(List<String> httpHeaderNames) {
        HttpServletRequest request = ServletRequests.getCurrentHttpRequest();
        // Joins name:value pairs with spaces; getHeader returns only the first value of a repeated
        // header, and a missing header prints as name:null.
        return (null != request) ?
                httpHeaderNames.stream()
                        .map(h -> String.format("%s:%s", h, request.getHeader(h)))
                        .collect(Collectors.joining(" "))
                : null;
    }

    @Override
    protected boolean isMultipartValue(Object object) {
        return (null != object) && (object instanceof MultipartFile);
    }

    @Override
    protected long getMultipartSize(Object object) {
        // Anything that is not a MultipartFile, including null, counts as zero bytes.
        if (!isMultipartValue(object)) {
            return 0;
        }
        MultipartFile multipartFile = (MultipartFile) object;
        return multipartFile.getSize();
    }

}
