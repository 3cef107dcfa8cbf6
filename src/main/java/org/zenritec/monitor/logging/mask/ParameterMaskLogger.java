/*
 * Builds the log text for an intercepted method's arguments as name=value pairs, each followed by
 * ", ", including the last. An argument whose parameter name is a key in the LogMask's shields is
 * masked with this logger's own textMask, not with the shield registered under that name. Any
 * other argument goes through LogMask.maskObject. Both setters must be called before use.
 */
package org.zenritec.monitor.logging.mask;

import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.zenritec.monitor.logging.MonitorPreLogger;

public class ParameterMaskLogger implements MonitorPreLogger
{


	private LogMask logMask;

	private TextMask textMask;

	@Override
	public String getLogContent(ProceedingJoinPoint proceedingJoinPoint) {
		MethodSignature methodSignature = (MethodSignature) proceedingJoinPoint.getSignature();
		Object[] argValues = proceedingJoinPoint.getArgs();
		String[] argNames = methodSignature.getParameterNames();

		StringBuilder logContent = new StringBuilder();
		for (int i = 0; i < argNames.length; i++) {
			logContent.append(argNames[i]).append("=");
			if (logMask.getShields().containsKey(argNames[i])) {
				logContent.append(textMask.mask(Objects.toString(argValues[i], null)));
			} else {
				logContent.append(logMask.maskObject(argValues[i]));
			}
			logContent.append(", ");
		}
		return logContent.toString();
	}

	public LogMask getLogMask() {
		return logMask;
	}

	public void setLogMask(LogMask logMask) {
		this.logMask = logMask;
	}

	public TextMask getTextMask() {
		return textMask;
	}

	public void setTextMask(TextMask textMask) {
		this.textMask = textMask;
	}

}
