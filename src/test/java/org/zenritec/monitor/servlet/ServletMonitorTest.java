package org.zenritec.monitor.servlet;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.http.MediaType.TEXT_EVENT_STREAM;
import static org.springframework.http.MediaType.TEXT_HTML;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.autoconfigure.actuate.metrics.AutoConfigureMetrics;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.core.application.AppInstanceStatus;
import org.zenritec.core.web.remote.annotation.RemoteApiController;
import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.logging.aop.DisableMonitorLogging;
import org.zenritec.monitor.logging.aop.Monitor;
import org.zenritec.monitor.logging.mask.LogMask;
import org.zenritec.monitor.logging.mask.TextMask;
import org.zenritec.monitor.metrics.micrometer.prometheus.MetricsFacade;
import org.zenritec.monitor.reload.EurekaClientReloadHealthCheck;
import org.zenritec.monitor.reload.ReloadHealthCheck;
import org.zenritec.monitor.reload.ReloadHealthCheckManager;
import org.zenritec.monitor.reload.model.ReloadHealthCheckResult;
import org.zenritec.monitor.sentry.SentryExceptionHandler;

@SpringBootTest(classes = ServletMonitorTest.App.class, properties = {
    "spring.application.name=servlet-app", "spring.main.web-application-type=servlet",
    "management.console.enabled=true", "management.console.name=servlet-app",
    "management.console.username=admin", "management.console.password=" + ServletMonitorTest.PW,
    "management.export.logs.enabled=true", "management.export.logs.enable-mask=true",
    "management.export.logs.max-length=400", "management.export.logs.http-header-names=x-real-ip",
    "management.endpoints.web.exposure.include=health,prometheus"})
@AutoConfigureMockMvc
@AutoConfigureMetrics
@ExtendWith(OutputCaptureExtension.class)
class ServletMonitorTest {

    static final String PW = "pw-4711";
    static final String MOBILE = "13812345678";

    @SpringBootApplication
    @Import(Api.class)
    static class App {
        @Bean
        EurekaClientService eurekaClientService() {
            return new EurekaClientService();
        }

        @Bean
        Probe probe() {
            return new Probe();
        }

        @Bean
        ApplicationRunner mobileShield(LogMask logMask) {
            return args -> logMask.addTextShield("mobile", new TextMask() {
            });
        }
    }

    static class Probe implements ReloadHealthCheck {
        volatile boolean down;

        public String name() {
            return "probe";
        }

        public ReloadHealthCheckResult healthCheck() {
            return new ReloadHealthCheckResult("probe", null, down ? AppInstanceStatus.DOWN : AppInstanceStatus.UP);
        }

        public void shutdownEvent() {
        }

        public void startEvent() {
        }
    }

    @RestController
    @RemoteApiController
    @RequestMapping("/api")
    public static class Api {
        @GetMapping("/greet")
        public Map<String, String> greet(@RequestParam String name, @RequestParam(required = false) String mobile) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("greeting", "Hello " + name);
            map.put("mobile", mobile);
            return map;
        }

        @GetMapping("/fail")
        public String fail() {
            throw new IllegalStateException("boom");
        }

        @DisableMonitorLogging
        @GetMapping("/quiet")
        public String quiet() {
            return "quiet-result";
        }

        @Monitor
        @GetMapping("/own")
        public String own() {
            return "own-result";
        }
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    Probe probe;
    @Autowired
    EurekaClientReloadHealthCheck eurekaCheck;
    @Autowired
    MetricsFacade metrics;

    Cookie login() throws Exception {
        return mvc.perform(get("/monitor/login").param("username", "admin").param("password", PW))
            .andExpect(redirectedUrl("/monitor")).andReturn().getResponse().getCookie("moni_id");
    }

    static String aspectLines(CapturedOutput out) {
        return out.getOut().lines().filter(line -> line.contains("GenericApiServletControllerAspect")).collect(Collectors.joining("\n"));
    }

    @Test
    void loginSetsATokenCookieForTheRightPairOnly() throws Exception {
        assertThat(login().getValue()).isNotBlank().doesNotContain(PW);
        mvc.perform(post("/_monitor/_login").param("username", "admin").param("password", "wrong"))
            .andExpect(status().isOk()).andExpect(cookie().doesNotExist("moni_id"))
            .andExpect(content().string(Matchers.containsString("Monitor login")));
    }

    @Test
    void consolePageNeedsAValidCookie() throws Exception {
        mvc.perform(get("/monitor").accept(TEXT_HTML).cookie(login()))
            .andExpect(content().string(Matchers.containsString("Instance events")));
        mvc.perform(get("/_monitor").accept(TEXT_HTML))
            .andExpect(content().string(Matchers.containsString("Monitor login")));
    }

    @Test
    void contextIsThePrefixOfTheLinks() throws Exception {
        mvc.perform(get("/monitor/context")).andExpect(content().string("/"));
        mvc.perform(get("/app/_monitor/_context").contextPath("/app")).andExpect(content().string("/app/"));
    }

    @Test
    void applicationsListThisApplicationForAValidCookieOnly() throws Exception {
        mvc.perform(get("http://app.test:8081/monitor/applications").accept(APPLICATION_JSON).cookie(login()))
            .andExpect(jsonPath("$[0].name").value("servlet-app"))
            .andExpect(jsonPath("$[0].url").value("http://app.test:8081/"))
            .andExpect(jsonPath("$[0].endpoints.health").value("http://app.test:8081/actuator/health"));
        for (MockHttpServletRequestBuilder request : List.of(get("/monitor/applications"),
            get("/monitor/applications").cookie(new Cookie("moni_id", PW)))) {
            mvc.perform(request.accept(APPLICATION_JSON)).andExpect(status().isUnauthorized()).andExpect(content().string(""));
        }
    }

    @Test
    void applicationsStreamAsServerSentEvents() throws Exception {
        mvc.perform(get("/monitor/applications").accept(TEXT_EVENT_STREAM).cookie(login()))
            .andExpect(status().isOk())
            .andExpect(content().string(Matchers.allOf(startsWith("data:{"), Matchers.containsString("\"name\":\"servlet-app\""))));
    }

    @Test
    void instanceEventsHoldTheRegistration() throws Exception {
        for (String path : List.of("/monitor/instances/events", "/_monitor/_instances/_events")) {
            mvc.perform(get(path).accept(APPLICATION_JSON))
                .andExpect(jsonPath("$[0].type").value("REGISTERED")).andExpect(jsonPath("$[0].instance").value("servlet-app"));
        }
        mvc.perform(get("/monitor/instances/events").accept(TEXT_EVENT_STREAM))
            .andExpect(status().isOk()).andExpect(content().string(startsWith("id:0\nevent:REGISTERED\ndata:{")));
    }

    @Test
    void healthcheckIsUpWhenAllChecksAreUpElseDown() throws Exception {
        mvc.perform(get("/_healthcheck")).andExpect(status().isOk())
            .andExpect(jsonPath("$", hasSize(ReloadHealthCheckManager.getHealthChecks().size())))
            .andExpect(jsonPath("$[*].name", hasItem("probe")));
        probe.down = true;
        try {
            mvc.perform(get("/_healthcheck")).andExpect(status().isServiceUnavailable())
                .andExpect(jsonPath("$[*].appInstanceStatus", hasItem("DOWN")));
        } finally {
            probe.down = false;
        }
    }

    @Test
    void shutdownAndStartupRefuseUnsignedOrBadlySignedCalls() throws Exception {
        String now = String.valueOf(System.currentTimeMillis());
        List<String> refusals = Collections.nCopies(ReloadHealthCheckManager.getHealthChecks().size(), "error secret!");
        assertThat(refusals).isNotEmpty();
        for (String uri : List.of("/_healthcheck/_shutdown", "/_healthcheck/_startup")) {
            for (MockHttpServletRequestBuilder request : List.of(get(uri),
                get(uri).param("cipherText", "AAAA").param("ts", now).param("plainText", "x"))) {
                mvc.perform(request).andExpect(jsonPath("$[*].msg", Matchers.equalTo(refusals)));
            }
        }
    }

    @Test
    void reloadHealthCheckBeansAreRegistered() {
        assertThat(eurekaCheck.name()).isEqualTo("eurekaClient");
        assertThat(ReloadHealthCheckManager.getHealthChecks()).contains(eurekaCheck, probe);
    }

    @Test
    void remoteApiCallsAreLoggedUnlessDisabled(CapturedOutput out) throws Exception {
        mvc.perform(get("/api/greet").param("name", "Ann").param("mobile", MOBILE).header("x-real-ip", "ip-1"))
            .andExpect(status().isOk());
        mvc.perform(get("/api/quiet")).andExpect(content().string("quiet-result"));
        mvc.perform(get("/api/own")).andExpect(content().string("own-result"));
        assertThatThrownBy(() -> mvc.perform(get("/api/fail"))).hasRootCauseInstanceOf(IllegalStateException.class);
        assertThat(aspectLines(out))
            .containsPattern("Request \\{method=GET, uri=/api/greet} from localhost:\\d+ headers \\[x-real-ip:ip-1] -> "
                + "\\S+Api\\.greet\\(\\) mapping /api args \\[name=\"Ann\", ")
            .containsPattern("Response \\{method=GET, uri=/api/greet} <- \\S+Api\\.greet\\(\\) mapping /api/greet "
                + "result=\\{greeting=\"Hello Ann\",.* elapsed=\\d+ms")
            .contains("fail() threw exception: [java.lang.IllegalStateException: boom]")
            .doesNotContain("Api.quiet()", "Api.own()");
    }

    @Test
    void longLogLinesAreCutAtMaxLength(CapturedOutput out) throws Exception {
        String name = "n".repeat(500);
        mvc.perform(get("/api/greet").param("name", name).param("mobile", MOBILE)).andExpect(status().isOk());
        assertThat(aspectLines(out)).contains("Api.greet()").containsPattern("n{50}\\.\\.\\.").doesNotContain(name);
    }

    @Test
    void maskedArgumentAndResult(CapturedOutput out) throws Exception {
        mvc.perform(get("/api/greet").param("name", "Ann").param("mobile", MOBILE))
            .andExpect(jsonPath("$.mobile").value(MOBILE));
        assertThat(aspectLines(out)).doesNotContain(MOBILE)
            .contains("mobile=138*678, ]").containsPattern("result=\\{.*mobile=138\\*678}");
        mvc.perform(get("/api/greet").param("name", "Ann")).andExpect(status().isOk());
    }

    @Test
    void metricsFamiliesAreScrapedAndSentryIsOffWithoutDsn() throws Exception {
        metrics.getGauge("zen_queue_depth", "queue depth", "queue").addMetric(List.of("orders"), 7);
        mvc.perform(get("/actuator/prometheus"))
            .andExpect(content().string(Matchers.containsString("zen_queue_depth{queue=\"orders\",} 7.0")));
        assertThat(SentryExceptionHandler.isEnabled()).isFalse();
    }
}
