/*
 * Checks that DefaultKafkaProducerFactory returns the same producer for configs with equal
 * contents, even from separate factory instances, and a different producer when a setting such as
 * client.id differs.
 */
package org.zenritec.monitor.logging.appender;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.time.Duration;
import java.util.Properties;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.jupiter.api.Test;

class DefaultKafkaProducerFactoryTest {

    static Properties config(String clientId) {
        Properties config = new Properties();
        // Nothing listens on this port; building a producer does not contact a broker.
        config.put("bootstrap.servers", "127.0.0.1:9");
        config.put("key.serializer", ByteArraySerializer.class.getName());
        config.put("value.serializer", ByteArraySerializer.class.getName());
        config.put("client.id", clientId);
        return config;
    }

    @Test
    void sharesOneProducerPerEqualConfig() {
        Producer<byte[], byte[]> first = new DefaultKafkaProducerFactory().newKafkaProducer(config("a"));
        Producer<byte[], byte[]> other = new DefaultKafkaProducerFactory().newKafkaProducer(config("b"));
        try {
            // A fresh factory still returns the first producer, so sharing is not kept per factory
            // instance.
            assertSame(first, new DefaultKafkaProducerFactory().newKafkaProducer(config("a")));
            assertNotSame(first, other);
        } finally {
            // Duration.ZERO closes without waiting on unsent records, which could never reach a
            // broker here.
            first.close(Duration.ZERO);
            other.close(Duration.ZERO);
        }
    }
}
