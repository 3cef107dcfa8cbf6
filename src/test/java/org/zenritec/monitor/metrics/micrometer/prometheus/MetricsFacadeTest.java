/*
 * Checks MetricsFacade's registration: one meter per name, whatever help or labels later calls
 * pass. Reusing a name as another kind gives a ClassCastException, and spring.application.name is
 * required. It also checks that PrometheusMeterFacade's static factories give counters, timers and
 * summaries that record values.
 */
package org.zenritec.monitor.metrics.micrometer.prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.Tags;
import io.micrometer.core.instrument.Timer;
import io.micrometer.prometheus.PrometheusConfig;
import io.micrometer.prometheus.PrometheusMeterRegistry;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;

class MetricsFacadeTest {

    /**
     * JUnit makes a new instance per test, so each test has a fresh registry.
     */
    final PrometheusMeterRegistry registry = new PrometheusMeterRegistry(PrometheusConfig.DEFAULT);

    @Test
    void keepsOneFamilyPerName() {
        MetricsFacade facade = new MetricsFacade(new MockEnvironment().withProperty("spring.application.name", "svc"), registry);
        // The second call has other help and no labels yet gets the first gauge: the first
        // registration wins.
        assertSame(facade.getGauge("g", "help", "l"), facade.getGauge("g", "other"));
        assertSame(facade.getCounter("c", "help"), facade.getCounter("c", "help"));
        assertSame(facade.getSummary("s", "help"), facade.getSummary("s", "help"));
        assertNotSame(facade.getCounter("c2", "help"), facade.getCounter("c", "help"));
        // "g" is already a gauge, so asking for it as a counter fails on the cast.
        assertThrows(ClassCastException.class, () -> facade.getCounter("g", "help"));
    }

    @Test
    void needsTheApplicationName() {
        // Without spring.application.name, construction itself fails.
        assertThrows(IllegalStateException.class, () -> new MetricsFacade(new MockEnvironment(), registry));
    }

    @Test
    void buildsWorkingMeters() {
        // Meters are built from a bare id, outside any registry.
        Counter counter = PrometheusMeterFacade.newPrometheusCounter(id(Meter.Type.COUNTER));
        counter.increment(2);
        assertEquals(2.0, counter.count());
        Timer timer = PrometheusMeterFacade.newPrometheusTimer(id(Meter.Type.TIMER));
        timer.record(Duration.ofMillis(5));
        assertEquals(1, timer.count());
        // 5 ms recorded reads back as 5.0 ms.
        assertEquals(5.0, timer.totalTime(TimeUnit.MILLISECONDS));
        DistributionSummary summary = PrometheusMeterFacade.newPrometheusDistributionSummary(id(Meter.Type.DISTRIBUTION_SUMMARY));
        summary.record(3);
        assertEquals(1, summary.count());
        // A record of 3 totals 3.0, so the amount is not scaled.
        assertEquals(3.0, summary.totalAmount());
    }

    static Meter.Id id(Meter.Type type) {
        // Name "x", no tags, with null description and base unit.
        return new Meter.Id("x", Tags.empty(), null, null, type);
    }
}
