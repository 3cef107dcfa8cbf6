/*
 * Builds the Prometheus metrics facade from Spring settings: the service id comes from the
 * application name, and the SSL flag and server port come from properties, each with a fallback.
 */
package org.zenritec.monitor.metrics.micrometer.prometheus;

import io.micrometer.prometheus.PrometheusMeterRegistry;

import org.springframework.core.env.Environment;
import org.zenritec.commons.constants.Constants;
import org.zenritec.commons.constants.SystemPropertiesConstants;

public class MetricsFacade extends PrometheusMeterFacade {

    public MetricsFacade(Environment env, PrometheusMeterRegistry meterRegistry) {
        // getRequiredProperty throws IllegalStateException when the application name is unset. A
        // missing SSL flag becomes false, and a missing port becomes the default port constant.
        super(meterRegistry,
            env.getRequiredProperty("spring.application.name"),
            env.getProperty(SystemPropertiesConstants.Spring.SERVER_SSL_ENABLED, Boolean.class, Boolean.FALSE),
            env.getProperty(SystemPropertiesConstants.Spring.SERVER_PORT, Integer.class, Constants.Spring.DEFAULT_SERVER_PORT_NUMBER));
    }


}
