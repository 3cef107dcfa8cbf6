/*
 * Shared URL prefix and cookie name used by the monitor console.
 */
package org.zenritec.monitor.console.constants;

public interface MonitorConsoleConstants {
    String CONSOLE_URL_PREFIX = "/monitor";
    String CONSOLE_MONITOR_ID_COOKIE_NAME = "moni_id";
}
