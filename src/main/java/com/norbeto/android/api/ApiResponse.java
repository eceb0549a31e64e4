package com.norbeto.android.api;

import com.norbeto.android.api.error.ApiException;

/**
 * Either a network error (nothing or no answer came back) or the server's status and body.
 */
public class ApiResponse {

    private final int statusCode;
    private final String body;
    private final ApiException error;
    private final boolean networkError;

    private ApiResponse(int statusCode, String body, ApiException error, boolean networkError) {
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
        this.networkError = networkError;
    }

    static ApiResponse networkError(ApiException error) {
        return new ApiResponse(0, null, error, true);
    }

    static ApiResponse http(int statusCode, String body, ApiException error) {
        return new ApiResponse(statusCode, body, error, false);
    }

    public boolean isSuccessful() {
        return !networkError && statusCode >= 200 && statusCode < 300;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    /**
     * Null for a successful response; an ApiHttpException with the status for an HTTP error.
     */
    public ApiException getError() {
        return error;
    }
}
