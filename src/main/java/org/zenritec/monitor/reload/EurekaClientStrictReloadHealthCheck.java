/*
 * Stricter Eureka reload hook: shutdown stops the whole client and start does nothing.
 */
package org.zenritec.monitor.reload;

import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResult;

public class EurekaClientStrictReloadHealthCheck implements ReloadHealthCheck {

    private EurekaClientService eurekaClientService;

    public EurekaClientStrictReloadHealthCheck(EurekaClientService eurekaClientService) {
        this.eurekaClientService = eurekaClientService;
    }


    @Override
    public String name() {
        return "eurekaClientStrict";
    }

    @Override
    public ReloadHealthCheckResult healthCheck() {
        return new ReloadHealthCheckResult();
    }

    @Override
    public void shutdownEvent() {
        // Nothing is caught here, so an exception escapes into ReloadHealthChecker.shutdown and
        // ends its loop, leaving later checks unprocessed.
        eurekaClientService.stopClient();
    }

    @Override
    public void startEvent() {

    }

}
