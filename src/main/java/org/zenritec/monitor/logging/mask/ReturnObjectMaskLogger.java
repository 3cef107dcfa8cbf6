/*
 * Renders an intercepted method's return value through LogMask.maskObject, so a null result gives
 * null and shielded fields are masked; the join point and any throwable are not used.
 */
package org.zenritec.monitor.logging.mask;

import org.aspectj.lang.ProceedingJoinPoint;
import org.zenritec.monitor.logging.MonitorPostLogger;

public class ReturnObjectMaskLogger implements MonitorPostLogger
{

	private LogMask logMask;

	private TextMask textMask;

	@Override
	public String getLogContent(ProceedingJoinPoint proceedingJoinPoint, Object result, Throwable throwable) {
		return logMask.maskObject(result);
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
