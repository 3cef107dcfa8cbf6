/*
 * Boots MonitorAutoConfiguration in a servlet context with log export on and bootstrap servers set
 * but no topic. The request-logging aspect must still be registered, while no Kafka appender bean
 * may exist.
 */
package org.zenritec.monitor.reactive;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.zenritec.monitor.config.MonitorAutoConfiguration;
import org.zenritec.monitor.logging.appender.MonitorLogsKafkaAppender;
import org.zenritec.monitor.logging.aop.servlet.GenericApiServletControllerAspect;

class KafkaAppenderOffTest {

    @Test
    void nothingIsSentWithoutATopic() {
        // WebApplicationContextRunner gives a servlet web context, hence the servlet aspect.
        new WebApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(MonitorAutoConfiguration.class))
            .withPropertyValues("management.export.logs.enabled=true",
                "management.export.logs.kafka.bootstrap-servers=127.0.0.1:9")
            .run(context -> {
                assertThat(context).hasSingleBean(GenericApiServletControllerAspect.class);
                assertThat(context).doesNotHaveBean(MonitorLogsKafkaAppender.class);
            });
    }
}
