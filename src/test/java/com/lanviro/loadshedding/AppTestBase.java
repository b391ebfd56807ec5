package com.lanviro.loadshedding;

import com.miritix.cache.Cache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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

    static StubServer server;

    @Before
    public void startServerAndResetStatics() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("stubserver.running") == null) {
                StubServer.start();
                System.setProperty("stubserver.running", "true");
            }
        }
        Cache.clearMemCache();
        setStatic(LoadSheddingApi.class, "api", null);
        setStatic(LoadSheddingApi.class, "savedZones", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        fail("timed out waiting");
    }
}
