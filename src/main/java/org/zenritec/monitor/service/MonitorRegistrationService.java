/*
 * Reactive lookups of service names and of one service's entries, each wrapped in a ChangeItem and
 * requested by version with a boxed timeout, plus a synchronous health query.
 */
package org.zenritec.monitor.service;

import java.util.List;
import java.util.Map;

import org.zenritec.monitor.data.ChangeItem;
import org.zenritec.monitor.data.Service;
import org.zenritec.monitor.data.ServiceHealth;

import reactor.core.publisher.Mono;

public interface MonitorRegistrationService {

    Mono<ChangeItem<Map<String, String[]>>> getServiceNames(long version, Long timeout);

    Mono<ChangeItem<List<Service>>> getService(String serviceName, long version, Long timeout);

    ServiceHealth getServiceHealth(Service service);
}
