package org.zenritec.monitor.health.idicator;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;

/**
 * Runs {@link #check()} until it has passed once; from then on the indicator always reports up.
 */
public abstract class OnceHealthIndicator extends AbstractHealthIndicator {

    private AtomicBoolean completed = new AtomicBoolean(false);

    @Override
    protected void doHealthCheck(Health.Builder builder) throws Exception {
        // When check() throws, the flag stays false and the exception propagates.
        // AbstractHealthIndicator then reports down, and check() runs again on the next call.
        if (!completed.get()) {
            check();
            // Concurrent callers can each run check() before the flag is set. compareAndSet only
            // makes the flip happen once.
            completed.compareAndSet(false, true);
        }
        builder.up();
    }

    protected abstract void check() throws NotReadyException;
}
