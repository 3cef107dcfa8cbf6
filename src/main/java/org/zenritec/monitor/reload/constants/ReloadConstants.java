/*
 * Holds the shared name string used for the health-check filter.
 */
package org.zenritec.monitor.reload.constants;

public interface ReloadConstants {

    String HEALTH_CHECK_FILTER_NAME = "healthCheckFilter";
}
