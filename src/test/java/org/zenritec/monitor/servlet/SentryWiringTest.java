package org.zenritec.monitor.servlet;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import io.sentry.Sentry;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.zenritec.monitor.sentry.SentryExceptionHandler;

@SpringBootTest(classes = SentryWiringTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE)
class SentryWiringTest {

    static final BlockingQueue<String> REQUESTS = new LinkedBlockingQueue<>();
    static HttpServer server;

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @DynamicPropertySource
    static void sentryDsn(DynamicPropertyRegistry registry) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        registry.add("sentry.dsn", () -> "http://public:secret@127.0.0.1:" + server.getAddress().getPort() + "/1");
    }

    @AfterAll
    static void stop() {
        SentryExceptionHandler.setEnabled(false);
        Sentry.close();
        server.stop(0);
    }

    @Test
    void errorMessagesReachTheDsnServer() throws Exception {
        assertThat(SentryExceptionHandler.isEnabled()).isTrue();
        SentryExceptionHandler.sendErrorMessage("sentry wiring probe");
        assertThat(REQUESTS.poll(10, SECONDS)).startsWith("POST ").endsWith("/store/");
    }
}
