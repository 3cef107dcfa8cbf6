/*
 * Static name-keyed registry of reload checks shared by the whole process. Checks are added once
 * by name and read either singly or all at once.
 */
package org.zenritec.monitor.reload;

import java.util.Map;
import java.util.Set;

import org.zenritec.sdk.toolkit.util.collection.CollUtil;
import org.zenritec.sdk.toolkit.util.lang.ObjUtil;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

public class ReloadHealthCheckManager {

    private ReloadHealthCheckManager() {

    }

    /**
     * The map is never reassigned after initialization; concurrent access relies on the map
     * itself.
     */
    private static volatile Map<String, ReloadHealthCheck> healthChecks = CollUtil.concurrentMap();

    public static ReloadHealthCheck getHealthCheck(String name) {
        // A blank name gives null, so ReloadHealthChecker.healthCheck throws NullPointerException
        // for it.
        if (StrUtil.isBlank(name)) {
            return null;
        }
        // The fallback DefaultReloadHealthCheck is built on every call, even on a hit, because
        // Java evaluates the argument before defaultIfNull runs. It is never stored in the map.
        return ObjUtil.defaultIfNull(healthChecks.get(name), createHealthCheck());
    }

    /**
     * 获取健康检查实现 返回值不可修改
     *
     * @return 不可修改的健康检查集合
     */
    public static Set<ReloadHealthCheck> getHealthChecks() {
        return CollUtil.unmodifiableSet(healthChecks.values());
    }

    /**
     * 添加一个healthCheck
     *
     * @param healthCheck 要添加的健康检查
     */
    public static void addHealthCheck(ReloadHealthCheck healthCheck) {
        if (null == healthCheck) {
            return;
        }
        // On a duplicate name, the first check stays and the new one is ignored.
        healthChecks.putIfAbsent(healthCheck.name(), healthCheck);
    }

    private static ReloadHealthCheck createHealthCheck() {
        return new DefaultReloadHealthCheck();
    }

}
