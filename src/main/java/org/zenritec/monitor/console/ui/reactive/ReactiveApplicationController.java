/*
 * Reactive web endpoints that expose application lists and instance events, either as JSON or as
 * server-sent event streams, and leave the data to the shared base controller. This class supplies
 * the two hooks the base class needs that depend on the request: how to answer with a 401 status
 * and how to build the host URL from the current reactive request. Each mapping answers under both
 * a plain path and an underscore-prefixed path.
 */
package org.zenritec.monitor.console.ui.reactive;

import java.util.Collection;
import java.util.List;

import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.commons.util.web.ReactiveRequestInfo;
import org.zenritec.commons.util.web.ReactiveRequests;
import org.zenritec.monitor.console.constants.MonitorConsoleConstants;
import org.zenritec.monitor.console.event.InstanceEvent;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.AbstractApplicationController;

@RestController
@RequestMapping(path = {"/monitor", "/_monitor"})
public class ReactiveApplicationController extends AbstractApplicationController {

    public ReactiveApplicationController(Collection<? extends ExposableEndpoint<?>> endpoints,
                                         Application application,
                                         InstanceEventLog instanceEventLog,
                                         UserInfo userInfo
    ) {
        super(endpoints, application, instanceEventLog, userInfo);
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"/applications", "/_applications"}, produces = MediaType.APPLICATION_JSON_VALUE)
    public List<Application> applications(@CookieValue(name = MonitorConsoleConstants.CONSOLE_MONITOR_ID_COOKIE_NAME, required = false) String monitorId) {
        return super.applications(monitorId);
    }

    // Shares its paths with the JSON mapping above; Spring picks this one when the client accepts
    // text/event-stream.
    @Override
    @ResponseBody
    @GetMapping(path = {"/applications", "/_applications"}, produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public List<Application> applicationsStream() {
        return super.applicationsStream();
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"instances/events", "_instances/_events"}, produces = MediaType.APPLICATION_JSON_VALUE)
    public List<InstanceEvent> events() {
        return super.events();
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"instances/events", "_instances/_events"}, produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public List<ServerSentEvent<InstanceEvent>> eventsStream() {
        return super.eventsStream();
    }

    // Only sets the 401 status on the current response; no body is written here.
    @Override
    protected void unauthorizedResponse() {
        ServerHttpResponse response = ReactiveRequests.getCurrentHttpResponse();
        response.setStatusCode(HttpStatus.UNAUTHORIZED);
    }

    @Override
    protected String hostUrl() {
        ReactiveRequestInfo requestInfo = ReactiveRequests.getCurrentRequestInfo();
        String uri = requestInfo.getUriScheme() + "://" + requestInfo.getUriHost() + requestInfo.getContextPath();
        // Ensures a trailing slash so callers can append relative paths without adding one.
        if (!uri.endsWith("/")) {
            uri += "/";
        }
        return uri;
    }
}
