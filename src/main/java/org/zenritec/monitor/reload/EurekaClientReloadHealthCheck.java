/*
 * Reload hook that takes the instance out of Eureka traffic on shutdown and marks it up again on
 * start. Any exception is caught and logged by message only, so a failing registry call never
 * stops the caller's loop.
 */
package org.zenritec.monitor.reload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResult;

public class EurekaClientReloadHealthCheck implements ReloadHealthCheck {

    protected Logger log = LoggerFactory.getLogger(getClass());

    private EurekaClientService eurekaClientService;

    public EurekaClientReloadHealthCheck(EurekaClientService eurekaClientService) {
        this.eurekaClientService = eurekaClientService;
    }

    @Override
    public String name() {
        return "eurekaClient";
    }

    @Override
    public ReloadHealthCheckResult healthCheck() {
        return new ReloadHealthCheckResult();
    }

    @Override
    public void shutdownEvent() {
        // Unregisters first, then sets the status to out of service. If unregisterClient throws,
        // the status call is skipped.
        try {
            eurekaClientService.unregisterClient();
            eurekaClientService.clientStatusOutOfService();

            log.info("EurekaHealthCheck shutdown success.");
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.error("EurekaHealthCheck shutdown failed, caused by {} .", e.getMessage());
        }
    }

    @Override
    public void startEvent() {
        try {
            eurekaClientService.clientStatusUp();
            // Success goes to standard output rather than the logger used for failures.
            System.out.println("EurekaHealthCheck start success.");
        } catch (Exception e) {
            log.error("EurekaHealthCheck start failed, caused by {} .", e.getMessage());
        }
    }
}
