/*
 * Abstract callback that receives a finished request's ApiResponse through onResponse.
 */
package com.norbeto.android.api.callback;

import com.norbeto.android.api.ApiResponse;

public abstract class ResponseCallback {

    public abstract void onResponse(ApiResponse res);
}
