/*
 * Turns each logback event into a text line and publishes it as UTF-8 bytes to the Kafka topic
 * named in MonitorLogsInfo. start builds the optional PatternLayout and the producer, and only
 * then marks the appender started. append reads both fields without null checks, so it relies on
 * that order. A send failure, whether thrown at once or reported later to the callback, ends as a
 * warning on this class's own slf4j logger.
 */
package org.zenritec.monitor.logging.appender;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import java.util.Properties;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;
import org.zenritec.sdk.toolkit.constants.CharsetConstants;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/**
 * Sends the monitor log lines to the Kafka topic of MonitorLogsKafkaInfo, laid out by the
 * pattern of MonitorLogsInfo when one is set. A failed send is logged and goes no further.
 */
public class MonitorLogsKafkaAppender extends UnsynchronizedAppenderBase<ILoggingEvent> {

    private static final Logger log = LoggerFactory.getLogger(MonitorLogsKafkaAppender.class);

    private final MonitorLogsInfo monitorLogsInfo;
    private final KafkaProducerFactory kafkaProducerFactory;
    private PatternLayout layout;
    private Producer<byte[], byte[]> producer;

    public MonitorLogsKafkaAppender(MonitorLogsInfo monitorLogsInfo, KafkaProducerFactory kafkaProducerFactory) {
        this.monitorLogsInfo = monitorLogsInfo;
        this.kafkaProducerFactory = kafkaProducerFactory;
    }

    @Override
    public void start() {
        if (StrUtil.isNotEmpty(monitorLogsInfo.getPattern())) {
            layout = new PatternLayout();
            layout.setContext(getContext());
            layout.setPattern(monitorLogsInfo.getPattern());
            layout.start();
        }
        Properties config = new Properties();
        // The configured server list is joined into Kafka's comma form, e.g. ["a:9092", "b:9092"]
        // becomes "a:9092,b:9092".
        config.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, String.join(",", monitorLogsInfo.getKafka().getBootstrapServers()));
        // Keys and values are both raw bytes; records are built without a key, so the key stays
        // null.
        config.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, ByteArraySerializer.class.getName());
        config.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, ByteArraySerializer.class.getName());
        producer = kafkaProducerFactory.newKafkaProducer(config);
        // UnsynchronizedAppenderBase only passes events to append once started, so calling this
        // last keeps events away until layout and producer exist.
        super.start();
    }

    @Override
    protected void append(ILoggingEvent event) {
        // With no pattern, only the formatted message is sent, without timestamp, level or logger.
        String line = layout != null ? layout.doLayout(event) : event.getFormattedMessage();
        try {
            // send is asynchronous; the callback runs later on the producer's I/O thread, once
            // delivery succeeds or fails.
            producer.send(new ProducerRecord<>(monitorLogsInfo.getKafka().getTopic(), line.getBytes(CharsetConstants.UTF_8)),
                (metadata, exception) -> {
                    if (exception != null) {
                        log.warn("Monitor log not sent to Kafka: {}", exception.toString());
                    }
                });
        } catch (RuntimeException e) {
            // Exceptions thrown by send itself, rather than handed to the callback, end here, so a
            // Kafka problem never reaches the code that logged.
            log.warn("Monitor log not sent to Kafka: {}", e.toString());
        }
    }
}
