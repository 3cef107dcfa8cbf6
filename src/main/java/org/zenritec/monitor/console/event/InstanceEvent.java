/*
 * Holds one immutable event of an instance: its name, its version, which InstanceEventLog sets to
 * the event's position starting at 0, the event type such as REGISTERED, and the SystemClock
 * millisecond time of appending.
 */
package org.zenritec.monitor.console.event;

/**
 * One event of this instance, e.g. its registration with the console.
 */
public class InstanceEvent {

    private final String instance;
    private final long version;
    private final String type;
    private final long timestamp;

    public InstanceEvent(String instance, long version, String type, long timestamp) {
        this.instance = instance;
        this.version = version;
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getInstance() {
        return instance;
    }

    public long getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
