/*
 * Builds the text to log for an AspectJ join point from the join point, its result and any thrown
 * exception.
 */
package org.zenritec.monitor.logging;

import org.aspectj.lang.ProceedingJoinPoint;

public interface MonitorPostLogger {
    String getLogContent(ProceedingJoinPoint point, Object result, Throwable t);

}
