/*
 * Holds utilities shared by the Robolectric tests: a local HTTP server loaded by reflection, a
 * polling wait that drives the main looper, and a lookup for the showcase overlay. startWebService
 * and stopWebService must be called as a pair. Both work through the webservice.host system
 * property, which DeviceApplication also defaults.
 */
package com.fendaria.unitconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/** Helpers shared by the test classes: the web-service stand-in, waiting for background work, the showcase hint. */
final class Helpers {

    private Helpers() {
    }

    /**
     * Starts stubs/webservice/WebService (on the test class path, in the default package) on a free
     * local port and points the app's service addresses at it; calls, when given, counts the requests.
     */
    static HttpServer startWebService(AtomicInteger calls) throws Exception {
        // Reflection is needed because a class in the default package cannot be imported from a
        // named package.
        Class<?> service = Class.forName("WebService");
        // Port 0 lets the system pick a free port; the one it chose is read back from the server
        // address below.
        HttpServer server = (HttpServer) service.getMethod("start", int.class).invoke(null, 0);
        if (calls != null) {
            Method handle = service.getDeclaredMethod("handle", HttpExchange.class);
            handle.setAccessible(true);
            // The root context is replaced, so every request is counted before the original handle
            // method runs.
            server.removeContext("/");
            server.createContext("/", exchange -> {
                calls.incrementAndGet();
                // HttpHandler.handle may throw only IOException, so the checked reflection failure
                // is wrapped.
                try { handle.invoke(null, exchange); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            });
        }
        System.setProperty("webservice.host", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static void stopWebService(HttpServer server) {
        // Clearing the property first sends later applications back to DeviceApplication's default
        // host.
        System.clearProperty("webservice.host");
        server.stop(0);
    }

    /** Idles the main looper until done holds (background work), at most 10 s; tells whether it holds. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms give the 10 s bound. Each round idles the main looper, so callbacks
        // that background threads post there get to run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle and check catches work that finished during the final sleep. On timeout it
        // returns false instead of throwing, and callers assert.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** The showcase hint laid over the activity's content, or null when none shows. */
    static MaterialShowcaseView showcase(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the topmost child of the content frame is checked. An empty frame yields null here,
        // which fails instanceof, so null is returned.
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof MaterialShowcaseView ? (MaterialShowcaseView) top : null;
    }
}
