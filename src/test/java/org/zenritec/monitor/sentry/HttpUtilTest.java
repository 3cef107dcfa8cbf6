package org.zenritec.monitor.sentry;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpUtilTest {

    HttpServer server;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-A") + " "
                + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    HttpUtil.Response send(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
        return HttpUtil.send("POST", url, Map.of("X-A", "a"), "hi".getBytes(UTF_8), 2000);
    }

    @Test
    void returnsStatusAndBody() throws Exception {
        HttpUtil.Response response = send("/ok");
        assertEquals(201, response.getStatus());
        assertEquals("POST a hi", response.getBody());
    }

    @Test
    void returnsTheErrorBody() throws Exception {
        HttpUtil.Response response = send("/fail");
        assertEquals(500, response.getStatus());
        assertEquals("POST a hi", response.getBody());
    }

    @Test
    void returnsTheStatusWhenTheBodyIsCutOff() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[4096]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nabc".getBytes(UTF_8));
                } catch (IOException ignored) {
                }
            }).start();
            URL url = new URL("http://127.0.0.1:" + socket.getLocalPort() + "/");
            HttpUtil.Response response = HttpUtil.send("GET", url, Map.of(), null, 2000);
            assertEquals(200, response.getStatus());
            assertNull(response.getBody());
        }
    }
}
