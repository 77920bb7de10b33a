/*
 * Tests sharing an own page from LibroPaginaActivity: openAndShare stores a PaginaPropria, opens
 * it in the editor and taps share in its functions dialog. What follows depends on the
 * application's user. With a user set, confirming uploads the page and records a local community
 * copy carrying the server's id. Without one, LogInActivity is started instead and the page stays
 * unshared.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.Utente;
import com.obbetra.wiccacalendar.db.DbClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import wiccaserver.WiccaServer;

/** Share: from the editor's functions dialog an own saved page goes to the community. */
@RunWith(RobolectricTestRunner.class)
public class LibroPaginaShareTest {

    /**
     * The Robolectric application, giving the helper and the tests the same database and user
     * state.
     */
    private final WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();

    /** Stores an own page and opens it in the editor, then taps share in its functions dialog. */
    private LibroPaginaActivity openAndShare() {
        PaginaPropria pagina = new PaginaPropria();
        pagina.setTitolo("Moon water");
        pagina.setDescrizione("Leave a jar under the full moon");
        pagina.setCreazione(Calendar.getInstance());
        pagina.setCategoria(new CategoriaPagina(4, app));
        app.getDb().insertLibro(pagina);
        // The id is read back from the first item of the own pages list, where this test's page is
        // the only one.
        long id = app.getDb().getListLibroWithPagination(-1, false, 1).get(0).getId();
        // The editor takes its page from the "PAGINA" extra, so the copy read back from the
        // database is passed there.
        Intent intent = new Intent().putExtra("PAGINA", app.getDb().getPaginaPropria(id));
        LibroPaginaActivity activity = TestApp.start(LibroPaginaActivity.class, intent).get();
        activity.findViewById(R.id.funzioni).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_linear_dialog).performClick();
        return activity;
    }

    @Test
    public void loggedInUserSharesThePage() throws Exception {
        WiccaServer server = TestApp.server();
        Utente utente = new Utente();
        utente.setIdUser(server.addUser("Selene", "selene@mail.example", "secret", true));
        utente.setNome("Selene");
        // getUtenteFromDb runs before setUtente, as in the log-in test, where it creates the user
        // row that the application's user is stored in.
        app.getUtenteFromDb();
        app.setUtente(utente);

        openAndShare();
        // With a user logged in, share opens a confirmation dialog; yes starts the upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.si_dialog).performClick();
        DbClass db = app.getDb();
        long id = db.getListLibroWithPagination(-1, false, 1).get(0).getId();
        // The upload ends after the tap returns, so the test polls until the page is marked as
        // shared.
        TestApp.waitFor(() -> db.isSharedLibro(id));
        assertTrue(db.isSharedLibro(id));
        // The community copy carries the id the server gave the shared page, and its author.
        List<PaginaComune> copie = db.getListaPagineComunity(-1);
        assertEquals(1, copie.size());
        // Id 1 is the id the server gave the shared page, the first page it holds, not the local
        // own-page id.
        assertEquals(1, copie.get(0).getId());
        assertEquals("Moon water", copie.get(0).getTitolo());
        assertEquals("Selene", copie.get(0).getUser().getNome());
    }

    @Test
    public void userNotLoggedInIsSentToLogIn() throws Exception {
        TestApp.server();
        LibroPaginaActivity activity = openAndShare();
        // Without a logged-in user the share tap goes to LogInActivity and no confirmation is
        // asked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app.getDb().isSharedLibro(app.getDb().getListLibroWithPagination(-1, false, 1).get(0).getId()));
    }
}
