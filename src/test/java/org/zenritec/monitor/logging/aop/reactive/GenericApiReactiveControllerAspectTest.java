/*
 * Checks that the reactive aspect logs a FilePart as the total byte count of all its content
 * buffers. serialize runs on a Reactor parallel thread, where Reactor rejects blocking waits, so
 * sizing the part must not block there.
 */
package org.zenritec.monitor.logging.aop.reactive;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DefaultDataBufferFactory;
import org.springframework.http.codec.multipart.FilePart;
import org.zenritec.monitor.logging.config.MonitorLogsInfo;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

class GenericApiReactiveControllerAspectTest {

    @Test
    void sizesAllBuffersOfAFilePartOnANonBlockingThread() {
        FilePart part = mock(FilePart.class);
        // Two buffers of 3 and 2 bytes, so the expected 5 proves both are counted, not only the
        // first.
        Flux<DataBuffer> content = Flux.just("abc", "de").map(s -> DefaultDataBufferFactory.sharedInstance.wrap(s.getBytes(UTF_8)));
        when(part.content()).thenReturn(content);
        GenericApiReactiveControllerAspect aspect = new GenericApiReactiveControllerAspect(new MonitorLogsInfo());
        // subscribeOn moves serialize onto a parallel thread, while block waits on the test
        // thread, where blocking is allowed.
        String logged = Mono.fromCallable(() -> {
            StringBuilder builder = new StringBuilder();
            aspect.serialize(part, "file", builder);
            return builder.toString();
        }).subscribeOn(Schedulers.parallel()).block();
        // Format is name=size:N followed by the ", " separator.
        assertEquals("file=size:5, ", logged);
    }
}
