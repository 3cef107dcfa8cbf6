package org.zenritec.monitor.console.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zenritec.sdk.toolkit.util.SystemClock;

/**
 * The events of this instance in the order they happened; each gets the next version.
 */
public class InstanceEventLog {

    public static final String REGISTERED = "REGISTERED";

    private final List<InstanceEvent> events = new CopyOnWriteArrayList<>();

    public synchronized InstanceEvent append(String instance, String type) {
        InstanceEvent event = new InstanceEvent(instance, events.size(), type, SystemClock.nowTimeMillis());
        events.add(event);
        return event;
    }

    public List<InstanceEvent> getEvents() {
        return List.copyOf(events);
    }
}
