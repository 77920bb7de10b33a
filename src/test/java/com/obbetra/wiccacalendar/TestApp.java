package com.obbetra.wiccacalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import wiccaserver.WiccaServer;

/** Test helpers: the server stand-in (one per sandbox) and the main looper. */
public final class TestApp {

    private static WiccaServer server;

    private TestApp() {}

    /** The server stand-in on the port that surefire's system properties point the app at, emptied. */
    public static synchronized WiccaServer server() throws Exception {
        if (server == null) {
            server = WiccaServer.start(Integer.getInteger("http.proxyPort"));
        }
        server.reset();
        return server;
    }

    /** Runs the main looper for the given time, letting real threads (Volley, AsyncTask) deliver. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the activity has started another one, for at most 10 s. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(100);
            Thread.sleep(10);
        }
        return null;
    }

    /** Starts an activity of the app through its whole life cycle up to resumed. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(50);
        return controller;
    }
}
