package com.velvato.exp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velvato.common.net.ServerUrl;
import com.velvato.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Starts the backend stand-in once and points the app at it; helpers to wait for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static String server;
    private static int phones;

    /** A phone number no other test has used: the backend stand-in keeps its users across tests. */
    public static String newPhone() {
        return String.format("139%08d", ++phones);
    }

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty(ServerUrl.PROPERTY, server);
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
