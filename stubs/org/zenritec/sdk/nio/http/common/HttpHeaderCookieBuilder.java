// Stand-in for the maker's cookie header builder (not served by any registry): hands on to
// Spring's ResponseCookie.
package org.zenritec.sdk.nio.http.common;

import org.springframework.http.ResponseCookie;

public class HttpHeaderCookieBuilder {

    private String key;
    private String value;

    public HttpHeaderCookieBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public HttpHeaderCookieBuilder setValue(String value) {
        this.value = value;
        return this;
    }

    public String buildCookieString() {
        return ResponseCookie.from(key, value).build().toString();
    }
}
