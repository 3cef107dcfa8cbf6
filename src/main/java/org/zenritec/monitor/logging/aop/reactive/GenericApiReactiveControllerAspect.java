/*
 * Aspect for reactive controllers. It wraps every method of a RemoteService or RemoteApiController
 * type that has no Monitor annotation on itself or its class, and hands the call to the inherited
 * log logic. It also records at info level any exception thrown by a method of those types.
 */
package org.zenritec.monitor.logging.aop.reactive;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zenritec.monitor.logging.aop.ControllerAspect;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

@Aspect
public class GenericApiReactiveControllerAspect extends AbstractReactiveMonitorAspect implements ControllerAspect {

    public GenericApiReactiveControllerAspect(final MonitorLogsInfo monitorLogsInfo) {
        // Uses a logger named after this class; the other constructor accepts a caller-supplied
        // logger.
        this(LoggerFactory.getLogger(GenericApiReactiveControllerAspect.class), monitorLogsInfo);
    }

    public GenericApiReactiveControllerAspect(final Logger logger, final MonitorLogsInfo monitorLogsInfo) {
        super(monitorLogsInfo);
        // Sets the inherited logger field that onException writes to.
        this.logger = logger;
    }

    @Pointcut("within(@org.zenritec.core.web.remote.annotation.RemoteService *)"
            + " ||within(@org.zenritec.core.web.remote.annotation.RemoteApiController *)")
    public void allPublicControllerMethodsPointcut() {
    }

    @Override
    @Around("allPublicControllerMethodsPointcut() && !methodOrClassMonitorEnabledPointcut() ")
    public Object log(final ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        return super.log(proceedingJoinPoint);
    }

    @Pointcut("@annotation(org.zenritec.monitor.logging.aop.Monitor)"
            + " || @within(org.zenritec.monitor.logging.aop.Monitor)")
    public void methodOrClassMonitorEnabledPointcut() {
    }

    @Override
    @AfterThrowing(pointcut = "allPublicControllerMethodsPointcut()", throwing = "t")
    public void onException(final JoinPoint joinPoint, final Throwable t) {
        final String methodName = joinPoint.getSignature().getName() + "()";
        logger.info(methodName + " threw exception: [" + t + "]");
    }

}
