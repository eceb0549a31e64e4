/*
 * Sets up the application process and relays server-side event state to screens over two channels.
 * onCreate starts the third-party SDKs and then installs default HTTP headers and the image
 * loader. verifyUser asks a REST endpoint whether the user is verified, and SocketManager holds a
 * Socket.IO link that logs in with the stored token and maps each "current_event" message to an
 * EventListener callback. Every listener call is posted through mainHandler. The single
 * EventListener is shared by both channels and by the push handlers: a received push re-runs
 * verifyUser, and an opened one goes to OpenListener or starts SplashActivity.
 */
package com.norbeto.android.hirustar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.norbeto.android.api.ApiRequest;
import com.norbeto.android.api.ApiResponse;
import com.norbeto.android.api.Header;
import com.norbeto.android.api.HttpTask;
import com.norbeto.android.api.RequestConfig;
import com.norbeto.android.api.callback.ResponseCallback;
import com.norbeto.android.hirustar.activities.SplashActivity;
import com.norbeto.android.hirustar.model.Record;
import com.norbeto.android.hirustar.utils.AppPreferences;
import com.norbeto.android.hirustar.utils.LocaleHelper;
import com.norbeto.android.hirustar.utils.NetworkUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.splunk.mint.Mint;
import com.twitter.sdk.android.core.Twitter;

import io.branch.referral.Branch;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONObject;

public class App extends Application {

    /**
     * Bound to the main looper, so callbacks posted from any thread reach listeners on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one screen receives callbacks at a time: a later setEventListener replaces the earlier
     * one, and null silences them, because every post checks for null when it runs.
     */
    private EventListener eventListener;
    private OpenListener openListener;
    private SocketManager socketManager;
    private AppPreferences userPrefs;

    /**
     * Trimmed "isVerified" value from the last successful verifyUser response; it stays empty
     * until one arrives.
     */
    public String verifiedStatus = "";

    /**
     * Callbacks for verification and for socket-driven event state; each one is invoked on the
     * main thread through mainHandler.
     */
    public interface EventListener {

        void onVerifying();
        void onVerifyError(Exception e);
        void onError(String msg);
        void onWaitingToAir(String status, boolean isEligible, boolean isOnBoarded, String contestantId);
        void onOnboarding(String status, boolean isEligible, boolean isOnBoarded, Record contestant);
        void onAir(String status, boolean isEligible, boolean isOnBoarded, boolean isVoted, Record contestant);
        void onVerifyResult(ApiResponse res);
        void onVerified();
        void onWaitingToNext(String status, boolean isEligible, boolean isVoted, String contestantId);
        void onDisconnected();
        void onSocketUnavailable();

        void onEventReceived();
        void onUpcoming();
        void onDone();
    }

    /**
     * Receives the integer "code" from the server's reply to an onboarding request.
     */
    public interface OnboardingListener {
        void onOnboardingCode(int code);
    }

    /**
     * Receives the integer "code" from the server's reply to an air request.
     */
    public interface AirListener {
        void onAirCode(int code);
    }

    /**
     * Lets the visible screen handle an opened push notification instead of having SplashActivity
     * started.
     */
    public interface OpenListener {
        void onOpen();
    }

    /**
     * Configures the shared ImageLoader once. Images are cached on disk and in memory and decoded
     * as RGB_565, which uses 2 bytes per pixel instead of 4. Only one cached size is kept per
     * image.
     */
    private void initImageLoader() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        // Worker threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3, below normal work. Disk
        // files are named by an MD5 hash of the image URI, and LIFO order loads the most recently
        // requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reports through eventListener in this order: onVerifying, then one of three results.
     * onVerified comes with verifiedStatus set; onVerifyError comes when a successful body can't
     * be parsed; onVerifyResult comes with the raw response when the request isn't successful.
     */
    public void verifyUser() {

        try {

            ApiRequest req = new ApiRequest("https://api.service.example/api/v1/users/isVerified", ApiRequest.HttpMethod.GET);
            HttpTask task = new HttpTask(this, req, new ResponseCallback() {
                @Override
                public void onResponse(final ApiResponse res) {

                    // A successful body must be JSON with an "isVerified" field; a non-JSON body
                    // or a missing field falls into the catch below and becomes onVerifyError.
                    if (res.isSuccessful()) {

                        try {

                            final JSONObject obj = new JSONObject(res.getBody());
                            // Set before onVerified is posted, so the listener can already read
                            // verifiedStatus when it runs.
                            verifiedStatus = obj.getString("isVerified").trim();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (eventListener!=null) {
                                        eventListener.onVerified();
                                    }
                                }
                            });
                        }
                        catch (final Exception e) {
                            e.printStackTrace();

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (eventListener!=null) {
                                        eventListener.onVerifyError(e);
                                    }
                                }
                            });
                        }

                    }
                    else {

                        // A response that isn't successful is handed over whole, so the screen
                        // decides how to treat it.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (eventListener!=null) {
                                    eventListener.onVerifyResult(res);
                                }
                            }
                        });
                    }
                }
            });

            // Posted before execute, so onVerifying is queued on the main thread ahead of any
            // result callback the response posts later.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener!=null) {
                        eventListener.onVerifying();
                    }
                }
            });

            task.execute();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setOpenListener(OpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LocaleHelper.wrapContext(this);
    }

    /**
     * Application.onCreate runs before any activity, so default HTTP headers and the image cache
     * are in place before the first screen uses them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK's own init provider comes with manifest merging, which this build has not.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Branch.getAutoInstance(this);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        // Notifications show in the tray even while the app is in front. Receipt is handled by
        // NotificationReceiveHandler and taps by NotificationOpenHandler.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpenHandler())
                .setNotificationReceivedHandler(new NotificationReceiveHandler())
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        Twitter.initialize(this);
        initApi();
        initImageLoader();
    }

    /**
     * Tags the push subscription with the stored user id under key "_id". The id is read at call
     * time, so call this only after it is saved.
     */
    public void sendUserIdTag() {
        OneSignal.sendTag("_id", getUserPrefs().getUserId());
    }

    /**
     * Each received push, whatever its payload, triggers a fresh verifyUser, whose result reaches
     * eventListener like any other call.
     */
    private class NotificationReceiveHandler implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {

            try {

                JSONObject data = notification.payload.additionalData;

                verifyUser();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A registered OpenListener handles the tap; otherwise SplashActivity is started.
     */
    private class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {

            try {

                if (openListener!=null) {
                    openListener.onOpen();
                }
                else {

                    // NEW_TASK is required when starting an activity from the Application context.
                    // REORDER_TO_FRONT brings an existing SplashActivity forward instead of
                    // stacking a new copy.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
            catch (Exception e) {
                // Any exception from the listener or from the first launch falls through to the
                // same SplashActivity launch, so the tap still brings up a screen.
                e.printStackTrace();

                // Reopen the app
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    /**
     * Created lazily and then reused, so these callers share one AppPreferences; initApi builds
     * its own separate instance instead.
     */
    public AppPreferences getUserPrefs() {

        if (userPrefs==null) {
            userPrefs = new AppPreferences(App.this);
        }

        return userPrefs;
    }


    /**
     * Installs HttpTask's default config: JSON content and accept headers and setTimeout(20). The
     * token is read only once here, so a token saved later is not sent until initApi runs again.
     */
    public void initApi() {

        AppPreferences prefs = new AppPreferences(this);
        RequestConfig.Builder builder = new RequestConfig.Builder();
        builder.addHeader(new Header("Content-Type", "application/json"));
        builder.addHeader(new Header("Accept", "application/json;charset=utf-8"));
        // An empty token adds no Authorization header. Otherwise the stored token is the entire
        // header value.
        if (prefs.getAuthToken().length()>0) {
            builder.addHeader(new Header("Authorization", prefs.getAuthToken()));
        }
        builder.setTimeout(20);
        HttpTask.setDefaultConfig(builder.build());
    }

    /**
     * Creates the SocketManager on first use and returns the same one afterwards.
     */
    public SocketManager getSocketManager() {

        if (this.socketManager==null) {
            this.socketManager = new SocketManager();
        }
        return this.socketManager;
    }

    /**
     * Owns the Socket.IO connection and its login state. The connect handler emits "login" with
     * the stored token. A 200 "login_response" sets loggedIn and asks for the current event. Each
     * "current_event" reply goes through dispatchEvent, and an "event_update" triggers a fresh
     * request. A disconnect or connect error clears both flags and removes the handlers, so the
     * next connect builds a new socket.
     */
    public class SocketManager {

        private Socket socket;
        private OnboardingListener onboardingListener;
        private AirListener airListener;

        /**
         * Both flags are reset together in disconnectSocket; requestOnboarding and requestAir
         * require both to be true.
         */
        private boolean connected = false;
        private boolean loggedIn = false;

        /**
         * The connected guard sends login only once per connection even if the connect event
         * repeats; disconnectSocket clears it for the next socket.
         */
        private Emitter.Listener connectListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                if (!connected) {
                    connected = true;
                    socket.emit("login", getUserPrefs().getAuthToken());
                }
            }
        };

        /**
         * Reconnection is turned off in connect, so a dropped link ends this socket. Screens learn
         * of it through onDisconnected, and only a new connect call restores the link.
         */
        private Emitter.Listener disconnectListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                disconnectSocket();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventListener!= null) {
                            eventListener.onDisconnected();
                        }
                    }
                });
            }
        };

        /**
         * Registered for both connect error and connect timeout; either one tears the socket down
         * and reports the no-internet message through onError.
         */
        private Emitter.Listener connectErrorListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                disconnectSocket();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventListener!= null) {
                            eventListener.onError(getString(R.string.msg_toast_no_internet));
                        }
                    }
                });
            }
        };

        private Emitter.Listener loginResponseListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                // The first argument is read as the status code. Any value other than 200 leaves
                // loggedIn false with no callback, and a later connect on the live socket re-sends
                // login.
                int code = (int) args[0];
                if (code == 200) {

                    loggedIn = true;
                    requestCurrentEvent();
                }
            }
        };

        private Emitter.Listener currentEventListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                try {

                    // Payloads that aren't a JSONObject are dropped without any callback.
                    if (args[0] instanceof JSONObject) {

                        JSONObject data = (JSONObject) args[0];
                        dispatchEvent(data);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * The update's arguments are not read; it only asks for the full current event again, and
         * the reply comes back through currentEventListener.
         */
        private Emitter.Listener eventUpdateListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                requestCurrentEvent();
            }
        };

        /**
         * One-shot: it unregisters itself before reading the reply, and requestOnboarding
         * registers it again for each request, so each request listens for a single reply.
         */
        private Emitter.Listener onboardingResponseListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                socket.off("onboarding", onboardingResponseListener);

                try {

                    // The reply must be a JSON object with an integer "code"; otherwise the
                    // exception is logged and no callback runs.
                    JSONObject data = (JSONObject) args[0];
                    final int code = data.getInt("code");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onboardingListener != null) {
                                onboardingListener.onOnboardingCode(code);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Same one-shot pattern as the onboarding reply, for the "air" request and airListener.
         */
        private Emitter.Listener airResponseListener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                socket.off("air", airResponseListener);

                try {

                    JSONObject data = (JSONObject) args[0];
                    final int code = data.getInt("code");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (airListener != null) {
                                airListener.onAirCode(code);
                            }
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Resets both flags first, so requestOnboarding and requestAir refuse to send, then
         * disconnects and removes the handlers that connect added. The socket object stays, and
         * connect replaces it because it is no longer connected.
         */
        private void disconnectSocket() {

            connected = false;
            loggedIn = false;

            try {

                if (socket!=null) {
                    // A failing disconnect is ignored so that the handlers below are still
                    // removed.
                    try {
                        socket.disconnect();
                    }
                    catch (Exception ignored) {}

                    socket.off(Socket.EVENT_CONNECT, connectListener);
                    socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
                    socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
                    socket.off(Socket.EVENT_CONNECT_TIMEOUT, connectErrorListener);
                    socket.off("login_response", loginResponseListener);
                    socket.off("current_event", currentEventListener);
                    socket.off("event_update", eventUpdateListener);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts onEventReceived for every payload, then picks a callback from "current_event",
         * compared without regard to case. Example: "AIR" and "air" both reach onAir. An unknown
         * value gets only onEventReceived, and a missing or wrong-typed field stops after that
         * first callback.
         */
        private void dispatchEvent(JSONObject data) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (eventListener!=null) {
                        eventListener.onEventReceived();
                    }
                }
            });

            try {

                String currentEvent = data.getString("current_event");

                if (currentEvent.equalsIgnoreCase("upcoming")) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener!=null) {
                                eventListener.onUpcoming();
                            }
                        }
                    });
                }
                else if (currentEvent.equalsIgnoreCase("onboarding")) {

                    // Every field is read before anything is posted, so a missing one aborts the
                    // branch with no state callback instead of a partial one.
                    final String event = data.getString("event");
                    final boolean isEligible = data.getBoolean("eligible");
                    final boolean isOnBoarded = data.getBoolean("isOnBoarded");

                    // Here "contestantor" is an object with _id, name, location, profileImage
                    // and index.
                    JSONObject contestantObj = data.getJSONObject("contestantor");
                    final Record contestant = new Record();
                    contestant.setId(contestantObj.getString("_id"));
                    contestant.setName(contestantObj.getString("name"));
                    contestant.setLocation(contestantObj.getString("location"));
                    contestant.setProfileImage(contestantObj.getString("profileImage"));
                    contestant.setIndex(contestantObj.getInt("index"));

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener!=null) {
                                eventListener.onOnboarding(
                                        event,
                                        isEligible,
                                        isOnBoarded,
                                        contestant
                                );
                            }
                        }
                    });
                }
                else if (currentEvent.equalsIgnoreCase("waiting_to_air")) {

                    // Here "contestantor" is read as a plain id string, not as the object that the
                    // onboarding and air branches parse.
                    final String event = data.getString("event");
                    final boolean isEligible = data.getBoolean("eligible");
                    final boolean isOnBoarded = data.getBoolean("isOnBoarded");
                    final String contestantId = data.getString("contestantor");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener!=null) {
                                eventListener.onWaitingToAir(
                                        event,
                                        isEligible,
                                        isOnBoarded,
                                        contestantId
                                );
                            }
                        }
                    });
                }
                else if (currentEvent.equalsIgnoreCase("air")) {

                    // Reads the same fields as onboarding plus isVoted, and parses the contestant
                    // object the same way.
                    final String event = data.getString("event");
                    final boolean isEligible = data.getBoolean("eligible");
                    final boolean isOnBoarded = data.getBoolean("isOnBoarded");
                    final boolean isVoted = data.getBoolean("isVoted");

                    JSONObject contestantObj = data.getJSONObject("contestantor");
                    final Record contestant = new Record();
                    contestant.setId(contestantObj.getString("_id"));
                    contestant.setName(contestantObj.getString("name"));
                    contestant.setLocation(contestantObj.getString("location"));
                    contestant.setProfileImage(contestantObj.getString("profileImage"));
                    contestant.setIndex(contestantObj.getInt("index"));

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener!=null) {
                                eventListener.onAir(
                                        event,
                                        isEligible,
                                        isOnBoarded,
                                        isVoted,
                                        contestant
                                );
                            }
                        }
                    });
                }
                else if (currentEvent.equalsIgnoreCase("waiting_to_next")) {

                    // No isOnBoarded is read here, and the id comes from "lastContestantor"
                    // instead of "contestantor".
                    final String event = data.getString("event");
                    final boolean isEligible = data.getBoolean("eligible");
                    final boolean isVoted = data.getBoolean("isVoted");
                    final String contestantId = data.getString("lastContestantor");

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener!=null) {
                                eventListener.onWaitingToNext(
                                        event,
                                        isEligible,
                                        isVoted,
                                        contestantId
                                );
                            }
                        }
                    });
                }
                else if (currentEvent.equalsIgnoreCase("done")) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener!=null) {
                                eventListener.onDone();
                            }
                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With no network it reports onError and stops. A live socket is reused: it asks for the
         * current event if logged in and re-sends login if not. Otherwise the old socket is
         * cleaned up and, if a token is stored, a new websocket-only socket is built and
         * connected; with no token, onError gets the generic message.
         */
        public void connect() {

            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventListener!= null) {
                            eventListener.onError(getString(R.string.msg_toast_no_internet));
                        }
                    }
                });

                return;
            }

            if (socket == null || !socket.connected()) {

                disconnectSocket();

                if (getUserPrefs().getAuthToken().length()==0) {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener!= null) {
                                eventListener.onError(getString(R.string.msg_toast_generic_exception));
                            }
                        }
                    });

                    return;
                }

                try {

                    IO.Options ops = new IO.Options();
                    // With auto-reconnect off, every reconnection goes through connect and repeats
                    // the network and token checks.
                    ops.reconnection = false;
                    ops.transports = new String[]{"websocket"};
                    socket = IO.socket(ApiRequest.rebase("https://api.service.example/"), ops);
                    // Handlers are attached before socket.connect, so the connect event that
                    // triggers login cannot be missed.
                    socket.on(Socket.EVENT_CONNECT, connectListener);
                    socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
                    socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
                    socket.on(Socket.EVENT_CONNECT_TIMEOUT, connectErrorListener);
                    socket.on("login_response", loginResponseListener);
                    socket.on("current_event", currentEventListener);
                    socket.on("event_update", eventUpdateListener);
                    socket.connect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {

                if (loggedIn) {
                   requestCurrentEvent();
                }
                else {
                    socket.emit("login", getUserPrefs().getAuthToken());
                }
            }
        }

        /**
         * Works only when the socket is connected and logged in. Otherwise onSocketUnavailable is
         * posted to eventListener, and l is neither stored nor called. The reply goes to the most
         * recently stored listener.
         */
        public void requestOnboarding(OnboardingListener l) {

            if (connected && loggedIn) {

                this.onboardingListener = l;

                socket.on("onboarding", onboardingResponseListener);
                socket.emit("onboarding");
            }
            else {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventListener!=null) {
                            eventListener.onSocketUnavailable();
                        }
                    }
                });
            }
        }

        /**
         * Same contract as requestOnboarding, for the "air" request and AirListener.
         */
        public void requestAir(AirListener l) {

            if (connected && loggedIn) {

                this.airListener = l;

                socket.on("air", airResponseListener);
                socket.emit("air");
            }
            else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventListener!=null) {
                            eventListener.onSocketUnavailable();
                        }
                    }
                });
            }
        }

        /**
         * Needs a socket created by an earlier connect; the reply arrives as "current_event" and
         * is routed through dispatchEvent.
         */
        public void requestCurrentEvent() {
            socket.emit("get_current_event");
        }
    }
}
