/*
 * Checked exception that pairs an integer code, read through getCode, with a message and an
 * optional cause.
 */
package com.norbeto.android.api.error;

public class ApiException extends Exception {

    private int code = 0;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code=  code;
    }

    public int getCode() {
        return code;
    }
}
