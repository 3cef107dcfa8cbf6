package org.example.demo;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.logging.mask.LogMask;
import org.zenritec.monitor.logging.mask.LogbackSensitiveDataConverter;
import org.zenritec.monitor.logging.mask.TextMask;

@SpringBootApplication
public class DemoApplication {

    public static void main(String[] args) {
        // The logback converter masks what this regex matches in every log message.
        System.setProperty(LogbackSensitiveDataConverter.ENV_KEY_REGEX, LogbackSensitiveDataConverter.MOBILE_REGEX);
        SpringApplication.run(DemoApplication.class, args);
    }

    @Bean
    public EurekaClientService eurekaClientService() {
        return new EurekaClientService();
    }

    /**
     * Arguments and result fields named "mobile" are masked in the monitor log.
     */
    @Bean
    public ApplicationRunner mobileShield(LogMask logMask) {
        return args -> logMask.addTextShield("mobile", new TextMask() {
        });
    }
}
