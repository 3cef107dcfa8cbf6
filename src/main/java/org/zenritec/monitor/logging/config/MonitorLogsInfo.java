/*
 * Mutable settings bean for monitor logging, with defaults set at construction: disabled, no
 * pattern, a maximum length of 5000, the x-real-ip header and masking off. The Kafka and
 * sensitive-data settings are nested objects created once with no setters, so they are changed
 * through their getters.
 */
package org.zenritec.monitor.logging.config;

public class MonitorLogsInfo {
    private boolean enabled = false;
    private String pattern;
    private int maxLength = 5000;
    private String httpHeaderNames = "x-real-ip";
    private boolean enableMask = false;
    /**
     * Final and created eagerly, so getKafka never returns null.
     */
    private final MonitorLogsKafkaInfo kafka = new MonitorLogsKafkaInfo();
    private final MonitorLogsSensitiveInfo sensitive = new MonitorLogsSensitiveInfo();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final int getMaxLength() {
        return maxLength;
    }

    public final void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    public final String getHttpHeaderNames() {
        return httpHeaderNames;
    }

    public final void setHttpHeaderNames(String httpHeaderNames) {
        this.httpHeaderNames = httpHeaderNames;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isEnableMask() {
        return enableMask;
    }

    public void setEnableMask(boolean enableMask) {
        this.enableMask = enableMask;
    }

    public final MonitorLogsKafkaInfo getKafka() {
        return kafka;
    }

    public MonitorLogsSensitiveInfo getSensitive() {
        return sensitive;
    }

}
