/*
 * Wraps a Config that Jackson reads and writes under the JSON key "Config"; the setter returns
 * this so calls can be chained.
 */
package org.zenritec.monitor.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Agent {
    @JsonProperty("Config")
    private Config config;

    public Config getConfig() {
        return config;
    }

    public Agent setConfig(Config config) {
        this.config = config;
        return this;
    }
}
