/*
 * Contract for advice around web controller methods: log wraps one invocation and returns its
 * result, onException receives what a method threw, and the two logging hooks take the
 * request-mapping annotations, timing, tenant, result and any exception.
 */
package org.zenritec.monitor.logging.aop;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.RequestMapping;

public interface ControllerAspect {
    Object log(ProceedingJoinPoint proceedingJoinPoint) throws Throwable;

    void onException(final JoinPoint joinPoint, final Throwable t);

    void logPostExecutionData(final ProceedingJoinPoint proceedingJoinPoint,
                              final StopWatch stopWatch,
                              final Object retVal,
                              final String tenant,
                              final RequestMapping apiClassAnnotation,
                              final RequestMapping apiMethodAnnotation,
                              final Throwable ex);

    void logPreExecutionData(final ProceedingJoinPoint proceedingJoinPoint,
                             final RequestMapping apiClassAnnotation);

    /**
     * Appends the value under the given name to the caller's builder instead of returning a
     * string.
     */
    void serialize(final Object retVal, final String name, final StringBuilder builder);
}
