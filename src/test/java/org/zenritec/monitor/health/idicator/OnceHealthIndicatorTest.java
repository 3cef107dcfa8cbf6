/*
 * Drives an OnceHealthIndicator whose check fails until the ready flag is set. It must report DOWN
 * with the exception text in the error detail, then UP, and stop calling check after one success.
 */
package org.zenritec.monitor.health.idicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

class OnceHealthIndicatorTest {

    /**
     * Read by the anonymous check and flipped by the test between health calls.
     */
    boolean ready;
    int checks;

    final OnceHealthIndicator indicator = new OnceHealthIndicator() {
        @Override
        protected void check() throws NotReadyException {
            checks++;
            if (!ready) {
                throw new NotReadyException("not yet");
            }
        }
    };

    @Test
    void isDownUntilTheCheckPassesOnceThenStaysUp() {
        Health down = indicator.health();
        assertEquals(Status.DOWN, down.getStatus());
        assertTrue(down.getDetails().get("error").toString().contains("NotReadyException: not yet"));
        ready = true;
        assertEquals(Status.UP, indicator.health().getStatus());
        ready = false;
        assertEquals(Status.UP, indicator.health().getStatus());
        // One failing and one passing check; the third health call skips check, so resetting ready
        // to false has no effect.
        assertEquals(2, checks);
    }
}
