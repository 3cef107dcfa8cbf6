/*
 * Adds Prometheus-specific access to the Micrometer facade. It keeps a name-keyed cache of raw
 * Prometheus metric families (gauge, counter, summary), each created once and then shared by every
 * caller. Distribution summaries are delegated to the Prometheus registry, and static helpers pass
 * Prometheus meter classes to the inherited newConstructor.
 */
package org.zenritec.monitor.metrics.micrometer.prometheus;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.Timer;
import io.micrometer.core.instrument.distribution.DistributionStatisticConfig;
import io.micrometer.prometheus.PrometheusCounter;
import io.micrometer.prometheus.PrometheusDistributionSummary;
import io.micrometer.prometheus.PrometheusMeterRegistry;
import io.micrometer.prometheus.PrometheusTimer;
import io.prometheus.client.Collector;
import io.prometheus.client.CounterMetricFamily;
import io.prometheus.client.GaugeMetricFamily;
import io.prometheus.client.SummaryMetricFamily;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.zenritec.monitor.metrics.micrometer.MeterFacade;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;

public class PrometheusMeterFacade extends MeterFacade {

    /**
     * Guards only the check-then-insert step of the three get methods, so two threads cannot
     * create different families for the same name.
     */
    private Object lock = new Object();

    /**
     * Holds families of mixed kinds under one namespace, so a gauge, a counter and a summary
     * cannot share a name.
     */
    private final Map<String, Collector.MetricFamilySamples> sampleRegistry = CollUtil.concurrentMap(16);

    private final PrometheusMeterRegistry meterRegistry;

    public PrometheusMeterFacade(PrometheusMeterRegistry meterRegistry, String serviceId, boolean secure, int port) {
        super(meterRegistry, serviceId, secure, port);
        this.meterRegistry = meterRegistry;
    }

    @Override
    public PrometheusMeterRegistry getMeterRegistry() {
        return this.meterRegistry;
    }

    public Map<String, Collector.MetricFamilySamples> getSampleRegistry() {
        return sampleRegistry;
    }


    public GaugeMetricFamily getGauge(String name, String help, String... labelNames) {
        // Double-checked lookup: the unlocked get serves the common hit, and the re-read inside
        // the lock stops a second thread from replacing a family another thread just stored.
        Collector.MetricFamilySamples samples = sampleRegistry.get(name);
        if (Objects.isNull(samples)) {
            synchronized (lock) {
                samples = sampleRegistry.get(name);
                if (Objects.isNull(samples)) {
                    // Help text and label names are used only on first creation. Later calls with
                    // different values get the existing family unchanged.
                    sampleRegistry.put(name, samples = new GaugeMetricFamily(name, help, Arrays.asList(labelNames)));
                }
            }
        }
        // If the name was first registered as a counter or summary, this cast throws
        // ClassCastException.
        return (GaugeMetricFamily) samples;
    }

    public CounterMetricFamily getCounter(String name, String help, String... labelNames) {
        Collector.MetricFamilySamples samples = sampleRegistry.get(name);
        if (Objects.isNull(samples)) {
            synchronized (lock) {
                samples = sampleRegistry.get(name);
                if (Objects.isNull(samples)){
                    sampleRegistry.put(name, samples = new CounterMetricFamily(name, help, Arrays.asList(labelNames)));
                }
            }
        }
        // Throws ClassCastException when the name already holds a gauge or summary.
        return (CounterMetricFamily) samples;
    }

    public SummaryMetricFamily getSummary(String name, String help, String... labelNames) {
        Collector.MetricFamilySamples samples = sampleRegistry.get(name);
        if (Objects.isNull(samples)) {
            synchronized (lock) {
                samples = sampleRegistry.get(name);
                if (Objects.isNull(samples)) {
                    sampleRegistry.put(name, samples = new SummaryMetricFamily(name, help, Arrays.asList(labelNames)));
                }
            }
        }
        // Throws ClassCastException when the name already holds a gauge or counter.
        return (SummaryMetricFamily) samples;
    }


    /**
     * Lets the inherited facade obtain summaries through the Prometheus registry, so their output
     * follows Prometheus naming and scaling.
     */
    @Override
    protected DistributionSummary obtainDistributionSummary(Meter.Id id, DistributionStatisticConfig distributionStatisticConfig, double scale) {
        return meterRegistry.newDistributionSummary(id, distributionStatisticConfig, scale);
    }

    public static Counter newPrometheusCounter(Meter.Id id) {
        return newConstructor(PrometheusCounter.class, id);
    }

    public static Timer newPrometheusTimer(Meter.Id id) {
        return newConstructor(PrometheusTimer.class, id);
    }

    public static DistributionSummary newPrometheusDistributionSummary(Meter.Id id) {
        return newConstructor(PrometheusDistributionSummary.class, id);
    }


}
