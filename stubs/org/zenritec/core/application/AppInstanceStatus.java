// Stand-in for the maker's instance status (not served by any registry): the code is the HTTP
// status that the health check answers with.
package org.zenritec.core.application;

public enum AppInstanceStatus {
    UP(200, "UP"),
    DOWN(503, "DOWN"),
    OUT_OF_SERVICE(503, "OUT_OF_SERVICE");

    private final int code;
    private final String text;

    AppInstanceStatus(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
