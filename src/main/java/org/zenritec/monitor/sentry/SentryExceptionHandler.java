/*
 * Forwards exceptions and plain messages to Sentry as events, behind static switches shared by
 * every caller. Each public sender builds an EventBuilder and hands it to sendEventBuilder, which
 * captures it only after setEnabled(true) and setEnv with a non-null Environment have both been
 * called; otherwise the event is only logged at debug level. The release and environment strings
 * are stamped when the event is sent, so setting them later affects only events sent afterwards.
 */
package org.zenritec.monitor.sentry;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;

public class SentryExceptionHandler {
    private static Logger log = LoggerFactory.getLogger(SentryExceptionHandler.class);
    private static Environment env;
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SentryExceptionHandler.enabled = enabled;
    }

    public static void setEnv(Environment env) {
        SentryExceptionHandler.env = env;
    }

    /**
     * Passes only when sending is enabled, an Environment has been set and the event is non-null;
     * for the Environment only its presence is checked.
     */
    private static boolean record(Object o) {
        if (!isEnabled()) {
            return false;
        } else if (env == null) {
            return false;
        } else if (o == null) {
            return false;
        }
        return true;
    }

    private static boolean checkThrowable(Throwable t) {
        if (t == null) {
            return false;
        }
        return true;
    }


    /**
     * The message is the thread's toString followed by the exception message, which prints as null
     * when the exception has none; a null throwable is only logged.
     */
    public static void onException(Thread thread, Throwable t) {
        if (checkThrowable(t)) {
            sendEventBuilder(new EventBuilder()
                    .withMessage(thread.toString() + " " + t.getMessage())
                    .withLevel(Event.Level.ERROR)
                    .withSentryInterface(new ExceptionInterface(t)));
        } else {
            log.debug("ignored exception", t);
        }
    }

    /**
     * Attaches the given logger name to the event in place of the thread description.
     */
    public static void onException(String logger, Throwable t) {
        if (checkThrowable(t)) {
            sendEventBuilder(new EventBuilder()
                    .withMessage(t.getMessage())
                    .withLevel(Event.Level.ERROR)
                    .withLogger(logger)
                    .withSentryInterface(new ExceptionInterface(t)));
        } else {
            log.debug("ignored exception", t);
        }
    }


    public static void sendErrorMessage(String message) {
        sendEventBuilder(new EventBuilder()
                .withMessage(message)
                .withLevel(Event.Level.ERROR));
    }

    public static void sendWarningMessage(String message) {
        sendEventBuilder(new EventBuilder()
                .withMessage(message)
                .withLevel(Event.Level.WARNING));
    }

    public static void sendInfoMessage(String message) {
        sendEventBuilder(new EventBuilder()
                .withMessage(message)
                .withLevel(Event.Level.INFO));
    }

    public static void sendEventBuilder(EventBuilder eventBuilder) {
        if (record(eventBuilder)) {
            // Stamped here rather than when the builder is made, so the current release and
            // environment apply to each event.
            eventBuilder.withRelease(release);
            eventBuilder.withEnvironment(environment);
            Sentry.capture(eventBuilder);
        } else {
            log.debug("ignored event {}", eventBuilder);
        }
    }

    /**
     * Defaults sent with every event until setRelease or setEnvironment replaces them.
     */
    private static String release = "none@none";

    private static String environment = "none";

    public static String getRelease() {
        return release;
    }

    public static void setRelease(String release) {
        SentryExceptionHandler.release = release;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static void setEnvironment(String environment) {
        SentryExceptionHandler.environment = environment;
    }
}
