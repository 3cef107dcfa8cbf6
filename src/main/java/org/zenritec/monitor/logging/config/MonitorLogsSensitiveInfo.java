package org.zenritec.monitor.logging.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Masking rules of the logback converter: per logger name, regexes split by ";" or "OFF" for no
 * masking. The default (global) rule stays on unless enable-default-rule is false.
 */
public class MonitorLogsSensitiveInfo {

    private Map<String, String> rules = new LinkedHashMap<>();
    private boolean enableDefaultRule = true;

    public Map<String, String> getRules() {
        return rules;
    }

    public void setRules(Map<String, String> rules) {
        this.rules = rules;
    }

    public boolean isEnableDefaultRule() {
        return enableDefaultRule;
    }

    public void setEnableDefaultRule(boolean enableDefaultRule) {
        this.enableDefaultRule = enableDefaultRule;
    }
}
