/*
 * Defines Micrometer metrics property keys for the collector timing, counter and timer settings,
 * each built by joining suffixes onto one common prefix.
 */
package org.zenritec.monitor.constants;

import org.zenritec.commons.constants.SystemPropertiesConstants;

public interface MetricsSystemPropertiesConstants extends SystemPropertiesConstants {
    String MENAGEMENT_METRCIS_MICROMETER_PREFIX = "management.metrics.micrometer";

    String MENAGEMENT_METRCIS_MICROMETER_COLLECTOR_TIMING_ENABLED = MENAGEMENT_METRCIS_MICROMETER_PREFIX
        + ".collector.timing.enabled";

    String MENAGEMENT_METRCIS_MICROMETER_COUNTER_PREFIX = MENAGEMENT_METRCIS_MICROMETER_PREFIX + ".counter";
    String MENAGEMENT_METRCIS_MICROMETER_COUNTER_ENABLED = MENAGEMENT_METRCIS_MICROMETER_COUNTER_PREFIX + ".enabled";
    /**
     * Built from the counter enabled key, so the value is
     * management.metrics.micrometer.counter.enabled.expression.
     */
    String MENAGEMENT_METRCIS_MICROMETER_COUNTER_EXPRESSION =
        String.format("%s.expression", MENAGEMENT_METRCIS_MICROMETER_COUNTER_ENABLED);

    String MENAGEMENT_METRCIS_MICROMETER_TIMER_PREFIX = MENAGEMENT_METRCIS_MICROMETER_PREFIX + ".timer";
    String MENAGEMENT_METRCIS_MICROMETER_TIMER_ENABLED = MENAGEMENT_METRCIS_MICROMETER_TIMER_PREFIX + ".enabled";
    /**
     * Built from the timer prefix, so the value is management.metrics.micrometer.timer.expression.
     */
    String MENAGEMENT_METRCIS_MICROMETER_TIMER_EXPRESSION =
        String.format("%s.expression", MENAGEMENT_METRCIS_MICROMETER_TIMER_PREFIX);
}
