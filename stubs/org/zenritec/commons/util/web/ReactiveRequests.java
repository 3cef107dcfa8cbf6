// Stand-in for the maker's reactive request helper (not served by any registry). The current
// exchange is held per thread by ExchangeFilter while the handler chain of a request is
// subscribed; every method answers null outside a request.
package org.zenritec.commons.util.web;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.core.Ordered;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

public final class ReactiveRequests {

    private static final ThreadLocal<ServerWebExchange> CURRENT = new ThreadLocal<>();

    private ReactiveRequests() {
    }

    public static ServerHttpRequest getCurrentHttpRequest() {
        ServerWebExchange exchange = CURRENT.get();
        return exchange == null ? null : exchange.getRequest();
    }

    public static ServerHttpResponse getCurrentHttpResponse() {
        ServerWebExchange exchange = CURRENT.get();
        return exchange == null ? null : exchange.getResponse();
    }

    public static ReactiveRequestInfo getCurrentRequestInfo() {
        ServerHttpRequest request = getCurrentHttpRequest();
        return request == null ? null : new ReactiveRequestInfo(request);
    }

    public static String getCurrentRequestContextPath() {
        ServerHttpRequest request = getCurrentHttpRequest();
        return request == null ? null : request.getPath().contextPath().value();
    }

    /**
     * Method and URI of the current request; empty outside a request.
     */
    public static Map<String, String> getRequestContext() {
        ServerHttpRequest request = getCurrentHttpRequest();
        Map<String, String> context = new LinkedHashMap<>();
        if (request == null) {
            return context;
        }
        context.put("method", request.getMethodValue());
        context.put("uri", request.getURI().getRawPath());
        return context;
    }

    /**
     * Makes the exchange current on the thread that subscribes the rest of the chain.
     */
    public static class ExchangeFilter implements WebFilter, Ordered {

        @Override
        public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
            return Mono.defer(() -> {
                CURRENT.set(exchange);
                return chain.filter(exchange);
            }).doFinally(signal -> CURRENT.remove());
        }

        @Override
        public int getOrder() {
            return Ordered.HIGHEST_PRECEDENCE;
        }
    }
}
