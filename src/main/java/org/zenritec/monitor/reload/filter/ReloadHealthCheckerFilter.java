/*
 * Base for the health-check filters: it defines three fixed paths, a check path plus shutdown and
 * startup paths nested under it, and routes each to a static call on ReloadHealthChecker, so every
 * subclass shares the same checker state.
 */
package org.zenritec.monitor.reload.filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zenritec.monitor.reload.ReloadHealthChecker;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResults;

/**
 * 健康检查过滤器基类
 */
public abstract class ReloadHealthCheckerFilter {

    // 健康检查地址
    protected static final String CHECK_URI = "/_healthcheck";
    // 健康检查地址(下线)
    protected static final String SHUTDOWN_URI = CHECK_URI + "/_shutdown";
    // 健康检查地址(上线)
    protected static final String STARTUP_URI = CHECK_URI + "/_startup";
    // 健康检查地址集合
    public final static String[] URLS = new String[] { CHECK_URI, SHUTDOWN_URI, STARTUP_URI };

    /**
     * Created per instance with the runtime subclass, so log output is tagged with the concrete
     * filter class.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected ReloadHealthCheckerFilter() {

    }

    //健康检查--返回所有结果
    protected final ReloadHealthCheckResults healthChecksResult() {
        return ReloadHealthChecker.healthChecksResult();
    }

    //健康检查--启动
    protected final String startupHealthCheck(final String cipherText, final String timestamp, final String plainText) {
       // The parameters pass through unchanged, so any handling of null values lies in
       // ReloadHealthChecker.
       return ReloadHealthChecker.startup(cipherText, timestamp, plainText);
    }
    //健康检查--关闭
    protected final String shutdownHealthCheck(final String cipherText, final String timestamp, final String plainText) {
        return ReloadHealthChecker.shutdown(cipherText, timestamp, plainText);
    }
}
