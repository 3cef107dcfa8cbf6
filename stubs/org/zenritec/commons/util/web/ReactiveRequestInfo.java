// Stand-in for the maker's reactive request description (not served by any registry).
package org.zenritec.commons.util.web;

import java.net.URI;

import org.springframework.http.server.reactive.ServerHttpRequest;

public class ReactiveRequestInfo {

    private final ServerHttpRequest request;

    public ReactiveRequestInfo(ServerHttpRequest request) {
        this.request = request;
    }

    public String getUriScheme() {
        return request.getURI().getScheme();
    }

    /**
     * Host and, when the URI names one, port.
     */
    public String getUriHost() {
        URI uri = request.getURI();
        return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
    }

    public String getContextPath() {
        return request.getPath().contextPath().value();
    }
}
