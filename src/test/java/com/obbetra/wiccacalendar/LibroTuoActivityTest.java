/*
 * Tests LibroTuoActivity, the list of own pages: pages go straight into the database, the activity
 * is started, and titles and dates are read back from the RecyclerView's child views. The list
 * shows the newest page first and loads 30 at a time. Scrolling to the end loads the next batch,
 * and a no_more_page toast appears once nothing is left. Dates show the weekday only for pages
 * from the current month. An empty book shows an explanation instead of the list until the editor
 * returns AGGIORNA_LISTA, which reloads it.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaPropria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Your Book lists the own pages 30 at a time and reloads when the editor saves. */
@RunWith(RobolectricTestRunner.class)
public class LibroTuoActivityTest {

    private final WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();

    /** Pages 1..n, page n the newest (yesterday), one day apart. */
    private void addPages(int n) {
        for (int i = 1; i <= n; i++) {
            PaginaPropria p = new PaginaPropria();
            p.setTitolo("Pagina " + i);
            p.setDescrizione("Testo " + i);
            Calendar creazione = Calendar.getInstance();
            // For i from 1 to n the offset i-n-1 runs from -n to -1: with n = 65, page 1 is dated
            // 65 days ago and page 65 yesterday, one day apart.
            creazione.add(Calendar.DAY_OF_YEAR, i - n - 1);
            p.setCreazione(creazione);
            // i % 9 cycles the category id through 0 to 8.
            p.setCategoria(new CategoriaPagina(i % 9, app));
            app.getDb().insertLibro(p);
        }
    }

    private static String title(RecyclerView list, int position) {
        // Reads the title by child index; the child counts asserted in the tests show every loaded
        // item is attached, so the index matches the list position.
        return ((TextView) list.getChildAt(position).findViewById(R.id.titololibro)).getText().toString();
    }

    @Test
    public void listsNewestThirtyThenThirtyMoreAtTheEnd() {
        addPages(65);
        LibroTuoActivity activity = TestApp.start(LibroTuoActivity.class, null).get();
        RecyclerView list = activity.findViewById(R.id.listalibro);
        assertEquals(View.GONE, activity.findViewById(R.id.spiegazionelibrovuoto).getVisibility());
        // The first load shows 30 pages, newest first: Pagina 65 down to Pagina 36.
        assertEquals(30, list.getChildCount());
        assertEquals("Pagina 65", title(list, 0));
        assertEquals("Pagina 36", title(list, 29));

        // Scrolling far past the end reaches the last item and triggers the next load; idling lets
        // it finish before counting.
        list.scrollBy(0, 100000);
        TestApp.idle(50);
        // The second batch brings the total to 60, the last being Pagina 6 (65 - 59).
        assertEquals(60, list.getChildCount());
        assertEquals("Pagina 6", title(list, 59));

        list.scrollBy(0, 100000);
        TestApp.idle(50);
        // The third load finds only the 5 remaining pages, 65 in all, and the no_more_page toast
        // shows that the end was reached.
        assertEquals(65, list.getChildCount());
        assertEquals("Pagina 1", title(list, 64));
        assertEquals(activity.getString(R.string.no_more_page), ShadowToast.getTextOfLatestToast());

        // The search button opens LibroCercaActivity.
        activity.findViewById(R.id.cercalibro).performClick();
        assertEquals(LibroCercaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageFromThisMonthShowsItsWeekdayOneFromAnotherMonthDoesNot() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH);
        // Earlier this month where it can be (later in its first days), never "yesterday"; same year.
        Calendar thisMonth = TestApp.at(year, month, today.get(Calendar.DAY_OF_MONTH) > 3 ? 1 : 28);
        // Month indexes start at 0; in January, month - 1 would be -1, so February of the same
        // year is used, which is still another month.
        Calendar otherMonth = TestApp.at(year, month == 0 ? 1 : month - 1, 10);
        TestApp.ownPage("Questo mese", 1, thisMonth);
        TestApp.ownPage("Altro mese", 1, otherMonth);

        RecyclerView list = TestApp.start(LibroTuoActivity.class, null).get().findViewById(R.id.listalibro);
        Map<String, String> dates = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            dates.put(title(list, i), ((TextView) list.getChildAt(i).findViewById(R.id.creatolibro)).getText().toString());
        }
        // Current month: weekday abbreviation, comma, day, two spaces, month abbreviation; a page
        // on the 1st gives the weekday, ", 1  " and the month.
        assertEquals(DateFormat.format("EEE", thisMonth) + ", " + thisMonth.get(Calendar.DAY_OF_MONTH) + "  "
                + DateFormat.format("MMM", thisMonth), dates.get("Questo mese"));
        // Another month drops the weekday: "10  " followed by the month abbreviation.
        assertEquals("10  " + DateFormat.format("MMM", otherMonth), dates.get("Altro mese"));
    }

    @Test
    public void emptyBookThenAPageFromTheEditorReloadsTheList() {
        LibroTuoActivity activity = TestApp.start(LibroTuoActivity.class, null).get();
        RecyclerView list = activity.findViewById(R.id.listalibro);
        // With no pages, the explanation shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spiegazionelibrovuoto).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        activity.findViewById(R.id.aggiungilibro).performClick();
        Intent toEditor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibroPaginaActivity.class.getName(), toEditor.getComponent().getClassName());
        // The add button opens the editor with a new PaginaPropria whose id is 0, so the editor
        // inserts it rather than updating.
        assertEquals(0, ((PaginaPropria) toEditor.getSerializableExtra("PAGINA")).getId());

        LibroPaginaActivity editor = TestApp.start(LibroPaginaActivity.class, toEditor).get();
        ((EditText) editor.findViewById(R.id.titolo_libro)).setText("Prima pagina");
        ((EditText) editor.findViewById(R.id.scrivi_libro)).setText("Il mio primo incantesimo");
        // Confirming saves the page and finishes the editor with LibroTuoActivity.AGGIORNA_LISTA
        // as its result.
        editor.findViewById(R.id.conferma).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(LibroTuoActivity.AGGIORNA_LISTA, shadowOf(editor).getResultCode());

        // The editor's result is delivered by hand to the list activity, as if the editor had
        // returned; the list then reloads and shows the new page.
        shadowOf(activity).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestApp.idle(50);
        assertEquals(View.GONE, activity.findViewById(R.id.spiegazionelibrovuoto).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getChildCount());
        assertEquals("Prima pagina", title(list, 0));
    }
}
