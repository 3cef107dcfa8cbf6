/*
 * Holds a data center name that Jackson reads and writes under the JSON key "Datacenter". The
 * no-argument constructor lets Jackson create an instance, and the setter returns this for
 * chaining.
 */
package org.zenritec.monitor.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Config {
    @JsonProperty("Datacenter")
    private String dataCenter;

    public Config() {}

    public Config(String dataCenter) {
        this.dataCenter = dataCenter;
    }

    public String getDataCenter() {
        return dataCenter;
    }

    public Config setDataCenter(String dataCenter) {
        this.dataCenter = dataCenter;
        return this;
    }
}
