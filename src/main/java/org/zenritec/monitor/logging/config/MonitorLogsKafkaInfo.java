/*
 * Holds the Kafka topic and broker list used for monitor logs; the topic starts as null and the
 * list starts empty.
 */
package org.zenritec.monitor.logging.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Web request monitoring logs, supports sending logs to Kafka.
 */
public class MonitorLogsKafkaInfo {

    private String topic;
    private List<String> bootstrapServers = new ArrayList<>();

    public final String getTopic() {
        return topic;
    }

    public final void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Returns the live list, so a caller adding servers changes this object.
     */
    public final List<String> getBootstrapServers() {
        return bootstrapServers;
    }

    public final void setBootstrapServers(List<String> bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }
}
