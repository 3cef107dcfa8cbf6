/*
 * Holds the monitor console settings: an on/off switch, a display name, login username and
 * password, and a salt. Each value has a getter and a setter that returns this same instance.
 */
package org.zenritec.monitor;

import org.zenritec.commons.util.Networks;

public class MonitorConsoleInfo {

    private boolean enabled = true;
    private String name = Networks.LOCAL_HOSTNAME;
    /**
     * Username and password stay null until their setters run, and nothing here checks or encodes
     * them.
     */
    private String username;
    private String password;
    private String salt = "_con_pomit";

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Every setter returns this, so settings can be chained, e.g. new
     * MonitorConsoleInfo().setUsername(u).setPassword(p).
     */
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

    public MonitorConsoleInfo setUsername(String userName) {
        this.username = userName;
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
