// Stand-in for the maker's retrofit fork: an outgoing request as interceptors see it.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {
    private final String method;
    private final String url;
    private final List<Header> headers;
    private final TypedOutput body;
    private final Object extraInfo;

    public Request(String method, String url, List<Header> headers, TypedOutput body, Object extraInfo) {
        this.method = method;
        this.url = url;
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.body = body;
        this.extraInfo = extraInfo;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The URL's host (null when the URL does not parse). */
    public String getHost() {
        okhttp3.HttpUrl u = okhttp3.HttpUrl.parse(url);
        return u == null ? null : u.host();
    }

    /** The URL's encoded path (null when the URL does not parse). */
    public String getPath() {
        okhttp3.HttpUrl u = okhttp3.HttpUrl.parse(url);
        return u == null ? null : u.encodedPath();
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public TypedOutput getBody() {
        return body;
    }

    /** The request's extra info (see @ExtraInfo) when it is of the given type, else null. */
    public <T> T tag(Class<T> type) {
        return type.isInstance(extraInfo) ? type.cast(extraInfo) : null;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Request source;
        private List<Header> headers;

        Builder(Request source) {
            this.source = source;
            this.headers = source.headers;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers;
            return this;
        }

        public Request build() {
            return new Request(source.method, source.url, headers, source.body, source.extraInfo);
        }
    }
}
