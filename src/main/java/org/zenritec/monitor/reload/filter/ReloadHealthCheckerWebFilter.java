/*
 * Reactive counterpart of the servlet filter: the same three paths are answered with JSON written
 * to the exchange's response, and all other paths go on through the WebFilterChain. Shutdown and
 * startup read cipherText, ts and plainText from the query string only, taking the first value
 * when a name repeats.
 */
package org.zenritec.monitor.reload.filter;

import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.util.MultiValueMap;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResults;
import org.zenritec.sdk.toolkit.constants.CharsetConstants;
import org.zenritec.sdk.toolkit.util.ExceptionUtil;

import reactor.core.publisher.Mono;

/**
 * 健康检查过滤器(Web 相关)
 */
public class ReloadHealthCheckerWebFilter extends ReloadHealthCheckerFilter implements WebFilter {

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        final ServerHttpRequest request = exchange.getRequest();
        final ServerHttpResponse response = exchange.getResponse();

        // getPath gives the path without the query string, and it is compared exactly against the
        // fixed paths.
        final String uri = request.getURI().getPath();
        MultiValueMap<String, String> uriParams = request.getQueryParams();
        String result;

        if (CHECK_URI.equals(uri)) {
        	//healthcheck--获取结果
        	ReloadHealthCheckResults results = healthChecksResult();
            // The raw status accepts any int code, such as the up or down code from
            // ReloadHealthCheckResults.
            response.setRawStatusCode(results.getHttpStatus());
            return output(results.getCheckResultText(), response);
        } else if (SHUTDOWN_URI.equals(uri)) {
            //healthcheck--关闭
            result = shutdownHealthCheck(uriParams.getFirst("cipherText"), uriParams.getFirst("ts"),
                    uriParams.getFirst("plainText"));
            return output(result, response);
        } else if (STARTUP_URI.equals(uri)){
            //healthcheck--开启
            result = startupHealthCheck(uriParams.getFirst("cipherText"), uriParams.getFirst("ts"),
                    uriParams.getFirst("plainText"));
            return output(result, response);
        }
        
        
        // Only non-matching paths reach the chain, because health-check responses are complete
        // after output.
        return chain.filter(exchange);
    }

    private Mono<Void> output(String data, ServerHttpResponse response) {
        response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        // Errors during the write are logged with their stack trace but still propagate through
        // the returned Mono.
        return response.writeWith(Mono.just(response.bufferFactory().wrap(data.getBytes(CharsetConstants.UTF_8))))
                .doOnError(error -> log.error("{}", ExceptionUtil.stackTrace(error)));
    }
}
