package org.zenritec.monitor.health.idicator;

/**
 * Thrown by {@link OnceHealthIndicator#check()} while the application is not ready yet.
 */
public class NotReadyException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotReadyException(String message) {
        super(message);
    }
}
