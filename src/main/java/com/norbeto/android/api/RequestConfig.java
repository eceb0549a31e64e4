package com.norbeto.android.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Headers and time-out that HttpTask applies to every request before the request's own.
 */
public class RequestConfig {

    private final List<Header> headers;
    private final int timeout;

    private RequestConfig(List<Header> headers, int timeout) {
        this.headers = headers;
        this.timeout = timeout;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * In seconds; 0 keeps OkHttp's own time-outs.
     */
    public int getTimeout() {
        return timeout;
    }

    public static class Builder {

        private final List<Header> headers = new ArrayList<>();
        private int timeout = 0;

        public Builder addHeader(Header header) {
            headers.add(header);
            return this;
        }

        public Builder setTimeout(int seconds) {
            this.timeout = seconds;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(new ArrayList<>(headers), timeout);
        }
    }
}
