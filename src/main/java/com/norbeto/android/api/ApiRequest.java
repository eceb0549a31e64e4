package com.norbeto.android.api;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class ApiRequest {

    public enum HttpMethod {
        GET,
        POST
    }

    private final String url;
    private final HttpMethod method;
    private final List<Header> headers = new ArrayList<>();
    private RequestBody body;
    private int timeout = 0;

    public ApiRequest(String url, HttpMethod method) {
        this.url = rebase(url);
        this.method = method;
    }

    /**
     * When the system property api.base is set (for example http://127.0.0.1:8080), the url goes
     * to its scheme, host and port with the path kept; unset, the url stays as written.
     */
    public static String rebase(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.length() == 0) {
            return url;
        }
        HttpUrl baseUrl = HttpUrl.get(base);
        return HttpUrl.get(url).newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build()
                .toString();
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public RequestBody getBody() {
        return body;
    }

    public void setBody(RequestBody body) {
        this.body = body;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * In seconds; 0 takes the default config's time-out.
     */
    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }
}
