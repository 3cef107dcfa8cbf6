/*
 * Starts a reactive Spring Boot app on a random port with the monitor console, log export to Kafka
 * and one remote-api controller, then exercises it over WebTestClient. The Kafka producer factory
 * bean hands out a shared MockProducer, so exported lines can be read from its history without a
 * broker. Tests cover console login and its moni_id cookie, cookie-protected HTML, JSON and
 * event-stream endpoints, the health check and an unsigned startup call. They also cover request
 * and response logging of the remote api, including multipart uploads.
 */
package org.zenritec.monitor.reactive;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.producer.MockProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseCookie;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.http.codec.multipart.FilePart;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.core.web.remote.annotation.RemoteApiController;
import org.zenritec.eureka.client.EurekaClientService;
import org.zenritec.monitor.logging.appender.KafkaProducerFactory;
import reactor.core.publisher.Mono;

/**
 * OutputCaptureExtension supplies CapturedOutput to tests that inspect console logs. The pattern
 * "monitor %msg" makes every Kafka record start with "monitor ".
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
    "spring.main.web-application-type=reactive", "spring.application.name=reactive-test",
    "management.console.enabled=true", "management.console.name=reactive-test",
    "management.console.username=admin", "management.console.password=secret",
    "management.export.logs.enabled=true", "management.export.logs.pattern=monitor %msg",
    "management.export.logs.kafka.topic=monitor-logs", "management.export.logs.kafka.bootstrap-servers=127.0.0.1:9"})
class ReactiveMonitorTest {

    // autoComplete true makes each send succeed at once. Being static, the bean factory and the
    // assertions see one instance, whose history spans all tests.
    static final MockProducer<byte[], byte[]> PRODUCER = new MockProducer<>(true, new ByteArraySerializer(), new ByteArraySerializer());

    // Endpoints called by the logging tests.
    @RestController
    @RemoteApiController
    static class Api {
        @GetMapping("/api/greet")
        public Map<String, String> greet(@RequestParam String name) {
            return Map.of("greeting", "Hello " + name);
        }

        @PostMapping("/api/upload")
        public Mono<Long> upload(@RequestPart("file") FilePart file) {
            // Sums the readable bytes of every buffer, e.g. 300000 for the upload test.
            return file.content().map(b -> (long) b.readableByteCount()).reduce(0L, Long::sum);
        }
    }

    @SpringBootApplication
    @Import(Api.class)
    static class App {
        @Bean
        EurekaClientService eurekaClientService() {
            return new EurekaClientService();
        }

        @Bean
        KafkaProducerFactory kafkaProducerFactory() {
            // Ignores the config and always returns the shared mock, so the appender's sends land
            // in PRODUCER.
            return (Properties config) -> (Producer<byte[], byte[]>) PRODUCER;
        }
    }

    @Autowired
    WebTestClient client;

    // Returns the moni_id cookie value, or null when the response sets none.
    private String login(String password) {
        ResponseCookie cookie = client.get().uri("/monitor/login?username=admin&password=" + password)
            .exchange().returnResult(String.class).getResponseCookies().getFirst("moni_id");
        return cookie == null ? null : cookie.getValue();
    }

    @Test
    void loginSetsTokenCookieOnlyForTheRightPair() {
        // The right pair redirects to the console page.
        client.get().uri("/monitor/login?username=admin&password=secret").exchange()
            .expectStatus().is3xxRedirection().expectHeader().valueEquals("Location", "/monitor");
        // The token cookie is non-blank and does not contain the plain password.
        assertThat(login("secret")).isNotBlank().doesNotContain("secret");
        // The underscored path also answers; a wrong password gives a 200 login page and no
        // cookie.
        client.get().uri("/_monitor/_login?username=admin&password=wrong").exchange()
            .expectStatus().isOk().expectHeader().doesNotExist("Set-Cookie")
            .expectBody(String.class).value(body -> assertThat(body).contains("Monitor login"));
    }

    @Test
    void consolePageNeedsTheCookie() {
        // Without a cookie the HTML page is the login form; with one it is the console.
        client.get().uri("/monitor").accept(MediaType.TEXT_HTML).exchange()
            .expectBody(String.class).value(body -> assertThat(body).contains("Monitor login"));
        client.get().uri("/monitor").accept(MediaType.TEXT_HTML).cookie("moni_id", login("secret")).exchange()
            .expectBody(String.class).value(body -> assertThat(body).contains("Instance events"));
        // Answers "/" without any cookie.
        client.get().uri("/monitor/context").exchange().expectBody(String.class).isEqualTo("/");
    }

    @Test
    void applicationsNeedTheCookie() {
        // JSON callers without the cookie get 401 and an empty body instead of the login page.
        client.get().uri("/monitor/applications").accept(MediaType.APPLICATION_JSON).exchange()
            .expectStatus().isEqualTo(HttpStatus.UNAUTHORIZED).expectBody().isEmpty();
        // The first application is named after spring.application.name, with a health URL on
        // localhost ending in /actuator/health.
        client.get().uri("/_monitor/_applications").accept(MediaType.APPLICATION_JSON).cookie("moni_id", login("secret"))
            .exchange().expectStatus().isOk().expectBody()
            .jsonPath("$[0].name").isEqualTo("reactive-test")
            .jsonPath("$[0].endpoints.health").value(url -> assertThat((String) url).startsWith("http://localhost:").endsWith("/actuator/health"));
    }

    @Test
    void eventsAsJsonAndAsStream() {
        // One URL gives a JSON array or a server-sent event stream depending on Accept; the first
        // event is REGISTERED.
        client.get().uri("/monitor/instances/events").accept(MediaType.APPLICATION_JSON).exchange()
            .expectBody().jsonPath("$[0].type").isEqualTo("REGISTERED");
        client.get().uri("/monitor/instances/events").accept(MediaType.TEXT_EVENT_STREAM).exchange()
            .expectStatus().isOk()
            .expectBody(String.class).value(body -> assertThat(body).contains("event:REGISTERED", "data:{\"instance\":\"reactive-test\""));
        // As an event stream, applications are sent one per data line.
        client.get().uri("/monitor/applications").accept(MediaType.TEXT_EVENT_STREAM).exchange()
            .expectBody(String.class).value(body -> assertThat(body).startsWith("data:{\"name\":\"reactive-test\""));
    }

    @Test
    void healthCheckAndUnsignedStartup() {
        // The health check answers with a JSON array.
        client.get().uri("/_healthcheck").exchange().expectStatus().isOk().expectBody().jsonPath("$").isArray();
        // cipherText and plainText do not form a valid signature, so the body reports "error
        // secret!".
        client.get().uri("/_healthcheck/_startup?cipherText=x&plainText=y&ts=" + System.currentTimeMillis()).exchange()
            .expectBody(String.class).value(body -> assertThat(body).contains("error secret!"));
    }

    @Test
    void remoteApiCallIsLoggedAndSentToKafka(CapturedOutput output) {
        client.get().uri("/api/greet?name=Ann").header("x-real-ip", "10.0.0.1").exchange()
            .expectBody().jsonPath("$.greeting").isEqualTo("Hello Ann");
        // The log shows method and uri, the x-real-ip header, the handler method, the quoted
        // parameter and the JSON result.
        assertThat(output.getOut()).contains("Request {method=GET, uri=/api/greet}", "x-real-ip:10.0.0.1",
            "ReactiveMonitorTest$Api.greet()", "name=\"Ann\"", "result={\"greeting\":\"Hello Ann\"}");
        // anySatisfy because the history also holds records from other tests; the pattern prefix
        // "monitor " comes before the response line.
        assertThat(PRODUCER.history()).anySatisfy(record -> {
            assertThat(record.topic()).isEqualTo("monitor-logs");
            assertThat(new String(record.value())).startsWith("monitor Response").contains("Hello Ann");
        });
    }

    @Test
    void uploadIsLoggedWithItsWholeSize(CapturedOutput output) {
        MultipartBodyBuilder body = new MultipartBodyBuilder();
        // The logged size must equal the whole 300000 bytes the handler counts, not the size of
        // one buffer.
        body.part("file", new ByteArrayResource(new byte[300_000])).filename("a.bin");
        client.post().uri("/api/upload").bodyValue(body.build()).exchange()
            .expectStatus().isOk().expectBody(Long.class).isEqualTo(300_000L);
        // Same "name=size:N, " format as in the aspect's unit test.
        assertThat(output.getOut()).contains("file=size:300000, ");
    }
}
