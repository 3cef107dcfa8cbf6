package org.zenritec.monitor.reload;

import org.zenritec.monitor.reload.model.ReloadHealthCheckResult;

/**
 * Fallback check that returns a fresh empty result and does nothing on shutdown or start. Its
 * constructor is package-private, so only this package creates it.
 */
public class DefaultReloadHealthCheck implements ReloadHealthCheck {
    DefaultReloadHealthCheck() {
    }

    @Override
    public String name() {
        return "default";
    }

    @Override
    public ReloadHealthCheckResult healthCheck() {
        return new ReloadHealthCheckResult();
    }

    @Override
    public void shutdownEvent() {

    }

    @Override
    public void startEvent() {

    }
}
