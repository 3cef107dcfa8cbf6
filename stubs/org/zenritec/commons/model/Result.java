// Stand-in for the maker's result model (not served by any registry): JSON through Jackson.
package org.zenritec.commons.model;

import java.io.Serializable;

import org.zenritec.commons.api.ResultCode;
import org.zenritec.commons.util.serialize.JsonUtil;

public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean success;
    private final int code;
    private final T data;
    private final String msg;

    public Result(boolean success, int code, T data, String msg) {
        this.success = success;
        this.code = code;
        this.data = data;
        this.msg = msg;
    }

    public ResultCode getResultCode() {
        return new ResultCode(code, msg);
    }

    public int getStatusCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String toJSONString() {
        return JsonUtil.toJsonString(this);
    }
}
