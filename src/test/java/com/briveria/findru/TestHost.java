package com.briveria.findru;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.briveria.fragments.AddFriendFragment;
import com.briveria.fragments.FriendListFragment;
import com.briveria.fragments.RequestReceivedFragment;
import com.briveria.fragments.RequestSentFragment;
import com.briveria.others.InstructionScreen;
import com.briveria.others.InternetDialog;
import com.briveria.others.LoadingDialog;
import com.briveria.others.LocationNullDialog;
import com.briveria.others.LocationProviderDialog;
import com.briveria.others.MapViewDialog;
import com.briveria.others.PermissionDialog;
import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;
import com.briveria.utils.StartAppAdData;
import com.facebook.AccessToken;
import com.facebook.Profile;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * The host's part in the tests: one stand-in server for the whole run, the app's static state
 * made fresh before each test, users made through the server, and waiting for answers.
 */
public final class TestHost {
    public static StubServer server;
    /** The LocationService this device runs; bindService reaches it, startCommand starts it. */
    public static ServiceController<LocationService> locationService;

    private TestHost() {
    }

    public static void reset() throws Exception {
        if (server == null) {
            server = new StubServer(0);
        }
        server.reset();
        SharedData.SERVER_LINK = server.backendUrl();
        SharedData.PLACES_LINK = server.placesUrl();
        SharedData.DIRECTIONS_LINK = server.directionsUrl();
        SharedData.isStart = false;
        SharedData.ric = null;
        setStatic(SharedData.class, "interstitalAdCout", 0);
        setStatic(SharedStorage.class, "instance", null);
        setStatic(StartAppAdData.class, "instance", null);
        for (Class<?> dialog : new Class<?>[] {LoadingDialog.class, InternetDialog.class, PermissionDialog.class,
                MapViewDialog.class, LocationNullDialog.class, LocationProviderDialog.class, InstructionScreen.class}) {
            for (Field field : dialog.getDeclaredFields()) {
                if (field.getType() == boolean.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, false);
                }
            }
        }
        FriendListFragment.friendsAdapter = null;
        AddFriendFragment.addFriendAdapter = null;
        RequestReceivedFragment.reqReceiveAdapter = null;
        RequestSentFragment.requestSentAdapter = null;
        FriendListFragment.friendsRowItems.clear();
        AddFriendFragment.addFriendRowItems.clear();
        RequestReceivedFragment.reqReceiveRowItems.clear();
        RequestSentFragment.reqSentRowItems.clear();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Application app = RuntimeEnvironment.getApplication();
        locationService = Robolectric.buildService(LocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                locationService.get().onBind(null));
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Calls the stand-in backend as another device would and returns element 0 of its answer. */
    public static JSONObject call(String endpointAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.backendUrl() + endpointAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0);
        }
    }

    /** Starts a server on 127.0.0.1 that gives every request this body, and returns its base URL. */
    public static String answering(final String body) throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        other.start();
        return "http://127.0.0.1:" + other.getAddress().getPort() + "/";
    }

    /** Registers a user on the server and returns the PIN it gave. */
    public static String register(String id, String name) throws Exception {
        return call("register.php?fb_id=" + id + "&fb_name=" + name.replace(" ", "%20") + "&token=t" + id + "&push_id=p" + id)
                .getString("pin");
    }

    /** Registers a user on the server and signs this device in as that user. */
    public static SharedStorage signIn(String id, String name) throws Exception {
        String pin = register(id, name);
        SharedStorage storage = SharedStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.setFacebookId(id);
        storage.setUsername(name);
        storage.setAccessToken("t" + id);
        storage.setPIN(pin);
        return storage;
    }

    /**
     * Launches a screen whose requests the server answers only once the screen is up, as on a
     * device, where the first frame (and the options menu) comes before any answer.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        synchronized (server) {
            return Robolectric.buildActivity(type, intent).setup();
        }
    }

    /**
     * Runs the main looper until condition holds, for up to ten seconds. Its clock moves a frame at
     * a time, as a device's would, so that posted frames (the options menu among them) come in.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }
}
