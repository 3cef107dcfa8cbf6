/*
 * Builds the monitor's beans in groups that switch on by property and by web stack: the two
 * property holders first, then the console, the controller-call logging with its optional masking
 * and Kafka export, and the health-check filter for servlet or reactive apps. Several beans are
 * SmartInitializingSingleton callbacks, which Spring runs once every singleton exists; they hand
 * beans and settings to static holders such as ReloadHealthCheckManager, SentryExceptionHandler
 * and LogbackSensitiveDataConverter. Optional collaborators arrive through ObjectProvider, so the
 * logging aspects still build when masking is off, and the Kafka appender falls back to a default
 * producer factory. The console and logging groups read their settings from the two bound property
 * beans.
 */
package org.zenritec.monitor.config;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.micrometer.prometheus.PrometheusMeterRegistry;
import io.prometheus.client.Collector;
import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointAutoConfiguration;
import org.springframework.boot.actuate.autoconfigure.endpoint.web.WebEndpointProperties;
import org.springframework.boot.actuate.autoconfigure.metrics.export.prometheus.PrometheusMetricsExportAutoConfiguration;
import org.springframework.boot.actuate.endpoint.web.WebEndpointsSupplier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication.Type;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.codec.ServerCodecConfigurer;
import org.springframework.web.reactive.config.WebFluxConfigurer;
import org.zenritec.commons.util.web.ReactiveRequests;
import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.console.config.MonitorConsoleInfo;
import org.zenritec.monitor.console.event.InstanceEventLog;
import org.zenritec.monitor.console.model.Application;
import org.zenritec.monitor.console.model.UserInfo;
import org.zenritec.monitor.console.ui.EventStreamListWriter;
import org.zenritec.monitor.console.ui.reactive.ReactiveApplicationController;
import org.zenritec.monitor.console.ui.reactive.ReactiveUiController;
import org.zenritec.monitor.console.ui.servlet.ServletApplicationController;
import org.zenritec.monitor.console.ui.servlet.ServletUiController;
import org.zenritec.monitor.logging.aop.MonitorAspect;
import org.zenritec.monitor.logging.aop.reactive.GenericApiReactiveControllerAspect;
import org.zenritec.monitor.logging.aop.servlet.GenericApiServletControllerAspect;
import org.zenritec.monitor.logging.appender.DefaultKafkaProducerFactory;
import org.zenritec.monitor.logging.appender.KafkaProducerFactory;
import org.zenritec.monitor.logging.appender.MonitorLogsKafkaAppender;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;
import org.zenritec.monitor.logging.mask.LogMask;
import org.zenritec.monitor.logging.mask.LogbackSensitiveDataConverter;
import org.zenritec.monitor.logging.mask.ParameterMaskLogger;
import org.zenritec.monitor.logging.mask.ReturnObjectMaskLogger;
import org.zenritec.monitor.logging.mask.TextMask;
import org.zenritec.monitor.metrics.micrometer.prometheus.MetricsFacade;
import org.zenritec.monitor.reload.EurekaClientReloadHealthCheck;
import org.zenritec.monitor.reload.ReloadHealthCheck;
import org.zenritec.monitor.reload.ReloadHealthCheckManager;
import org.zenritec.monitor.reload.constants.ReloadConstants;
import org.zenritec.monitor.reload.filter.ReloadHealthCheckerFilter;
import org.zenritec.monitor.reload.filter.ReloadHealthCheckerServletFilter;
import org.zenritec.monitor.reload.filter.ReloadHealthCheckerWebFilter;
import org.zenritec.monitor.sentry.SentryExceptionHandler;
import org.zenritec.sdk.toolkit.util.lang.StrUtil;

/**
 * Joins the monitor to a Spring Boot application: the console under /monitor, the reload health
 * check under /_healthcheck, the logging of API controller calls, the metric helpers and Sentry.
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureAfter({WebEndpointAutoConfiguration.class, PrometheusMetricsExportAutoConfiguration.class,
    JacksonAutoConfiguration.class})
public class MonitorAutoConfiguration {

    // Bound from management.console.*; the console beans read its name, username, password and
    // salt.
    @Bean
    @ConfigurationProperties("management.console")
    public MonitorConsoleInfo monitorConsoleInfo() {
        return new MonitorConsoleInfo();
    }

    // Bound from management.export.logs.*; shared by the logging aspects, the Kafka appender and
    // the logback converter.
    @Bean
    @ConfigurationProperties("management.export.logs")
    public MonitorLogsInfo monitorLogsInfo() {
        return new MonitorLogsInfo();
    }

    /**
     * Adds every ReloadHealthCheck bean to the manager that /_healthcheck reads.
     */
    @Bean
    public SmartInitializingSingleton reloadHealthCheckRegistrar(ObjectProvider<ReloadHealthCheck> healthChecks) {
        // Runs after all singletons are created, so every ReloadHealthCheck bean, including
        // eurekaClientReloadHealthCheck, exists by then; orderedStream adds them in their @Order
        // or Ordered order, and with no such beans nothing is added.
        return () -> healthChecks.orderedStream().forEach(ReloadHealthCheckManager::addHealthCheck);
    }

    // Built only when an EurekaClientService bean is defined, as the demo application does.
    @Bean
    @ConditionalOnBean(EurekaClientService.class)
    public EurekaClientReloadHealthCheck eurekaClientReloadHealthCheck(EurekaClientService eurekaClientService) {
        return new EurekaClientReloadHealthCheck(eurekaClientService);
    }

    /**
     * Sentry gets the Environment, and is enabled when a DSN is configured.
     */
    @Bean
    public SmartInitializingSingleton sentryExceptionHandlerInitializer(Environment env) {
        return () -> {
            // The environment is handed over even when no DSN is set; only Sentry.init and
            // enabling depend on the DSN.
            SentryExceptionHandler.setEnv(env);
            // sentry.dsn wins; the SENTRY_DSN property is only the default used when sentry.dsn is
            // absent.
            String dsn = env.getProperty("sentry.dsn", env.getProperty("SENTRY_DSN"));
            if (StrUtil.isNotEmpty(dsn)) {
                Sentry.init(dsn);
                SentryExceptionHandler.setEnabled(true);
            }
        };
    }

    /**
     * The facade's own metric families are scraped with the registry's meters.
     */
    @Bean
    @ConditionalOnBean(PrometheusMeterRegistry.class)
    @ConditionalOnProperty("spring.application.name")
    public MetricsFacade metricsFacade(Environment env, PrometheusMeterRegistry meterRegistry) {
        // Needs a PrometheusMeterRegistry bean and a spring.application.name property that is
        // present and not false.
        MetricsFacade metricsFacade = new MetricsFacade(env, meterRegistry);
        // The collector reads getSampleRegistry() on every scrape, so families the facade adds
        // later are exported without registering again; each scrape copies the values into a new
        // list.
        new Collector() {
            @Override
            public List<MetricFamilySamples> collect() {
                return new ArrayList<>(metricsFacade.getSampleRegistry().values());
            }
        }.register(meterRegistry.getPrometheusRegistry());
        return metricsFacade;
    }

    // Active only when management.console.enabled is exactly true; it uses WebEndpointProperties
    // and WebEndpointsSupplier from the actuator web endpoint setup this class is ordered after.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnProperty(prefix = "management.console", name = "enabled", havingValue = "true")
    static class ConsoleConfiguration {

        @Bean
        public UserInfo monitorUserInfo(MonitorConsoleInfo monitorConsoleInfo) {
            // A missing username or password gives an account that accepts no login and no token.
            return new UserInfo(monitorConsoleInfo.getUsername(), monitorConsoleInfo.getPassword(), monitorConsoleInfo.getSalt());
        }

        @Bean
        public Application monitorApplication(MonitorConsoleInfo monitorConsoleInfo, WebEndpointProperties webEndpointProperties) {
            // Carries the actuator base path, e.g. "/actuator", from which the controllers build
            // each endpoint's URL.
            return new Application(monitorConsoleInfo.getName(), webEndpointProperties.getBasePath());
        }

        @Bean
        public InstanceEventLog instanceEventLog(MonitorConsoleInfo monitorConsoleInfo) {
            InstanceEventLog instanceEventLog = new InstanceEventLog();
            // Seeds the log so the console's first event is REGISTERED with version 0.
            instanceEventLog.append(monitorConsoleInfo.getName(), InstanceEventLog.REGISTERED);
            return instanceEventLog;
        }

        @Bean
        public EventStreamListWriter eventStreamListWriter(ObjectMapper objectMapper) {
            // One writer serves both stacks: Spring Boot adds HttpMessageConverter beans to Spring
            // MVC's converters, and eventStreamListCodec registers it with WebFlux.
            return new EventStreamListWriter(objectMapper);
        }

        /**
         * The servlet and reactive controller pairs are alternatives chosen by the web application
         * type, and both pairs share the same UserInfo, Application and InstanceEventLog.
         */
        @Bean
        @ConditionalOnWebApplication(type = Type.SERVLET)
        public ServletUiController servletUiController(UserInfo userInfo) {
            return new ServletUiController(userInfo);
        }

        @Bean
        @ConditionalOnWebApplication(type = Type.SERVLET)
        public ServletApplicationController servletApplicationController(WebEndpointsSupplier webEndpointsSupplier,
            Application application, InstanceEventLog instanceEventLog, UserInfo userInfo) {
            // The endpoints are read once here, when the controller is built.
            return new ServletApplicationController(webEndpointsSupplier.getEndpoints(), application, instanceEventLog, userInfo);
        }

        @Bean
        @ConditionalOnWebApplication(type = Type.REACTIVE)
        public ReactiveUiController reactiveUiController(UserInfo userInfo) {
            return new ReactiveUiController(userInfo);
        }

        @Bean
        @ConditionalOnWebApplication(type = Type.REACTIVE)
        public ReactiveApplicationController reactiveApplicationController(WebEndpointsSupplier webEndpointsSupplier,
            Application application, InstanceEventLog instanceEventLog, UserInfo userInfo) {
            return new ReactiveApplicationController(webEndpointsSupplier.getEndpoints(), application, instanceEventLog, userInfo);
        }

        @Bean
        @ConditionalOnWebApplication(type = Type.REACTIVE)
        public WebFluxConfigurer eventStreamListCodec(EventStreamListWriter eventStreamListWriter) {
            // WebFlux does not use HttpMessageConverter beans, so the writer is added as a custom
            // codec to write List results as text/event-stream.
            return new WebFluxConfigurer() {
                @Override
                public void configureHttpMessageCodecs(ServerCodecConfigurer configurer) {
                    configurer.customCodecs().register(eventStreamListWriter);
                }
            };
        }
    }

    // Active only when management.export.logs.enabled is exactly true; MonitorAspect.log() checks
    // the same flag again on each call.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnProperty(prefix = "management.export.logs", name = "enabled", havingValue = "true")
    static class LogsConfiguration {

        @Bean
        @ConditionalOnWebApplication(type = Type.SERVLET)
        public GenericApiServletControllerAspect genericApiServletControllerAspect(MonitorLogsInfo monitorLogsInfo,
            ObjectProvider<ParameterMaskLogger> parameterMaskLogger, ObjectProvider<ReturnObjectMaskLogger> returnObjectMaskLogger) {
            // ObjectProvider lets the aspect build when MaskConfiguration is off; getIfAvailable
            // then yields null and the aspect serializes arguments and results itself.
            return withMaskLoggers(new GenericApiServletControllerAspect(monitorLogsInfo), parameterMaskLogger, returnObjectMaskLogger);
        }

        @Bean
        @ConditionalOnWebApplication(type = Type.REACTIVE)
        public GenericApiReactiveControllerAspect genericApiReactiveControllerAspect(MonitorLogsInfo monitorLogsInfo,
            ObjectProvider<ParameterMaskLogger> parameterMaskLogger, ObjectProvider<ReturnObjectMaskLogger> returnObjectMaskLogger) {
            return withMaskLoggers(new GenericApiReactiveControllerAspect(monitorLogsInfo), parameterMaskLogger, returnObjectMaskLogger);
        }

        /**
         * Sets both optional loggers and returns the same aspect with its own type, so each bean
         * method keeps its concrete return type.
         */
        private static <T extends MonitorAspect> T withMaskLoggers(T aspect, ObjectProvider<ParameterMaskLogger> parameterMaskLogger,
            ObjectProvider<ReturnObjectMaskLogger> returnObjectMaskLogger) {
            aspect.setMonitorPreLogger(parameterMaskLogger.getIfAvailable());
            aspect.setMonitorPostLogger(returnObjectMaskLogger.getIfAvailable());
            return aspect;
        }

        /**
         * The aspects' log lines also go to the Kafka topic.
         */
        @Bean
        @ConditionalOnProperty(prefix = "management.export.logs.kafka", name = {"topic", "bootstrap-servers"})
        public MonitorLogsKafkaAppender monitorLogsKafkaAppender(MonitorLogsInfo monitorLogsInfo,
            ObjectProvider<KafkaProducerFactory> kafkaProducerFactory, ObjectProvider<MonitorAspect> aspects) {
            // Needs both the topic and bootstrap-servers properties; an application
            // KafkaProducerFactory bean replaces DefaultKafkaProducerFactory.
            MonitorLogsKafkaAppender appender = new MonitorLogsKafkaAppender(monitorLogsInfo,
                kafkaProducerFactory.getIfAvailable(DefaultKafkaProducerFactory::new));
            // A logback appender needs its context before start(), and it must be started before
            // it is attached, since logback skips appenders that are not started.
            appender.setContext((LoggerContext) LoggerFactory.getILoggerFactory());
            appender.start();
            // Each aspect logs through a logger named after its class, so only those lines reach
            // Kafka; the cast needs logback as the SLF4J binding.
            aspects.forEach(aspect -> ((Logger) LoggerFactory.getLogger(aspect.getClass())).addAppender(appender));
            return appender;
        }

        @Bean
        public SmartInitializingSingleton sensitiveDataConverterInitializer(MonitorLogsInfo monitorLogsInfo) {
            // The converter holds its settings statically, so the bound MonitorLogsInfo is handed
            // over once all singletons exist.
            return () -> LogbackSensitiveDataConverter.setMonitorLogsInfo(monitorLogsInfo);
        }
    }

    // Needs both enabled and enable-mask to be exactly true, the same pair of flags MonitorAspect
    // checks before it uses the mask loggers.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnProperty(prefix = "management.export.logs", name = {"enabled", "enable-mask"}, havingValue = "true")
    static class MaskConfiguration {

        /**
         * The application adds its shields to this LogMask.
         */
        @Bean
        @ConditionalOnMissingBean
        public LogMask logMask() {
            return new LogMask();
        }

        @Bean
        @ConditionalOnMissingBean
        public TextMask textMask() {
            // An empty subclass, so masking uses TextMask's own behaviour unless the application
            // defines a TextMask bean.
            return new TextMask() {
            };
        }

        @Bean
        public ParameterMaskLogger parameterMaskLogger(LogMask logMask, TextMask textMask) {
            // Both mask loggers share one LogMask and one TextMask, so a shield added to the
            // LogMask applies to arguments and results alike.
            ParameterMaskLogger parameterMaskLogger = new ParameterMaskLogger();
            parameterMaskLogger.setLogMask(logMask);
            parameterMaskLogger.setTextMask(textMask);
            return parameterMaskLogger;
        }

        @Bean
        public ReturnObjectMaskLogger returnObjectMaskLogger(LogMask logMask, TextMask textMask) {
            ReturnObjectMaskLogger returnObjectMaskLogger = new ReturnObjectMaskLogger();
            returnObjectMaskLogger.setLogMask(logMask);
            returnObjectMaskLogger.setTextMask(textMask);
            return returnObjectMaskLogger;
        }
    }

    // Registers the health-check servlet filter for servlet apps only; reactive apps get the web
    // filter bean below instead.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnWebApplication(type = Type.SERVLET)
    static class ServletHealthCheckConfiguration {

        @Bean
        public FilterRegistrationBean<ReloadHealthCheckerServletFilter> reloadHealthCheckerServletFilter() {
            FilterRegistrationBean<ReloadHealthCheckerServletFilter> registration =
                new FilterRegistrationBean<>(new ReloadHealthCheckerServletFilter());
            // Limits the filter to ReloadHealthCheckerFilter.URLS; without URL patterns
            // FilterRegistrationBean maps a filter to every path.
            registration.addUrlPatterns(ReloadHealthCheckerFilter.URLS);
            registration.setName(ReloadConstants.HEALTH_CHECK_FILTER_NAME);
            return registration;
        }
    }

    // Reactive apps get the health-check web filter and the ReactiveRequests exchange filter as
    // plain beans rather than through a registration bean.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnWebApplication(type = Type.REACTIVE)
    static class ReactiveWebConfiguration {

        @Bean
        public ReloadHealthCheckerWebFilter reloadHealthCheckerWebFilter() {
            return new ReloadHealthCheckerWebFilter();
        }

        @Bean
        public ReactiveRequests.ExchangeFilter reactiveRequestsExchangeFilter() {
            return new ReactiveRequests.ExchangeFilter();
        }
    }
}
