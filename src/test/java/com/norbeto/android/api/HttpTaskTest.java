package com.norbeto.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.api.error.ApiHttpException;
import com.norbeto.android.hirustar.Await;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("api.base", server.url("/").toString());
        context = RuntimeEnvironment.getApplication();
        RequestConfig.Builder defaults = new RequestConfig.Builder()
                .addHeader(new Header("Accept", "application/json;charset=utf-8"))
                .addHeader(new Header("Authorization", "token-1"))
                .addHeader(new Header("x-platform", "default"));
        HttpTask.setDefaultConfig(defaults.build());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("api.base");
        server.shutdown();
    }

    private ApiResponse send(ApiRequest request) {
        final ApiResponse[] result = new ApiResponse[1];
        new HttpTask(context, request, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse res) {
                result[0] = res;
            }
        }).execute();
        Await.until(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void getAndFormPostGoToTheBaseWithDefaultAndOwnHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"force_update\":false}"));
        server.enqueue(new MockResponse().setBody("{\"token\":\"t\"}"));

        ApiRequest get = new ApiRequest("https://service.example/api/v1/helth", ApiRequest.HttpMethod.GET);
        get.addHeader(new Header("x-platform", "android"));
        ApiResponse first = send(get);
        assertTrue(first.isSuccessful());
        assertEquals("{\"force_update\":false}", first.getBody());
        assertNull(first.getError());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET /api/v1/helth HTTP/1.1", recorded.getRequestLine());
        assertEquals("token-1", recorded.getHeader("Authorization"));
        assertEquals("application/json;charset=utf-8", recorded.getHeader("Accept"));
        assertEquals("android", recorded.getHeader("x-platform"));

        ApiRequest post = new ApiRequest("https://api.backend.example/api/v1/users/login", ApiRequest.HttpMethod.POST);
        post.setBody(new FormBody.Builder().addEncoded("email", "a@b.com").addEncoded("password", "secret").build());
        assertEquals("{\"token\":\"t\"}", send(post).getBody());
        recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("email=a%40b.com&password=secret", recorded.getBody().readUtf8());
        assertEquals("token-1", recorded.getHeader("Authorization"));
    }

    @Test
    public void cookiesOfALaterResponseJoinTheEarlierOnes() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=s1"));
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "lang=si"));
        server.enqueue(new MockResponse());
        for (int i = 0; i < 3; i++) {
            send(new ApiRequest("https://service.example/a", ApiRequest.HttpMethod.GET));
        }
        server.takeRequest();
        server.takeRequest();
        assertEquals("session=s1; lang=si", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void httpErrorStatusKeepsTheBody() {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"error\":\"user_does_not_exists\"}"));
        ApiResponse response = send(new ApiRequest("https://api.backend.example/api/v1/users/forget", ApiRequest.HttpMethod.POST));
        assertFalse(response.isSuccessful());
        assertFalse(response.isNetworkError());
        assertEquals(404, response.getStatusCode());
        assertEquals("{\"error\":\"user_does_not_exists\"}", response.getBody());
        assertTrue(response.getError() instanceof ApiHttpException);
        assertEquals(404, response.getError().getCode());
    }

    @Test
    public void networkFailuresGiveTheirCodes() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        ApiResponse offline = send(new ApiRequest("https://service.example/a", ApiRequest.HttpMethod.GET));
        assertTrue(offline.isNetworkError());
        assertEquals(-4, offline.getError().getCode());
        assertEquals(0, server.getRequestCount());
        shadowOf(manager).setActiveNetworkInfo(online);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("api.base", "http://127.0.0.1:" + closedPort);
        assertEquals(-7, send(new ApiRequest("https://service.example/a", ApiRequest.HttpMethod.GET)).getError().getCode());

        System.setProperty("api.base", server.url("/").toString());
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ApiRequest slow = new ApiRequest("https://service.example/a", ApiRequest.HttpMethod.GET);
        slow.setTimeout(1);
        ApiResponse timedOut = send(slow);
        assertEquals(-6, timedOut.getError().getCode());
        assertTrue(server.takeRequest(1, TimeUnit.SECONDS) != null);
    }
}
