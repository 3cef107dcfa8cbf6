/*
 * Exposes the application list and the instance event log over HTTP under both the /monitor and
 * /_monitor prefixes, and does no work of its own beyond passing each call to
 * AbstractApplicationController. Each resource has two handlers on the same paths that differ only
 * in the produces type, so Spring picks the JSON or the event-stream handler from the client's
 * Accept header. The class also supplies the two servlet-specific hooks the base class calls:
 * marking the current response as 401 and building the host URL from the current request.
 */
package org.zenritec.monitor.console.ui.servlet;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.CookieValue;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.commons.util.web.ServletRequests;
import org.zenritec.monitor.console.event.InstanceEvent;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.AbstractApplicationController;

@RestController
@RequestMapping(path = {"/monitor", "/_monitor"})
public class ServletApplicationController extends AbstractApplicationController {

    public ServletApplicationController(Collection<? extends ExposableEndpoint<?>> endpoints,
                                        Application application,
                                        InstanceEventLog instanceEventLog,
                                        UserInfo userInfo) {
        super(endpoints, application, instanceEventLog, userInfo);
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"/applications", "/_applications"}, produces = "application/json")
    public List<Application> applications(@CookieValue(name = "moni_id", required = false) String monitorId) {
        return super.applications(monitorId);
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"/applications", "/_applications"}, produces = "text/event-stream")
    public List<Application> applicationsStream() {
        return super.applicationsStream();
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"instances/events", "_instances/_events"}, produces = "application/json")
    public List<InstanceEvent> events() {
        return super.events();
    }

    @Override
    @ResponseBody
    @GetMapping(path = {"instances/events", "_instances/_events"}, produces = "text/event-stream")
    public List<ServerSentEvent<InstanceEvent>> eventsStream() {
        return super.eventsStream();
    }

    @Override
    protected void unauthorizedResponse() {
        HttpServletResponse response = ServletRequests.getCurrentHttpResponse();
        // Only the status is set; nothing is written to the body here.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    @Override
    protected String hostUrl() {
        HttpServletRequest request = ServletRequests.getCurrentHttpRequest();
        String uri = request.getScheme() + "://" + request.getServerName()
            + ":" + request.getServerPort() + request.getContextPath();
        if (!uri.endsWith("/")) {
            uri += "/";
        }
        return uri;
    }
}
