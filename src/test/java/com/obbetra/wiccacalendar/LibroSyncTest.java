/*
 * Tests the book sync dialog of LibroActivity against WiccaServer, with a user set on the
 * application by signIn and pages put in the local database by insert. Upload sends the own pages
 * in batches and counts them in the dialog. Download replaces the local pages with the server's
 * backup. A backup page the app cannot read stops the download with an error toast. Both
 * directions end with a toast shown later, so the tests wait for it through waitForToast or
 * waitFor before asserting.
 */
package com.obbetra.wiccacalendar;

import static com.obbetra.wiccacalendar.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.Utente;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.utils.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import wiccaserver.WiccaServer;

/** The book sync dialog uploads the own pages in batches of 10 and downloads them back. */
@RunWith(RobolectricTestRunner.class)
public class LibroSyncTest {

    @Test
    public void uploadInThreeBatchesThenDownloadBringsThePagesBack() throws Exception {
        WiccaServer server = TestApp.server();
        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        signIn(server, app);
        DbClass db = app.getDb();
        Set<String> titoli = new TreeSet<>();
        // 23 pages make three batches of 10: two full and one of 3, so the counter ends at 3/3.
        for (int i = 1; i <= 23; i++) {
            insert(db, app, "Page " + i);
            titoli.add("Page " + i);
        }

        LibroActivity activity = TestApp.start(LibroActivity.class, new Intent()).get();
        activity.findViewById(R.id.sync_bos_layout).performClick();
        // The latest dialog after the tap on sync_bos_layout is the sync dialog, whose upload
        // button starts the batches.
        ShadowDialog.getLatestDialog().findViewById(R.id.upload).performClick();
        // The counter shows batches sent over batches in total; it is read from the dialog and
        // checked once the upload_complete toast shows.
        TextView counter = ShadowDialog.getLatestDialog().findViewById(R.id.counter);
        waitForToast(activity.getString(R.string.upload_complete));
        assertEquals("3/3", counter.getText().toString());

        // Local pages lost, and one that is not in the backup: the download replaces them.
        db.truncateMyBos();
        // A page that is not in the backup: after the download there are 23 pages and not 24,
        // which shows the local book is replaced rather than merged.
        insert(db, app, "Not in the backup");
        activity.findViewById(R.id.sync_bos_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        waitForToast(activity.getString(R.string.download_complete));
        // Both title sets are TreeSets, so the comparison ignores the order in which pages come
        // back.
        Set<String> scaricati = new TreeSet<>();
        for (PaginaPropria p : db.getAllMyBos()) {
            scaricati.add(p.getTitolo());
        }
        assertEquals(23, db.countMyPages());
        assertEquals(titoli, scaricati);
    }

    @Test
    public void uploadSerializingLeavesThePagesAsTheyAre() throws Exception {
        PaginaPropria pagina = new PaginaPropria();
        pagina.setTitolo("Salt & water");
        pagina.setDescrizione("One\nTwo");
        pagina.setCreazione(Calendar.getInstance());
        pagina.setCategoria(new CategoriaPagina(2, RuntimeEnvironment.getApplication()));

        // toJson takes a list, so the single page is wrapped and the first array element read
        // back.
        JSONObject json = PaginaPropria.toJson(Collections.singletonList(pagina)).getJSONObject(0);
        // In the JSON, & becomes &amp; and a newline in the body becomes <br>.
        assertEquals("Salt &amp; water", json.getString("titolo"));
        assertEquals("One<br>Two", json.getString("corpo"));
        // The escaping is applied only to the JSON; the page object keeps its title and body as
        // typed.
        assertEquals("Salt & water", pagina.getTitolo());
        assertEquals("One\nTwo", pagina.getDescrizione());
    }

    @Test
    public void unreadableBackupStopsTheDownloadWithAnError() throws Exception {
        WiccaServer server = TestApp.server();
        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        Utente utente = signIn(server, app);
        // A backed-up page without its text.
        HttpURLConnection post = (HttpURLConnection) new URL(ApiManager.getApiBosBackup()).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"user\":\"" + utente.getIdUser() + "\",\"currentPagination\":\"1\",\"pages\":"
                + "[{\"id\":1,\"data\":1700000000000,\"titolo\":\"Page 1\",\"categoria\":2}]}").getBytes(StandardCharsets.UTF_8));
        // A 200 shows the server stored the page, so the later error comes from the app reading it
        // back.
        assertEquals(200, post.getResponseCode());

        LibroActivity activity = TestApp.start(LibroActivity.class, new Intent()).get();
        activity.findViewById(R.id.sync_bos_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the prefix is checked: the toast starts with "Error", whatever detail follows.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }

    /**
     * Adds one own page in category 2 with a body derived from its title, so each page differs by
     * title alone.
     */
    private static void insert(DbClass db, WiccaCalendarApplication app, String titolo) {
        PaginaPropria pagina = new PaginaPropria();
        pagina.setTitolo(titolo);
        pagina.setDescrizione("Body of " + titolo);
        pagina.setCreazione(Calendar.getInstance());
        pagina.setCategoria(new CategoriaPagina(2, app));
        db.insertLibro(pagina);
    }

    private static Utente signIn(WiccaServer server, WiccaCalendarApplication app) {
        Utente utente = new Utente();
        utente.setIdUser(server.addUser("Selene", "selene@mail.example", "secret", true));
        utente.setNome("Selene");
        // getUtenteFromDb creates the user row first; setUtente then makes this user the logged-in
        // one that both sync directions need.
        app.getUtenteFromDb();
        app.setUtente(utente);
        return utente;
    }

    /**
     * waitFor's result is ignored here; if the toast never matches, the assertEquals that follows
     * fails and shows the toast actually seen.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
