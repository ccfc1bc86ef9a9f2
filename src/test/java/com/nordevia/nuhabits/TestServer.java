package com.nordevia.nuhabits;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The stub server for the tests of one Robolectric sandbox: started on a free port before the app's
 * settings are first read, and pointed at by them.
 */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String base = "http://127.0.0.1:" + server.getPort() + "/";
            System.setProperty("nuhabits.baseUrl", base);
            System.setProperty("nuhabits.listServer", base + "files/habitlist.zip");
            System.setProperty("nuhabits.newsImage", base + "files/inactive_notification_img.png");
        }
        return server;
    }

    /** Runs the main looper until the condition holds (Volley answers there), at most ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
