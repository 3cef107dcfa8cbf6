/*
 * A named health-check outcome built on the generic Result type. The constructor passes a success
 * flag, code, data and message derived from the status to the superclass, while the class keeps
 * its own name and status. Jackson annotations hide the inherited result fields from JSON output.
 * ReloadHealthCheckResults reads isHttpStatusDown and toString from each result to build the
 * combined answer.
 */
package org.zenritec.monitor.reload.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.zenritec.commons.api.ResultCode;
import org.zenritec.commons.model.Result;
import org.zenritec.core.application.AppInstanceStatus;

public class ReloadHealthCheckResult extends Result<String> {

    private static final long serialVersionUID = -1237745889978613070L;

    /**
     * Fixed at class load, so getServerTime returns the same value for every instance.
     */
    private static final String SERVER_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    /**
     * Only main uses this template.
     */
    private static final String FORMATTER = "{\"name\":\"%s\", \"appInstanceStatus\":\"%s\",\"data\": %s,\"serverTime\":\"%s\"}";

    // 检查名称
    private String name;
    // 应用实例状态
    private AppInstanceStatus appInstanceStatus;

    /**
     * These codes become the HTTP status that the filters write through ReloadHealthCheckResults.
     */
    public final static int HTTP_STATUS_UP_CODE = AppInstanceStatus.UP.getCode();
    public final static int HTTP_STATUS_DOWN_CODE = AppInstanceStatus.DOWN.getCode();

    public ReloadHealthCheckResult() {
        // The constructors chain down to these defaults: name null, data null, status UP.
        this(null);
    }

    public ReloadHealthCheckResult(String name) {
        this(name, null);
    }

    public ReloadHealthCheckResult(String name, String data) {
        this(name, data, AppInstanceStatus.UP);
    }

    public ReloadHealthCheckResult(String name, String data, AppInstanceStatus appInstanceStatus) {
        // Success is true only for UP, and code and message come from the status, so a null status
        // throws NullPointerException on getCode.
        super(AppInstanceStatus.UP == appInstanceStatus,
                appInstanceStatus.getCode(),
                data,
                appInstanceStatus.getText());
        this.name = name;
        this.appInstanceStatus = appInstanceStatus;
    }

    /**
     * This and the next three getters are marked JsonIgnore, so the inherited result code, status
     * code, success flag and message are left out of JSON output.
     */
    @Override
    @JsonIgnore
    public ResultCode getResultCode() {
        return super.getResultCode();
    }

    @Override
    @JsonIgnore
    public int getStatusCode() {
        return super.getStatusCode();
    }

    @Override
    @JsonIgnore
    public boolean isSuccess() {
        return super.isSuccess();
    }

    @Override
    @JsonIgnore
    public String getMsg() {
        return super.getMsg();
    }
    
    public String getServerTime() {
        return SERVER_TIME;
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
     * 获得&nbsp;检查名称
     *
     * @return 检查名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置&nbsp;检查名称
     *
     * @param name 检查名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置&nbsp;应用实例状态
     *
     * @param appInstanceStatus 应用实例状态
     */
    public void setAppInstanceStatus(AppInstanceStatus appInstanceStatus) {
        // Changes only the local status, so the success flag, code and message passed to the
        // superclass stay as they were built.
        this.appInstanceStatus = appInstanceStatus;
    }

    /**
     * 应用实例状态映射 HTTP Status(UP 或 DOWN)
     *
     * @return Http Status
     */
    @JsonIgnore
    public AppInstanceStatus getHttpStatus() {
        // Any status other than UP maps to DOWN; OUT_OF_SERVICE, as used in main, gives DOWN.
        if (AppInstanceStatus.UP.equals(getAppInstanceStatus())) {
            return AppInstanceStatus.UP;
        }
        return AppInstanceStatus.DOWN;
    }

    @JsonIgnore
    public boolean isHttpStatusUp() {
        return getHttpStatus().equals(AppInstanceStatus.UP);
    }

    @JsonIgnore
    public boolean isHttpStatusDown() {
        return !isHttpStatusUp();
    }

    @Override
    public int hashCode() {
        // Name is left out of hashCode and equals, so results that differ only by name are equal.
        return Objects.hash(this.appInstanceStatus, getData());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReloadHealthCheckResult other = (ReloadHealthCheckResult) obj;
        return this.appInstanceStatus == other.appInstanceStatus && Objects.equals(getData(), other.getData());
    }

    @Override
    public String toString() {
        // Delegates to the inherited toJSONString, and these strings become the array items in
        // ReloadHealthCheckResults.
        return toJSONString();
    }

    public static void main(String[] args) {
        ReloadHealthCheckResult checkResult = new ReloadHealthCheckResult("demo", "sadegwEBwr", AppInstanceStatus.OUT_OF_SERVICE);
        System.out.println(checkResult);
        // Prints the hand-built template beside toString, with the data inserted unquoted.
        System.out.println(String.format(FORMATTER, checkResult.getName(), checkResult.getAppInstanceStatus(), checkResult.getData(), ReloadHealthCheckResult.SERVER_TIME));
    }

}
