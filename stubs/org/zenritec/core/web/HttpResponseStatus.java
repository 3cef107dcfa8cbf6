// Stand-in for the maker's HTTP status list (not served by any registry).
package org.zenritec.core.web;

public enum HttpResponseStatus {
    UNAUTHORIZED(401);

    private final int value;

    HttpResponseStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
