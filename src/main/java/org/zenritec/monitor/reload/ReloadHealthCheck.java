/*
 * Contract for a named check that reports status and reacts to reload shutdown and start events.
 */
package org.zenritec.monitor.reload;

import org.zenritec.monitor.reload.model.ReloadHealthCheckResult;

public interface ReloadHealthCheck {

    /**
     * Used as the registry key, so two checks with the same name cannot both be registered.
     */
    String name();

    /**
     * 健康检查结果
     *
     * @return 健康检查结果
     */
    ReloadHealthCheckResult healthCheck();

    /**
     * 关闭事件
     */
    void shutdownEvent();

    /**
     * 启动事件
     */
    void startEvent();
}
