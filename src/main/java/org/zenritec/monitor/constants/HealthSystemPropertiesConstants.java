/*
 * Adds the property key that turns the health timer on or off to the shared system-property
 * constants.
 */
package org.zenritec.monitor.constants;

import org.zenritec.commons.constants.SystemPropertiesConstants;

public interface HealthSystemPropertiesConstants extends SystemPropertiesConstants {
    String MENAGEMENT_HEALTH_TIMER_ENABLED = "management.health.timer.enabled";
}
