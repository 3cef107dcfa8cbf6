/*
 * Immutable, serializable pair of an event type string and an arbitrary parameter object; both the
 * parameter and the whole event are rendered as JSON text on demand.
 */
package org.zenritec.monitor;

import java.io.Serializable;

import org.zenritec.commons.util.serialize.JsonUtil;

final class LogEvent implements Serializable {
    private static final long serialVersionUID = -1305123525153297522L;

    private final String type;

    private final Object param;

    public LogEvent(String type, Object param) {
        this.type = type;
        this.param = param;
    }

    /**
     * Converts the parameter on every call; the JSON is not cached.
     */
    public String getParam() {
        return JsonUtil.toJsonString(param);
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return JsonUtil.toJsonString(this);
    }
}
