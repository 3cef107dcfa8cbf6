/*
 * Turns a List into one text/event-stream body with format(), then writes it through either
 * framework: Spring MVC calls the HttpMessageConverter write with an output stream, WebFlux calls
 * the HttpMessageWriter write with a publisher. It never reads, and it only claims List types that
 * are asked for as text/event-stream explicitly.
 */
package org.zenritec.monitor.console.ui;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.ReactiveHttpOutputMessage;
import org.springframework.http.codec.HttpMessageWriter;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.http.converter.HttpMessageConverter;

import reactor.core.publisher.Mono;

/**
 * Writes a List that a console handler returns as text/event-stream, one server-sent event per
 * element (a ServerSentEvent keeps its id and event name), on Spring MVC and on WebFlux.
 */
public class EventStreamListWriter implements HttpMessageConverter<List<?>>, HttpMessageWriter<List<?>> {

    private static final List<MediaType> MEDIA_TYPES = List.of(MediaType.TEXT_EVENT_STREAM);

    private final ObjectMapper objectMapper;

    public EventStreamListWriter(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Example: a ServerSentEvent with id "0", event "REGISTERED" and data d gives
     * "id:0\nevent:REGISTERED\ndata:" plus d as JSON plus a blank line; a plain element gets only
     * the data line, and an empty list gives an empty body.
     */
    String format(List<?> items) throws JsonProcessingException {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (item instanceof ServerSentEvent) {
                ServerSentEvent<?> event = (ServerSentEvent<?>) item;
                if (event.id() != null) {
                    builder.append("id:").append(event.id()).append('\n');
                }
                if (event.event() != null) {
                    builder.append("event:").append(event.event()).append('\n');
                }
                item = event.data();
            }
            builder.append("data:").append(objectMapper.writeValueAsString(item)).append("\n\n");
        }
        return builder.toString();
    }

    private static boolean isEventStream(Class<?> clazz, MediaType mediaType) {
        return clazz != null && List.class.isAssignableFrom(clazz)
            && mediaType != null && MediaType.TEXT_EVENT_STREAM.isCompatibleWith(mediaType) && !mediaType.isWildcardType();
    }

    /**
     * Read support is off on both interfaces; read() only throws.
     */
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return false;
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return isEventStream(clazz, mediaType);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        return MEDIA_TYPES;
    }

    @Override
    public List<?> read(Class<? extends List<?>> clazz, HttpInputMessage inputMessage) {
        throw new UnsupportedOperationException("event streams are only written");
    }

    @Override
    public void write(List<?> items, MediaType contentType, HttpOutputMessage outputMessage) throws IOException {
        // The content type is always plain text/event-stream, whatever type was negotiated.
        outputMessage.getHeaders().setContentType(MediaType.TEXT_EVENT_STREAM);
        outputMessage.getBody().write(format(items).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public List<MediaType> getWritableMediaTypes() {
        return MEDIA_TYPES;
    }

    @Override
    public boolean canWrite(ResolvableType elementType, MediaType mediaType) {
        // toClass() gives the raw element class, or Object when it cannot be resolved, which
        // isEventStream rejects.
        return isEventStream(elementType.toClass(), mediaType);
    }

    @Override
    public Mono<Void> write(Publisher<? extends List<?>> inputStream, ResolvableType elementType, MediaType mediaType,
                            ReactiveHttpOutputMessage message, Map<String, Object> hints) {
        message.getHeaders().setContentType(MediaType.TEXT_EVENT_STREAM);
        // Mono.from writes only the first List the publisher emits, and an empty publisher writes
        // an empty body; handle() turns the checked JsonProcessingException into an error signal,
        // which the lambda could not throw.
        return message.writeWith(Mono.from(inputStream).handle((items, sink) -> {
            try {
                sink.next(message.bufferFactory().wrap(format(items).getBytes(StandardCharsets.UTF_8)));
            } catch (JsonProcessingException e) {
                sink.error(e);
            }
        }));
    }
}
