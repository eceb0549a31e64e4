/*
 * ApiException subtype with matching constructors, so callers can catch it apart from its parent.
 */
package com.norbeto.android.api.error;

public class ApiHttpException extends ApiException {

    public ApiHttpException(int code, String message) {
        super(code, message);
    }

    public ApiHttpException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
