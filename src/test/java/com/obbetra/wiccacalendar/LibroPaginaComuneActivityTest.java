/*
 * Robolectric tests of LibroPaginaComuneActivity, started with intents built from its bundle keys:
 * either an id that the activity fetches from the WiccaServer returned by TestApp.server(), or a
 * whole PaginaComune passed in. Each test then reads the views, taps buttons and checks the effect
 * in the app's DbClass, the latest toast, the latest dialog or the intent the activity started.
 * Loading from the server does not finish within the start call, so the online tests poll with
 * TestApp.waitFor before asserting. The last test stores a page locally first and opens it without
 * the online flag, which hides saving and reporting and leaves deletion.
 */
package com.obbetra.wiccacalendar;

import static com.obbetra.wiccacalendar.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.UtenteBase;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.utils.LinguaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import wiccaserver.WiccaServer;

/** A community page fetched by id from the server, saved and reported; a saved page deleted offline. */
@RunWith(RobolectricTestRunner.class)
public class LibroPaginaComuneActivityTest {

    /**
     * Online mode needs both extras: BUNDLE_ISONLINE set to true and the page id under
     * BUNDLE_PAGE_ID, passed as a Long; the tests pass an id the server returned, or one it does
     * not hold.
     */
    private static Intent online(long id) {
        return new Intent().putExtra(LibroPaginaComuneActivity.BUNDLE_ISONLINE, true)
                .putExtra(LibroPaginaComuneActivity.BUNDLE_PAGE_ID, Long.valueOf(id));
    }

    @Test
    public void onlinePageIsShownSavedAndReported() throws Exception {
        WiccaServer server = TestApp.server();
        // addUser returns the new user's id, which addPage records as the page's author; that
        // author's name is what the creator view must show after the fetch.
        long user = server.addUser("Selene", "selene@mail.example", "secret", true);
        long id = server.addPage(user, LinguaUtils.getLinguaCorrente(), 3, "Tarot spread", "Three cards", 1_700_000_000_000L);
        LibroPaginaComuneActivity activity = TestApp.start(LibroPaginaComuneActivity.class, online(id)).get();
        TextView titolo = activity.findViewById(R.id.titolo_libro);
        // The title is only filled once the fetch completes, so the test polls for it before
        // reading the creator and body views, which are checked right after.
        waitFor(() -> "Tarot spread".contentEquals(titolo.getText()));
        assertEquals("Tarot spread", titolo.getText().toString());
        assertEquals("Selene", ((TextView) activity.findViewById(R.id.nomecreatore)).getText().toString());
        assertEquals("Three cards", ((TextView) activity.findViewById(R.id.scrivi_libro)).getText().toString());

        DbClass db = ((WiccaCalendarApplication) RuntimeEnvironment.getApplication()).getDb();
        // Checked before the tap so that the assertion after it shows the save button is what
        // stores the page.
        assertFalse(db.isSavedLibroComune(id));
        activity.findViewById(R.id.salva).performClick();
        assertTrue(db.isSavedLibroComune(id));
        assertEquals("Tarot spread", db.getPaginaComune(id).getTitolo());
        // A second tap does not store it again.
        activity.findViewById(R.id.salva).performClick();
        // The second tap finds the page already stored and shows the already_saved toast instead
        // of inserting it again.
        assertEquals(activity.getString(R.string.already_saved), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.segnala).performClick();
        // Reporting asks for confirmation first; yes starts a chooser, and the ACTION_SEND mail is
        // the intent wrapped in its EXTRA_INTENT.
        ShadowDialog.getLatestDialog().findViewById(R.id.si_dialog).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail text must name both the page title and the creator, so the report identifies
        // the page without its id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Tarot spread"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Selene"));
    }

    @Test
    public void unknownIdShowsTheServersMessage() throws Exception {
        TestApp.server();
        // The server holds no page under this id, so it answers with an error message, which the
        // activity shows as a toast.
        LibroPaginaComuneActivity activity = TestApp.start(LibroPaginaComuneActivity.class, online(404)).get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Page not found", ShadowToast.getTextOfLatestToast());
        // After the failed fetch the title view is still empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.titolo_libro)).getText().toString());
        // No page, so no report to confirm.
        activity.findViewById(R.id.segnala).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageWithoutAUserIsReported() throws Exception {
        // This page has no UtenteBase set and is passed whole under BUNDLE_PAGINA, so no fetch
        // happens and the report must be composed without an author.
        PaginaComune pagina = new PaginaComune();
        pagina.setId(8);
        pagina.setTitolo("Nameless chant");
        pagina.setDescrizione("La la");
        pagina.setCreazione(Calendar.getInstance());
        pagina.setCategoria(new CategoriaPagina(5, RuntimeEnvironment.getApplication()));
        Intent intent = new Intent().putExtra(LibroPaginaComuneActivity.BUNDLE_ISONLINE, true)
                .putExtra(LibroPaginaComuneActivity.BUNDLE_PAGINA, pagina);
        LibroPaginaComuneActivity activity = TestApp.start(LibroPaginaComuneActivity.class, intent).get();
        activity.findViewById(R.id.segnala).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si_dialog).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Nameless chant"));
    }

    @Test
    public void savedPageOfflineIsDeletedFromTheFunctionsDialog() throws Exception {
        TestApp.server();
        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        PaginaComune pagina = new PaginaComune();
        pagina.setId(42);
        pagina.setTitolo("Saved chant");
        pagina.setDescrizione("La la");
        pagina.setCreazione(Calendar.getInstance());
        pagina.setCategoria(new CategoriaPagina(5, app));
        UtenteBase autore = new UtenteBase();
        autore.setIdUser(7);
        autore.setNome("Selene");
        pagina.setUtenteBase(autore);
        // Stores the page straight into the community table, the same state a tap on the save
        // button leaves behind.
        app.getDb().insertLibroComunity(pagina);

        // No BUNDLE_ISONLINE extra here, so the activity opens the copy read back from the
        // database in offline mode.
        Intent intent = new Intent().putExtra(LibroPaginaComuneActivity.BUNDLE_PAGINA, app.getDb().getPaginaComune(42));
        LibroPaginaComuneActivity activity = TestApp.start(LibroPaginaComuneActivity.class, intent).get();
        assertEquals("Saved chant", ((TextView) activity.findViewById(R.id.titolo_libro)).getText().toString());
        // For a saved page opened offline, both the save and the report buttons are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.salva).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.segnala).getVisibility());

        activity.findViewById(R.id.funzioni).performClick();
        Dialog functions = ShadowDialog.getLatestDialog();
        // The functions dialog hides sharing for a community page and offers deletion.
        assertEquals(View.GONE, functions.findViewById(R.id.share_linear_dialog).getVisibility());
        functions.findViewById(R.id.elimina_linear_dialog).performClick();
        // Delete asks for confirmation; yes removes the row and finishes the activity with result
        // code 6.
        ShadowDialog.getLatestDialog().findViewById(R.id.si_dialog).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(6, shadowOf(activity).getResultCode());
        assertFalse(app.getDb().isSavedLibroComune(42));
    }
}
