package org.zenritec.monitor.logging.appender;

import java.util.Properties;

import org.apache.kafka.clients.producer.Producer;

/**
 * KafkaProducer factory.
 */
public interface KafkaProducerFactory {

    /**
     * New KafkaProducer.
     *
     * @param config Kafka producer configuration
     * @return The new Kafka producer instance
     */
    Producer<byte[], byte[]> newKafkaProducer(final Properties config);

}
