package com.obbetra.wiccacalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.UtenteBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import wiccaserver.WiccaServer;

/** Test helpers: the server stand-in (one per sandbox), the main looper, stored pages and lists. */
public final class TestApp {

    /**
     * Static, so one server per Robolectric sandbox. It is started once and emptied on every call.
     */
    private static WiccaServer server;

    private TestApp() {}

    /** The server stand-in on the port that surefire's system properties point the app at, emptied. */
    public static synchronized WiccaServer server() throws Exception {
        if (server == null) {
            // The app is pointed at this port through surefire's http.proxyPort property.
            server = WiccaServer.start(Integer.getInteger("http.proxyPort"));
        }
        server.reset();
        return server;
    }

    /** Runs the main looper for the given time, letting real threads (Volley, AsyncTask) deliver. */
    public static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs what is due, including results
        // posted from real threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for at most 10 s; tells whether it holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses nanoTime, which wall-clock changes do not move. The final check counts
        // a condition met during the last round.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            idle(100);
            // The real sleep gives background threads time; the idle only moves looper time.
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Idles the main looper until the activity has started another one, for at most 10 s. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // Each of the 200 rounds idles the looper 100 ms and sleeps 10 ms; returns null if nothing
        // was started.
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
        // setup() runs create, start, postCreate, resume and visible. The idle lets work posted
        // from those run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(50);
        return controller;
    }

    /** Noon of that day. */
    public static Calendar at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Noon, so shifting by a few hours never changes the day.
        c.set(year, month, day, 12, 0);
        return c;
    }

    /** Stores an own page in the app's database as the editor does. */
    public static void ownPage(String titolo, int categoria, Calendar creazione) {
        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        PaginaPropria p = new PaginaPropria();
        p.setTitolo(titolo);
        p.setDescrizione("testo");
        p.setCreazione(creazione);
        p.setCategoria(new CategoriaPagina(categoria, app));
        // Written straight to the database; no screen is involved.
        app.getDb().insertLibro(p);
    }

    /** Stores a community page of Morgana's in the app's database as the viewer's save does. */
    public static void savedPage(long id, String titolo, int categoria, Calendar data) {
        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        PaginaComune p = new PaginaComune();
        p.setId(id);
        p.setTitolo(titolo);
        p.setDescrizione("corpo");
        p.setCreazione(data);
        p.setCategoria(new CategoriaPagina(categoria, app));
        UtenteBase autore = new UtenteBase();
        autore.setIdUser(7);
        autore.setNome("Morgana");
        p.setUtenteBase(autore);
        app.getDb().insertLibroComunity(p);
    }

    /** The list of the category dialog shown last. */
    public static ListView categoryRows() {
        // Assumes the dialog's content holds the ListView as its first child; anything else throws
        // ClassCastException.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps a row of a list as the user does. */
    public static void clickRow(ListView list, int position) {
        // getChildAt(position) is the row only while the list is scrolled to the top, where child
        // index equals adapter position.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
