/*
 * Marker annotation for methods or types, kept at runtime so reflection and aspect matching can
 * see it.
 */
package org.zenritec.monitor.logging.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DisableMonitorLogging {
}
