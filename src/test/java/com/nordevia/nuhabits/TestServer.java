package com.nordevia.nuhabits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The stub server for the tests of one Robolectric sandbox: started on a free port before the app's
 * settings are first read, and pointed at by them.
 */
public final class TestServer {
    private static StubServer server;
    private static Application application;

    private TestServer() {
    }

    /**
     * The server; on the first call of each test (a new Application) it holds no catalogue update, is up,
     * and the app's process-wide singletons are dropped, as a new process would start without them.
     */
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
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            server.publishCatalogue(false);
            server.outage(false);
            clear("com.nordevia.utils.LocalStorage", "instance");
            clear("com.nordevia.utils.CommonStorage", "instance");
            clear("com.nordevia.model.NHDataManager", "sharedInstance");
            clear("com.nordevia.model.NHStorageManager", "instance");
            clear("com.nordevia.model.NHAlarmManager", "ourInstance");
            clear("com.nordevia.httpservice.NHConnectionManager", "ourInstance");
            clear("com.nordevia.httpservice.HttpRequestHandler", "requestQueue");
            clear("com.nordevia.services.AnalyticsManager", "sInstance");
            clear("android.support.v4.content.LocalBroadcastManager", "mInstance");
        }
        return server;
    }

    /** Sets a static field to null, or to a new instance where the class makes its own eagerly. */
    private static void clear(String className, String field) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            if (f.get(null) instanceof com.android.volley.RequestQueue) { // nothing of the last test answers in this one
                ((com.android.volley.RequestQueue) f.get(null)).cancelAll(request -> true);
                ((com.android.volley.RequestQueue) f.get(null)).stop();
            }
            Object value = null;
            if (field.equals("ourInstance")) {
                java.lang.reflect.Constructor<?> c = f.getType().getDeclaredConstructor();
                c.setAccessible(true);
                value = c.newInstance();
            }
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the stub server directly (a test's own set-up): the reply body as text. */
    public static String call(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + get().getPort() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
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
