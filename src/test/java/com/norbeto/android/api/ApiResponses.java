package com.norbeto.android.api;

import com.norbeto.android.api.error.ApiException;
import com.norbeto.android.api.error.ApiHttpException;

/**
 * Responses as HttpTask makes them, for the tests of what the screens show for them.
 */
public class ApiResponses {

    public static ApiResponse http(int status, String body) {
        return ApiResponse.http(status, body, status < 300 ? null : new ApiHttpException(status, "HTTP " + status));
    }

    public static ApiResponse network(int code) {
        return ApiResponse.networkError(new ApiException(code, "network"));
    }
}
