/*
 * Builds the console's data per request: applications() checks the token passed by the caller,
 * then lists this application with the URL of each exposed actuator endpoint, using hostUrl() from
 * the subclass so the links follow the host the request came to. Events come from the shared
 * InstanceEventLog as a copied list.
 */
package org.zenritec.monitor.console.ui;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.boot.actuate.endpoint.ExposableEndpoint;
import org.springframework.boot.actuate.endpoint.web.PathMappedEndpoint;
import org.springframework.http.codec.ServerSentEvent;
import org.zenritec.monitor.console.event.InstanceEvent;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;

/**
 * The console's data: this application with its actuator endpoints, and the events of this
 * instance. The servlet and reactive controllers give the request details.
 */
public abstract class AbstractApplicationController {

    private final Collection<? extends ExposableEndpoint<?>> endpoints;
    private final Application application;
    private final InstanceEventLog instanceEventLog;
    private final UserInfo userInfo;

    protected AbstractApplicationController(Collection<? extends ExposableEndpoint<?>> endpoints,
                                            Application application,
                                            InstanceEventLog instanceEventLog,
                                            UserInfo userInfo) {
        this.endpoints = endpoints;
        this.application = application;
        this.instanceEventLog = instanceEventLog;
        this.userInfo = userInfo;
    }

    /**
     * A missing or wrong token gets unauthorizedResponse() and no body.
     */
    public List<Application> applications(String monitorId) {
        // A null UserInfo rejects every call; otherwise a bad token makes the subclass set the
        // unauthorized response and the handler return null.
        if (userInfo == null || !userInfo.isValidToken(monitorId)) {
            unauthorizedResponse();
            return null;
        }
        return currentApplications();
    }

    public List<Application> applicationsStream() {
        return currentApplications();
    }

    public List<InstanceEvent> events() {
        return instanceEventLog.getEvents();
    }

    /**
     * Each event becomes a server-sent event whose id is its version and whose name is its type,
     * which EventStreamListWriter writes as id: and event: lines.
     */
    public List<ServerSentEvent<InstanceEvent>> eventsStream() {
        return events().stream()
            .map(event -> ServerSentEvent.builder(event).id(String.valueOf(event.getVersion())).event(event.getType()).build())
            .collect(Collectors.toList());
    }

    private List<Application> currentApplications() {
        String url = hostUrl();
        String base = application.getManagementPath().replaceAll("^/+|/+$", "");
        String managementUrl = base.isEmpty() ? url : url + base + "/";
        Map<String, String> endpointUrls = new LinkedHashMap<>();
        for (ExposableEndpoint<?> endpoint : endpoints) {
            // A path-mapped endpoint uses its root path, which can differ from its id; other
            // endpoints use the id.
            String path = (endpoint instanceof PathMappedEndpoint)
                ? ((PathMappedEndpoint) endpoint).getRootPath() : endpoint.getEndpointId().toString();
            // The map is keyed by endpoint id in the supplier's order; a later endpoint with the
            // same id replaces the earlier URL.
            endpointUrls.put(endpoint.getEndpointId().toString(), managementUrl + path);
        }
        return List.of(new Application(application.getName(), application.getManagementPath(), url, endpointUrls));
    }

    protected abstract void unauthorizedResponse();

    /**
     * scheme://host:port/contextPath/ of the current request.
     */
    protected abstract String hostUrl();
}
