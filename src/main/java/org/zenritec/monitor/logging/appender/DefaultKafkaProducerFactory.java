/*
 * Hands out Kafka producers with byte-array keys and values from one static cache, so equal
 * configurations share a single producer.
 */
package org.zenritec.monitor.logging.appender;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;

public class DefaultKafkaProducerFactory implements KafkaProducerFactory {

    private static final Map<Properties, KafkaProducer<byte[], byte[]>> PRODUCER_CACHE = new ConcurrentHashMap<>();

    @Override
    public Producer<byte[], byte[]> newKafkaProducer(final Properties config) {
        // Builds a producer only for the first config with given contents; any later equal
        // Properties gets that same instance.
        return PRODUCER_CACHE.computeIfAbsent(config, KafkaProducer::new);
    }

}
