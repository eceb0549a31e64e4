package com.norbeto.android.hirustar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbeto.android.hirustar.model.Record;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App.SocketManager.dispatchEvent: which callback each current_event payload reaches, with which
 * values.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {

    private final List<String> calls = new ArrayList<>();

    private List<String> dispatch(String json) throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        app.setEventListener((App.EventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{App.EventListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        call.append(' ').append(arg instanceof Record ? ((Record) arg).getLabel() + "/" + ((Record) arg).getStatusCode() : arg);
                    }
                    calls.add(call.toString());
                    return null;
                }));
        Method dispatch = App.SocketManager.class.getDeclaredMethod("dispatchEvent", JSONObject.class);
        dispatch.setAccessible(true);
        calls.clear();
        dispatch.invoke(app.getSocketManager(), new JSONObject(json));
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void eachStateReachesItsCallbackWithItsFields() throws Exception {
        String contestant = "{\"_id\":\"c1\",\"name\":\"N\",\"location\":\"L\",\"profileImage\":\"p\",\"index\":3}";
        assertEquals(Arrays.asList("onEventReceived", "onUpcoming"), dispatch("{\"current_event\":\"UPCOMING\"}"));
        assertEquals(Arrays.asList("onEventReceived", "onOnboarding e1 true false c1/3"), dispatch(
                "{\"current_event\":\"onboarding\",\"event\":\"e1\",\"eligible\":true,\"isOnBoarded\":false,\"contestantor\":" + contestant + "}"));
        assertEquals(Arrays.asList("onEventReceived", "onWaitingToAir e1 true true c1"), dispatch(
                "{\"current_event\":\"waiting_to_air\",\"event\":\"e1\",\"eligible\":true,\"isOnBoarded\":true,\"contestantor\":\"c1\"}"));
        assertEquals(Arrays.asList("onEventReceived", "onAir e1 true true false c1/3"), dispatch(
                "{\"current_event\":\"air\",\"event\":\"e1\",\"eligible\":true,\"isOnBoarded\":true,\"isVoted\":false,\"contestantor\":" + contestant + "}"));
        assertEquals(Arrays.asList("onEventReceived", "onWaitingToNext e1 false true c0"), dispatch(
                "{\"current_event\":\"waiting_to_next\",\"event\":\"e1\",\"eligible\":false,\"isVoted\":true,\"lastContestantor\":\"c0\"}"));
        assertEquals(Arrays.asList("onEventReceived", "onDone"), dispatch("{\"current_event\":\"done\"}"));
    }

    @Test
    public void unknownStatesAndIncompletePayloadsOnlyReportTheEvent() throws Exception {
        assertEquals(Arrays.asList("onEventReceived"), dispatch("{\"current_event\":\"intermission\"}"));
        assertEquals(Arrays.asList("onEventReceived"), dispatch(
                "{\"current_event\":\"onboarding\",\"event\":\"e1\",\"eligible\":true,\"isOnBoarded\":false,\"contestantor\":{\"_id\":\"c1\"}}"));
    }
}
