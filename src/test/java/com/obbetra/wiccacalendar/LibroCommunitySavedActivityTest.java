/*
 * Checks the list of community pages saved in the local database. savePages() writes numbered
 * pages straight into the database before the screen starts, and titles() reads the titles of the
 * attached rows. The tests check batches of 30 loaded on scrolling, the category filter dialog,
 * and the opening of a page. They also delete a page through the viewer and hand its result back
 * to the list so that it reloads.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.UtenteBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The community pages saved on the device. */
@RunWith(RobolectricTestRunner.class)
public class LibroCommunitySavedActivityTest {

    private final WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();

    /** Saved pages with ids 1..n; every third one is about crystals (2), the rest rituals (4). */
    private void savePages(int n) {
        // Page i is dated i days before now and has id i. With 35 pages, every third one (3, 6,
        // ... 33) is in category 2, which makes eleven pages.
        for (int i = 1; i <= n; i++) {
            PaginaComune p = new PaginaComune();
            p.setId(i);
            p.setTitolo("Salvata " + i);
            p.setDescrizione("Corpo " + i);
            Calendar data = Calendar.getInstance();
            data.add(Calendar.DAY_OF_YEAR, -i);
            p.setCreazione(data);
            p.setCategoria(new CategoriaPagina(i % 3 == 0 ? 2 : 4, app));
            UtenteBase autore = new UtenteBase();
            autore.setIdUser(9);
            autore.setNome("Morgana");
            p.setUtenteBase(autore);
            // Written straight to the database, so the screen finds the pages when it starts.
            app.getDb().insertLibroComunity(p);
        }
    }

    /**
     * Counts only rows attached as children, so the batches below are measured by what the list
     * has bound.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titololibro)).getText().toString());
        }
        return titles;
    }

    @Test
    public void listsThirtyABatchAndFiltersByCategory() {
        savePages(35);
        LibroCommunitySavedActivity activity = TestApp.start(LibroCommunitySavedActivity.class, null).get();
        RecyclerView list = activity.findViewById(R.id.listalibro);
        // The first batch is 30 rows: Salvata 35 down to Salvata 6.
        assertEquals(30, list.getChildCount());
        assertEquals("Salvata 35", titles(list).get(0));
        assertEquals("Salvata 6", titles(list).get(29));

        // Scrolling far past the end asks for the next batch; the remaining 5 rows arrive, along
        // with the no_more_page toast.
        list.scrollBy(0, 100000);
        TestApp.idle(50);
        assertEquals(35, list.getChildCount());
        assertEquals("Salvata 1", titles(list).get(34));
        assertEquals(activity.getString(R.string.no_more_page), ShadowToast.getTextOfLatestToast());

        TextView categoria = activity.findViewById(R.id.categorie_filtro);
        categoria.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestApp.idle(50);
        ListView rows = TestApp.categoryRows();
        // a filter: the first row reads "all categories"
        assertEquals(activity.getResources().getStringArray(R.array.allcategorybook)[0],
                ((TextView) ((android.view.ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
        // Row 2 is Crystals, category 2; the dialog closes as soon as a row is picked.
        TestApp.clickRow(rows, 2);
        assertFalse(dialog.isShowing());
        assertEquals("Crystals", categoria.getText().toString());
        // The eleven category-2 pages, from the highest id down.
        assertEquals(Arrays.asList("Salvata 33", "Salvata 30", "Salvata 27", "Salvata 24", "Salvata 21",
                "Salvata 18", "Salvata 15", "Salvata 12", "Salvata 9", "Salvata 6", "Salvata 3"), titles(list));
    }

    @Test
    public void keepsLoadingBatchesToTheEnd() {
        // 65 pages take three batches: 30, then 60, then 65.
        savePages(65);
        LibroCommunitySavedActivity activity = TestApp.start(LibroCommunitySavedActivity.class, null).get();
        RecyclerView list = activity.findViewById(R.id.listalibro);
        list.scrollBy(0, 100000);
        TestApp.idle(50);
        assertEquals(60, list.getChildCount());
        list.scrollBy(0, 100000);
        TestApp.idle(50);
        assertEquals(65, list.getChildCount());
    }

    @Test
    public void opensAPageAndReloadsAfterItsDeletion() {
        savePages(3);
        LibroCommunitySavedActivity activity = TestApp.start(LibroCommunitySavedActivity.class, null).get();
        RecyclerView list = activity.findViewById(R.id.listalibro);
        // With three pages the rows are 3, 2, 1, so child 1 is Salvata 2.
        list.getChildAt(1).performClick();
        Intent toViewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibroPaginaComuneActivity.class.getName(), toViewer.getComponent().getClassName());
        // The default of true makes the assertion fail unless the extra is present and false.
        assertFalse(toViewer.getBooleanExtra("bundle.isonline", true));
        assertEquals(2, ((PaginaComune) toViewer.getSerializableExtra("bundle.pagina")).getId());

        // the viewer deletes the saved page after confirming
        LibroPaginaComuneActivity viewer = TestApp.start(LibroPaginaComuneActivity.class, toViewer).get();
        // Functions, then delete, then yes: the viewer asks for confirmation before it deletes.
        viewer.findViewById(R.id.funzioni).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.elimina_linear_dialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si_dialog).performClick();
        assertEquals(LibroCommunitySavedActivity.DELETE_PAGE, shadowOf(viewer).getResultCode());

        // The test passes the viewer's result code and intent back to the list itself, which then
        // reloads without page 2.
        shadowOf(activity).receiveResult(toViewer, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        TestApp.idle(50);
        assertEquals(Arrays.asList("Salvata 3", "Salvata 1"), titles(list));
    }
}
