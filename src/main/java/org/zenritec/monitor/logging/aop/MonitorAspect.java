/*
 * log() is the around advice: unless logging is off for the call, it writes a request line, runs
 * the target under a StopWatch, and writes a response line in a finally block, so failed calls are
 * logged too. Both lines go through output(), which cuts them at max-length, to a logger named
 * after the concrete subclass. The mask loggers are set after construction and may stay null; the
 * lines then serialize values themselves with serialize().
 */
package org.zenritec.monitor.logging.aop;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.RequestMapping;
import org.zenritec.commons.util.serialize.JsonUtil;
import org.zenritec.monitor.logging.MonitorPostLogger;
import org.zenritec.monitor.logging.MonitorPreLogger;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

/**
 * Logs each call of a monitored controller or service: before it, the request, the target and
 * the arguments; after it, the mapping, the result or exception and the elapsed time. With
 * enable-mask the arguments and the result are written by the pre and post loggers. The
 * servlet and reactive subclasses give the request details.
 */
public abstract class MonitorAspect {

    /**
     * Named after the runtime subclass; the Kafka appender is attached to exactly this logger
     * name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected final MonitorLogsInfo monitorLogsInfo;

    private MonitorPreLogger monitorPreLogger;

    private MonitorPostLogger monitorPostLogger;

    protected MonitorAspect(MonitorLogsInfo monitorLogsInfo) {
        this.monitorLogsInfo = monitorLogsInfo;
    }

    public Object log(final ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        final Method method = ((MethodSignature) proceedingJoinPoint.getSignature()).getMethod();
        final Class<?> type = proceedingJoinPoint.getSignature().getDeclaringType();
        // AnnotatedElementUtils also finds DisableMonitorLogging as a meta-annotation; any match
        // runs the target with no log lines.
        if (!monitorLogsInfo.isEnabled()
            || AnnotatedElementUtils.hasAnnotation(method, DisableMonitorLogging.class)
            || AnnotatedElementUtils.hasAnnotation(type, DisableMonitorLogging.class)) {
            return proceedingJoinPoint.proceed();
        }
        // The merged lookup resolves composed mappings, so @GetMapping("/greet") is read as a
        // RequestMapping with path "/greet".
        final RequestMapping apiClassAnnotation = AnnotatedElementUtils.findMergedAnnotation(type, RequestMapping.class);
        final RequestMapping apiMethodAnnotation = AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class);
        // Read before the call, so the response line carries the context seen at entry.
        final String tenant = getRequestContext();
        // Runs before the StopWatch starts, so its cost is not in the elapsed time.
        logPreExecutionData(proceedingJoinPoint, apiClassAnnotation);

        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // On success ex stays null; on failure retVal stays null and the response line shows
        // result=null.
        Object retVal = null;
        Throwable ex = null;
        try {
            retVal = proceedingJoinPoint.proceed();
            return retVal;
        } catch (Throwable t) {
            ex = t;
            // Rethrown unchanged after being kept for the finally block.
            throw t;
        } finally {
            stopWatch.stop();
            // Runs on both paths, after the stopwatch has stopped.
            logPostExecutionData(proceedingJoinPoint, stopWatch, retVal, tenant, apiClassAnnotation, apiMethodAnnotation, ex);
        }
    }

    public void logPreExecutionData(final ProceedingJoinPoint proceedingJoinPoint, final RequestMapping apiClassAnnotation) {
        final StringBuilder builder = new StringBuilder("Request ")
            .append(getRequestContext())
            .append(" from ").append(getRemoteHost()).append(':').append(getRemotePort())
            .append(" headers [").append(getHeaders(headerNames())).append("] -> ")
            .append(target(proceedingJoinPoint))
            .append(" mapping ").append(paths(apiClassAnnotation))
            .append(" args [");
        // Masking needs enable-mask and a pre logger; without either the raw arguments are
        // serialized.
        if (monitorLogsInfo.isEnableMask() && monitorPreLogger != null) {
            builder.append(monitorPreLogger.getLogContent(proceedingJoinPoint));
        } else {
            // Parameter names can be null when the class carries no name data; the arguments are
            // then named arg0, arg1 and so on.
            final String[] names = ((MethodSignature) proceedingJoinPoint.getSignature()).getParameterNames();
            final Object[] args = proceedingJoinPoint.getArgs();
            for (int i = 0; i < args.length; i++) {
                serialize(args[i], names == null ? "arg" + i : names[i], builder);
            }
        }
        // serialize leaves a trailing ", ", so two arguments give "args [a=..., b=..., ]".
        output(builder.append(']').toString());
    }

    public void logPostExecutionData(final ProceedingJoinPoint proceedingJoinPoint,
                                     final StopWatch stopWatch,
                                     final Object retVal,
                                     final String tenant,
                                     final RequestMapping apiClassAnnotation,
                                     final RequestMapping apiMethodAnnotation,
                                     final Throwable ex) {
        final StringBuilder builder = new StringBuilder("Response ").append(tenant)
            .append(" <- ").append(target(proceedingJoinPoint))
            .append(" mapping ").append(paths(apiClassAnnotation)).append(paths(apiMethodAnnotation))
            .append(' ');
        if (monitorLogsInfo.isEnableMask() && monitorPostLogger != null) {
            builder.append("result=").append(monitorPostLogger.getLogContent(proceedingJoinPoint, retVal, ex));
        } else {
            serialize(retVal, "result", builder);
        }
        if (ex != null) {
            // Added after the result part in both branches.
            builder.append(" exception=").append(ex);
        }
        // Only the target call is timed.
        builder.append(" elapsed=").append(stopWatch.getTotalTimeMillis()).append("ms");
        output(builder.toString());
    }

    /**
     * Appends "name=value, ": a multipart value as its size, anything else as JSON, or as its
     * text when it cannot be written as JSON.
     */
    public void serialize(final Object retVal, final String name, final StringBuilder builder) {
        builder.append(name).append('=');
        if (isMultipartValue(retVal)) {
            builder.append("size:").append(getMultipartSize(retVal));
        } else {
            try {
                builder.append(JsonUtil.toJsonString(retVal));
            } catch (RuntimeException e) {
                builder.append(retVal);
            }
        }
        builder.append(", ");
    }

    /**
     * Writes one monitor log line, cut at max-length.
     */
    protected void output(String line) {
        // Example: with max-length 10 a 15-character line becomes its first 10 characters plus
        // "...", 13 in all; a line of 10 or fewer is written as it is.
        final int maxLength = monitorLogsInfo.getMaxLength();
        logger.info(line.length() > maxLength ? line.substring(0, maxLength) + "..." : line);
    }

    private List<String> headerNames() {
        final String names = monitorLogsInfo.getHttpHeaderNames();
        // Null or blank means no headers; "X-Id, ,Accept" gives [X-Id, Accept].
        if (names == null || names.isBlank()) {
            return List.of();
        }
        return Arrays.stream(names.split(",")).map(String::trim).filter(n -> !n.isEmpty()).collect(Collectors.toList());
    }

    private static String target(ProceedingJoinPoint proceedingJoinPoint) {
        // E.g. "org.example.demo.GreetingController.greet()", with no argument types.
        return proceedingJoinPoint.getSignature().getDeclaringTypeName() + "." + proceedingJoinPoint.getSignature().getName() + "()";
    }

    private static String paths(RequestMapping mapping) {
        // path() is an alias of value(), so merged annotations give the paths either way; several
        // paths are joined with commas, and a missing mapping adds nothing.
        return mapping == null ? "" : String.join(",", mapping.path());
    }

    public void setMonitorPreLogger(MonitorPreLogger monitorPreLogger) {
        this.monitorPreLogger = monitorPreLogger;
    }

    public void setMonitorPostLogger(MonitorPostLogger monitorPostLogger) {
        this.monitorPostLogger = monitorPostLogger;
    }

    /**
     * Read twice before the target runs: once for the response line's tenant and once inside the
     * request line.
     */
    protected abstract String getRequestContext();

    protected abstract String getRemoteHost();

    protected abstract int getRemotePort();

    /**
     * Receives the names from http-header-names, possibly an empty list, and returns their text
     * for the request line.
     */
    protected abstract String getHeaders(List<String> httpHeaderNames);

    /**
     * A multipart value is logged as "size:" plus getMultipartSize() instead of JSON.
     */
    protected abstract boolean isMultipartValue(Object object);

    protected abstract long getMultipartSize(Object object);
}
