/*
 * Sends one HTTP request over HttpURLConnection and returns the status code together with the
 * response text. send configures the connection, writes a body for any method other than GET, then
 * reads whichever stream carries the reply through toString, and always disconnects in finally.
 * Failures while reading the reply body are swallowed, so callers still get the status, with a
 * null body. toString also works on its own as a whole-stream reader.
 */
package org.zenritec.monitor.sentry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpUtil {

    public static Response send(String method, URL url, Map<String, String> headers, byte[] bodyBytes, int readTimeout) throws IOException {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            // The connect timeout is fixed at one second; only the read timeout comes from the
            // caller.
            con.setConnectTimeout(1000);
            con.setReadTimeout(readTimeout);
            con.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }
            // For every method except GET the output stream is opened even when bodyBytes is null,
            // which sends an empty body.
            if (!method.equalsIgnoreCase("GET")) {
                con.setDoOutput(true);
                try (OutputStream os = con.getOutputStream()) {
                    if (bodyBytes != null) {
                        os.write(bodyBytes);
                    }
                    os.flush();
                }
            }
            // Reading the response code is what makes the request complete, so any failure to
            // connect surfaces here as IOException to the caller.
            int status = con.getResponseCode();
            String body = null;
            try {
                // The error stream is checked first because getErrorStream is non-null for error
                // replies that have a body, the case where getInputStream would throw instead.
                if (con.getErrorStream() != null) {
                    body = toString(con.getErrorStream());
                } else if (con.getInputStream() != null) {
                    body = toString(con.getInputStream());
                }
            }catch (IOException | UncheckedIOException ignore) {
                //ignore
            }
            return new Response(status, body);
        }  finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
            }catch (Exception ignore) {
                //ignore
            }
        }
    }


    public static final class Response {
        int status;
        String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public int getStatus() {
            return status;
        }

        public String getBody() {
            return body;
        }
    }

    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Null input yields an empty string; otherwise characters are copied in 1024-char chunks until
     * end of stream, and any IOException is rethrown unchecked, which is why send catches
     * UncheckedIOException.
     */
    public static String toString(InputStream inputStream, Charset charset) {
        if (inputStream == null) {
            return "";
        }
        try {
            try (StringWriter stringWriter = new StringWriter()) {
                try (InputStreamReader read = new InputStreamReader(inputStream, charset)) {
                    try (BufferedReader br = new BufferedReader(read)) {
                        char[] charBuf = new char[DEFAULT_BUFFER_SIZE];
                        int num;
                        while ((num = br.read(charBuf)) != EOF) {
                            stringWriter.write(charBuf, 0, num);
                        }
                        return stringWriter.toString();
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Decodes with the platform default charset.
     */
    public static String toString(InputStream inputStream) {
        return toString(inputStream, Charset.defaultCharset());
    }
}
