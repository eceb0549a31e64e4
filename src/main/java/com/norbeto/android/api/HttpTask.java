package com.norbeto.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.api.error.ApiException;
import com.norbeto.android.api.error.ApiHttpException;
import com.norbeto.android.hirustar.utils.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one ApiRequest with OkHttp off the main thread and hands the ApiResponse to the callback
 * on the main thread. Network error codes: -4 offline (nothing is sent), -6 time-out, -7 refused
 * connection, -10 unknown host, -1 any other failure.
 */
public class HttpTask {

    private static RequestConfig defaultConfig = new RequestConfig.Builder().build();
    // Every task's client derives from this one, so they share its connections and threads.
    private static final OkHttpClient baseClient = new OkHttpClient.Builder().cookieJar(MemoryCookieJar.getInstance()).build();

    private final Context context;
    private final ApiRequest request;
    private final ResponseCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpTask(Context context, ApiRequest request, ResponseCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    /**
     * Applies to every task executed after this call.
     */
    public static void setDefaultConfig(RequestConfig config) {
        defaultConfig = config;
    }

    public void execute() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            deliver(ApiResponse.networkError(new ApiException(-4, "No network connection")));
            return;
        }

        RequestConfig config = defaultConfig;
        int timeout = request.getTimeout() > 0 ? request.getTimeout() : config.getTimeout();
        OkHttpClient.Builder clientBuilder = baseClient.newBuilder();
        if (timeout > 0) {
            clientBuilder.connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS);
        }

        // The request's own headers replace default ones of the same name.
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Header header : config.getHeaders()) {
            builder.header(header.getName(), header.getValue());
        }
        for (Header header : request.getHeaders()) {
            builder.header(header.getName(), header.getValue());
        }
        // A GET sends no body; a POST always has one, empty when none was set.
        RequestBody body = null;
        if (request.getMethod() == ApiRequest.HttpMethod.POST) {
            body = request.getBody() != null ? request.getBody() : RequestBody.create(null, new byte[0]);
        }
        builder.method(request.getMethod().name(), body);

        clientBuilder.build().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                int code = -1;
                if (e instanceof SocketTimeoutException) {
                    code = -6;
                } else if (e instanceof ConnectException) {
                    code = -7;
                } else if (e instanceof UnknownHostException) {
                    code = -10;
                }
                deliver(ApiResponse.networkError(new ApiException(code, String.valueOf(e.getMessage()), e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String content = response.body() != null ? response.body().string() : "";
                    ApiException error = response.isSuccessful() ? null
                            : new ApiHttpException(response.code(), response.message());
                    deliver(ApiResponse.http(response.code(), content, error));
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final ApiResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
