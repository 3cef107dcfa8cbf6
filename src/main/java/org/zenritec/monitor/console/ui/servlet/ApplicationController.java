/*
 * Serves the monitor console's application list and instance events under /monitor by passing each
 * request to AbstractApplicationController. This class adds only Spring MVC mappings and two
 * servlet-specific hooks. Each path is mapped twice, once for JSON and once for server-sent
 * events, and Spring picks the handler from the request's Accept header. The hooks reach the
 * current servlet request and response through ServletRequests, so the shared base logic needs no
 * servlet types.
 */
package org.zenritec.monitor.console.ui.servlet;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.commons.util.web.ServletRequests;
import org.zenritec.core.web.HttpResponseStatus;
import org.zenritec.monitor.console.event.InstanceEvent;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.AbstractApplicationController;

@RestController
@RequestMapping(path = "/monitor")
public class ApplicationController extends AbstractApplicationController {

    public ApplicationController(Collection<? extends ExposableEndpoint<?>> endpoints, Application application, InstanceEventLog instanceEventLog, UserInfo userInfo) {
        super(endpoints, application, instanceEventLog, userInfo);
    }

    /**
     * The moni_id cookie is optional, so monitorId is null when the browser sends none, and that
     * null is passed on unchanged.
     */
    @Override
    @ResponseBody
    @GetMapping(path = "/applications", produces = "application/json")
    public List<Application> applications(@CookieValue(name = "moni_id", required = false) String monitorId) {
        return super.applications(monitorId);
    }

    /**
     * This uses the same path as applications, but a request accepting text/event-stream is routed
     * here instead of to the JSON handler.
     */
    @Override
    @ResponseBody
    @GetMapping(path = "/applications", produces = "text/event-stream")
    public List<Application> applicationsStream() {
        return super.applicationsStream();
    }

    /**
     * The path has no leading slash, yet Spring still joins it to the class prefix, giving
     * /monitor/instances/events.
     */
    @Override
    @ResponseBody
    @GetMapping(path = "instances/events", produces = "application/json")
    public List<InstanceEvent> events() {
        return super.events();
    }

    @Override
    @ResponseBody
    @GetMapping(path = "instances/events", produces = "text/event-stream")
    public List<ServerSentEvent<InstanceEvent>> eventsStream() {
        return super.eventsStream();
    }

    @Override
    protected void unauthorizedResponse() {
        // This acts on the response bound to the current request thread and sets status 401
        // without writing a body.
        HttpServletResponse response = ServletRequests.getCurrentHttpResponse();
        response.setStatus(HttpResponseStatus.UNAUTHORIZED.value());
    }

    @Override
    protected String hostUrl() {
        // The base URL is rebuilt from the current servlet request rather than from stored
        // configuration.
        return ServletRequests.serverUrl();
    }
}
