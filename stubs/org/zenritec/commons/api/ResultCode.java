// Stand-in for the maker's result code (not served by any registry).
package org.zenritec.commons.api;

import java.io.Serializable;

public class ResultCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int code;
    private final String msg;

    public ResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
