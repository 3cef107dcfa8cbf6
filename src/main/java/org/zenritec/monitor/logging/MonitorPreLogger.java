/*
 * Builds the text to log from an AspectJ join point alone, with no result or exception available.
 */
package org.zenritec.monitor.logging;

import org.aspectj.lang.ProceedingJoinPoint;

public interface MonitorPreLogger {
    String getLogContent(ProceedingJoinPoint point);

}
