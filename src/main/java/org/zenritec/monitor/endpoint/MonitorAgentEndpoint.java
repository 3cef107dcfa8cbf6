/*
 * Builds a single Agent at construction whose Config carries the given group as its data center.
 * getNodes returns that same instance on every call.
 */
package org.zenritec.monitor.endpoint;

import org.zenritec.monitor.data.Agent;
import org.zenritec.monitor.data.Config;

public class MonitorAgentEndpoint {

    private String group;

    private final Agent agent;

    public MonitorAgentEndpoint(String group) {
        this.group = group;
        this.agent = new Agent().setConfig(new Config().setDataCenter(this.group));
    }

    public Agent getNodes() {
        return agent;
    }
}
