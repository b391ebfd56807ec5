package com.lanviro.loadshedding;

import android.view.MotionEvent;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.miritix.app.App;
import com.miritix.cache.Cache;
import com.miritix.push.PushManager;
import com.miritix.ui.Rap;
import com.miritix.services.Zone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import app.Callback;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it, against the stub server (started once per JVM). Statics that
 * outlive an application are reset before each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Shared by every test class; it is assigned only by the first setup that finds the start flag
     * unset.
     */
    static StubServer server;

    static {
        // The device is in South Africa, like the server's times.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
    }

    @Before
    public void startServerAndResetStatics() throws Exception {
        // The start flag is a JVM-wide system property, checked and set under one lock, so setups
        // running at the same time start only one server.
        synchronized (System.class) {
            if (System.getProperty("stubserver.running") == null) {
                server = StubServer.start();
                System.setProperty("stubserver.running", "true");
            }
        }
        // Puts back the stock data, undoing any resource a previous test merged in with useData.
        useData(null);
        server.down = false;
        // Without this, answers cached in memory by a previous test would be served instead of the
        // current stub data.
        Cache.clearMemCache();
        setStatic(LoadSheddingApi.class, "api", null);
        setStatic(LoadSheddingApi.class, "savedZones", null);
        setStatic(Rap.class, "_token", null);
        setStatic(App.class, "activityCount", 0);
        setStatic(App.class, "stopped", false);
        // PushManager's in-progress flags; one left true by a previous test would make this test's
        // push work look already under way.
        for (String flag : new String[]{"registering", "syncing", "syncQueued"}) {
            setStatic(PushManager.class, flag, false);
        }
    }

    /**
     * Works on private fields too; the field must be static, as null is the receiver. A renamed
     * field throws NoSuchFieldException and fails every test's setup.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The stub server answers from data.json, with the top-level fields of the tests' resource (if any) in place of its own. */
    static void useData(String resource) throws Exception {
        // The path is relative to the working directory unless the stubserver.data property names
        // another file.
        ObjectNode data = (ObjectNode) new ObjectMapper().readTree(new File(System.getProperty("stubserver.data", "stubs/stubserver/data.json")));
        if (resource != null) {
            // setAll swaps whole top-level fields: a nested object in the resource replaces the
            // stock one entirely, with nothing merged inside it.
            data.setAll((ObjectNode) new ObjectMapper().readTree(AppTestBase.class.getResource("/" + resource)));
        }
        server.setData(data);
    }

    /** The stub server's JSON answer to a GET, as the app's services would get it. */
    static JsonNode get(String path) throws Exception {
        // The port must match the one the stub server listens on.
        return new ObjectMapper().readTree(new URL("http://127.0.0.1:8089/" + path));
    }

    static Zone zone(int id) throws Exception {
        // Read through the app's own deserializer, so the Zone is built the way the app would
        // build it.
        return App.deserialize(get("LoadShedding.svc/zone/" + id).toString(), Zone.class);
    }

    static SavedZone saveZone(int id, boolean notify) throws Exception {
        SavedZone saved = new SavedZone();
        saved.setZone(zone(id));
        saved.setNotificationsEnabled(notify);
        LoadSheddingApi.instance().addSavedZone(saved);
        return saved;
    }

    /** A callback that keeps the result, and fails the test on an error. */
    static <T> Callback<T> into(AtomicReference<T> ref) {
        return new Callback<T>() {
            public void onResult(T result) {
                ref.set(result);
            }

            public void onError(Throwable error) {
                // The error is thrown on whatever thread delivers it.
                throw new AssertionError(error);
            }
        };
    }

    /** A finger dragging the view by (dx, dy) from (x, y) in twelve steps, and letting go. */
    static void drag(View view, int x, int y, int dx, int dy) {
        // Thirteen events: down at step 0, moves at steps 1 to 11, up at step 12, 20 ms apart (240
        // ms in all). For example, dy = 600 moves the finger 50 px per step.
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, x + dx * i / 12f, y + dy * i / 12f, 0));
        }
    }

    /**
     * Runs the main looper, moving its clock on as the time passes, until the condition holds,
     * for at most 20 seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. The 20 ms sleep also gives background threads, such as
        // network calls, time to finish.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Advances the looper's clock as well, so messages posted with a delay come due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // A null answer counts as not yet.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        fail("timed out waiting");
    }
}
