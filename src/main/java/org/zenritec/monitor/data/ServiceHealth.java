package org.zenritec.monitor.data;

/**
 * A type of MonitorRegistrationService; nothing reads its members yet.
 */
public class ServiceHealth {
}
