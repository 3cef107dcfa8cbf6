/*
 * Holds the meter registry and the service identity that subclasses attach to their meters. It
 * also gives subclasses a reflective way to build meter classes whose constructors are not public.
 * newConstructor takes the constructor with the fewest parameters and fills each parameter by its
 * declared type through defaultArgument. Subclasses decide through obtainDistributionSummary how a
 * summary for an id, statistics config and scale is obtained.
 */
package org.zenritec.monitor.metrics.micrometer;

import io.micrometer.core.instrument.Clock;
import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.distribution.DistributionStatisticConfig;
import io.micrometer.core.instrument.distribution.pause.NoPauseDetector;
import io.micrometer.core.instrument.distribution.pause.PauseDetector;
import io.micrometer.prometheus.HistogramFlavor;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A service's meters: the registry, and the service id, scheme and port they belong to.
 */
public abstract class MeterFacade {

    protected final MeterRegistry meterRegistry;
    protected final String serviceId;
    protected final boolean secure;
    protected final int port;

    protected MeterFacade(MeterRegistry meterRegistry, String serviceId, boolean secure, int port) {
        this.meterRegistry = meterRegistry;
        this.serviceId = serviceId;
        this.secure = secure;
        this.port = port;
    }

    public MeterRegistry getMeterRegistry() {
        return meterRegistry;
    }

    protected abstract DistributionSummary obtainDistributionSummary(Meter.Id id,
        DistributionStatisticConfig distributionStatisticConfig, double scale);

    /**
     * Builds a meter through its shortest non-public constructor. Beside the id, the parameters get
     * the registry's usual defaults: the system clock, the default distribution statistics, no
     * pause detection, scale 1, the Prometheus histogram flavor, no exemplars.
     */
    protected static <T> T newConstructor(Class<T> meterType, Meter.Id id) {
        // Declared constructors include private and package-private ones; a type with none, such
        // as an interface, ends in IllegalArgumentException.
        Constructor<?> constructor = Arrays.stream(meterType.getDeclaredConstructors())
            .min(Comparator.comparingInt(Constructor::getParameterCount))
            .orElseThrow(() -> new IllegalArgumentException("No constructor in " + meterType));
        // Example: parameters (Meter.Id, Clock, double) become (id, Clock.SYSTEM, 1.0). A
        // primitive other than double gets null, which newInstance rejects with an
        // IllegalArgumentException that the catch below does not take.
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> defaultArgument(type, id)).toArray();
        try {
            // Needed because the chosen constructor is usually not public.
            constructor.setAccessible(true);
            return meterType.cast(constructor.newInstance(args));
        } catch (ReflectiveOperationException e) {
            // Wraps instantiation, access and constructor-thrown failures alike.
            throw new IllegalStateException("Cannot create " + meterType.getName(), e);
        }
    }

    /**
     * Types match by exact class, so a subclass of one of these types, or boxed Double, falls
     * through to null.
     */
    private static Object defaultArgument(Class<?> type, Meter.Id id) {
        if (type == Meter.Id.class) {
            return id;
        } else if (type == Clock.class) {
            return Clock.SYSTEM;
        } else if (type == DistributionStatisticConfig.class) {
            return DistributionStatisticConfig.DEFAULT;
        } else if (type == PauseDetector.class) {
            // Each call gets its own detector; none is shared between meters.
            return new NoPauseDetector();
        } else if (type == double.class) {
            return 1.0;
        } else if (type == HistogramFlavor.class) {
            return HistogramFlavor.Prometheus;
        }
        // Any other reference type, such as an exemplar sampler, gets null, meaning none.
        return null;
    }
}
