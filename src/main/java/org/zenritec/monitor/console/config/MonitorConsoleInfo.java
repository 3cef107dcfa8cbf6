/*
 * Mutable holder of console settings: an enabled flag, a display name, credentials and a salt.
 * Every setter returns the same instance, so calls can be chained.
 */
package org.zenritec.monitor.console.config;

import org.zenritec.sdk.toolkit.util.NetworkUtil;

public class MonitorConsoleInfo {
    /**
     * Starts disabled; callers must switch it on explicitly.
     */
    private boolean enabled = false;
    private String name;
    private String username;
    private String password;
    private String salt = "_con" + "_pomit";

    /**
     * The name defaults to the local hostname from NetworkUtil, so it is filled even when setName
     * is never called.
     */
    public MonitorConsoleInfo() {
        this.name = NetworkUtil.LOCAL_HOSTNAME;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public MonitorConsoleInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getName() {
        return name;
    }

    public MonitorConsoleInfo setName(String name) {
        this.name = name;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public MonitorConsoleInfo setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public MonitorConsoleInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getSalt() {
        return salt;
    }

    public MonitorConsoleInfo setSalt(String salt) {
        this.salt = salt;
        return this;
    }
}
