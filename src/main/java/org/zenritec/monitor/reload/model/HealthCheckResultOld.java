/*
 * Holds an instance status and a JSON data fragment and renders them as a JSON object with a
 * server time. The status defaults to UP. getHttpStatus collapses any other status to DOWN, and
 * equality uses status and data only.
 */
package org.zenritec.monitor.reload.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.zenritec.core.application.AppInstanceStatus;

/**
 * 检查结果<br>
 */
public class HealthCheckResultOld implements Serializable {

    private static final long serialVersionUID = 8886932821489169380L;

    /**
     * Formatted once when the class loads, so every toString shows that same load time rather than
     * the time of the call.
     */
    private static final String SERVER_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    /**
     * The data placeholder is not quoted, so data must already be JSON text, and a null data
     * prints as null.
     */
    private static final String FORMATTER = "{\"appInstanceStatus\":\"%s\",\"data\": %s,\"serverTime\":\"%s\"}";

    // 应用实例状态
    private AppInstanceStatus appInstanceStatus;
    //数据
    private String data;

    public HealthCheckResultOld() {
        this(AppInstanceStatus.UP);
    }

    public HealthCheckResultOld(AppInstanceStatus appInstanceStatus) {
        this.appInstanceStatus = appInstanceStatus;
    }

    /**
     * 获得&nbsp;应用实例状态
     * 
     * @return 应用实例状态
     */
    public AppInstanceStatus getAppInstanceStatus() {
        return appInstanceStatus;
    }

    /**
     * 设置&nbsp;应用实例状态
     *
     * @param serviceStatus 应用实例状态
     * @return 当前对象
     */
    public HealthCheckResultOld setAppInstanceStatus(AppInstanceStatus serviceStatus) {
        this.appInstanceStatus = serviceStatus;
        return this;
    }

    //设置数据
    public HealthCheckResultOld setData(String jsonData) {
        this.data = jsonData;
        return this;
    }

    //获取数据
    public String getDate() {
        return this.data;
    }

    /**
     * 应用实例状态映射 HTTP Status(UP 或 DOWN)
     *
     * @return Http Status
     */
    public AppInstanceStatus getHttpStatus() {
        // Any status other than UP, including null, maps to DOWN; for example OUT_OF_SERVICE
        // yields DOWN.
        if (AppInstanceStatus.UP.equals(getAppInstanceStatus())) {
            return AppInstanceStatus.UP;
        }
        return AppInstanceStatus.DOWN;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.appInstanceStatus, this.data);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HealthCheckResultOld other = (HealthCheckResultOld) obj;
        // Statuses are compared by reference with ==, and data is compared by value.
        return this.appInstanceStatus == other.appInstanceStatus && Objects.equals(this.data, other.data);
    }

    @Override
    public String toString() {
        // toString calls getText on the status, so a null status set through the setter throws
        // NullPointerException here.
        return String.format(HealthCheckResultOld.FORMATTER, this.appInstanceStatus.getText(), this.data,
                HealthCheckResultOld.SERVER_TIME);
    }

}
