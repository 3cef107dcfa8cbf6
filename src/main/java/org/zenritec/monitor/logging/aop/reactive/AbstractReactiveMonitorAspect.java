/*
 * Supplies the WebFlux side of the monitor aspect: request context, client host and port, selected
 * header values and upload sizes are all read from the request that ReactiveRequests reports as
 * current. Every request lookup yields null, or -1 for the port, when no request is current, so
 * logging can continue outside a request. Uploads are recognized as FilePart and sized by summing
 * their data buffers.
 */
package org.zenritec.monitor.logging.aop.reactive;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.codec.multipart.FilePart;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.zenritec.commons.util.web.ReactiveRequests;
import org.zenritec.monitor.logging.aop.MonitorAspect;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

public abstract class AbstractReactiveMonitorAspect extends MonitorAspect {
    public AbstractReactiveMonitorAspect(MonitorLogsInfo monitorLogsInfo) {
        super(monitorLogsInfo);
    }

    @Override
    protected String getRequestContext() {
        return ReactiveRequests.getRequestContext().toString();
    }

    @Override
    protected String getRemoteHost() {
        ServerHttpRequest request = ReactiveRequests.getCurrentHttpRequest();
        // The host comes from the peer socket address, and getHostName may trigger a reverse name
        // lookup.
        return (null != request) ? request.getRemoteAddress().getHostName() : null;
    }

    @Override
    protected int getRemotePort() {
        ServerHttpRequest request = ReactiveRequests.getCurrentHttpRequest();
        return (null != request) ? request.getRemoteAddress().getPort() : -1;
    }

    @Override
    protected String getHeaders(List<String> httpHeaderNames) {
        ServerHttpRequest request = ReactiveRequests.getCurrentHttpRequest();
        // Builds space-separated name:value pairs in list order; an absent header prints as
        // name:null, and an empty name list gives an empty string.
        return (null != request) ?
                httpHeaderNames.stream()
                        .map(h -> String.format("%s:%s", h, request.getHeaders().getFirst(h)))
                        .collect(Collectors.joining(" "))
                : null;
    }

    @Override
    protected boolean isMultipartValue(Object object) {
        return (null != object) && (object instanceof FilePart);
    }

    @Override
    protected long getMultipartSize(Object object) {
        if (!isMultipartValue(object)) {
            return 0;
        }
        FilePart filePart = (FilePart) object;
        // The size is the byte count of all the part's buffers. A non-blocking thread may not wait,
        // so there it counts what the part hands over at once, or -1 when nothing is at hand.
        Mono<Long> size = filePart.content().reduce(0L, (sum, buffer) -> sum + buffer.readableByteCount());
        return Schedulers.isInNonBlockingThread() ? size.toFuture().getNow(-1L) : size.block();
    }
}
