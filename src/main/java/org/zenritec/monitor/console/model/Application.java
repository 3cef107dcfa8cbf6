package org.zenritec.monitor.console.model;

import java.util.Map;

/**
 * The monitored application: its name, its URL and its exposed actuator endpoints with their URLs.
 */
public class Application {

    private final String name;
    /**
     * The actuator base path, e.g. "/actuator".
     */
    private final String managementPath;
    private final String url;
    private final Map<String, String> endpoints;

    public Application(String name, String managementPath) {
        this(name, managementPath, null, Map.of());
    }

    public Application(String name, String managementPath, String url, Map<String, String> endpoints) {
        this.name = name;
        this.managementPath = managementPath;
        this.url = url;
        this.endpoints = endpoints;
    }

    public String getName() {
        return name;
    }

    public String getManagementPath() {
        return managementPath;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getEndpoints() {
        return endpoints;
    }
}
