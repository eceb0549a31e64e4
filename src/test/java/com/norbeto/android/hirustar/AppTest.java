package com.norbeto.android.hirustar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norbeto.android.hirustar.activities.MainActivity;
import com.norbeto.android.hirustar.activities.SplashActivity;
import com.norbeto.android.hirustar.model.Record;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What App hands to its event listener: the socket's current_event payloads
 * (SocketManager.dispatchEvent) and the verification that a received notification starts; and
 * where an opened notification leads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final List<String> calls = new ArrayList<>();
    private final App app = (App) RuntimeEnvironment.getApplication();

    private void recordEvents() {
        app.setEventListener((App.EventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{App.EventListener.class}, (proxy, method, args) -> {
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        call.append(' ').append(arg instanceof Record ? ((Record) arg).getId() + "/" + ((Record) arg).getIndex() : arg);
                    }
                    calls.add(call.toString());
                    return null;
                }));
    }

    private List<String> dispatch(String json) throws Exception {
        recordEvents();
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

    private Object handler(String name) throws Exception {
        Field field = OneSignal.Builder.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(OneSignal.getCurrentOrNewInitBuilder());
    }

    @Test
    public void receivedNotificationVerifiesAgain() throws Exception {
        ServerStandIn.start();
        recordEvents();
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        ((OneSignal.NotificationReceivedHandler) handler("mNotificationReceivedHandler")).notificationReceived(notification);
        Await.until(() -> calls.size() == 2);
        assertEquals("onVerifying", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).startsWith("onVerifyResult"));
    }

    @Test
    public void openedNotificationGoesToTheMainScreenInFrontElseReopensTheApp() throws Exception {
        ServerStandIn.start();
        OneSignal.NotificationOpenedHandler opened = (OneSignal.NotificationOpenedHandler) handler("mNotificationOpenedHandler");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        opened.notificationOpened(new OSNotificationOpenResult());
        assertNull(shadowOf(app).getNextStartedActivity());

        main.pause();
        opened.notificationOpened(new OSNotificationOpenResult());
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, reopen.getFlags());
    }
}
