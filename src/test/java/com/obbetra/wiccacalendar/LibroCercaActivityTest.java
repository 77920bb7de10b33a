/*
 * Checks the book search screen over own and saved pages. startWithPages() stores five pages and
 * opens the screen; search() types into the search field, and results() reads the titles from the
 * list adapter. pickMonth() sets or clears the month filter through its dialog. The filters add
 * up, so each step of the first test starts from the results of the step before.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.Pagina;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Search of the own and saved pages by title, month and category. */
@RunWith(RobolectricTestRunner.class)
public class LibroCercaActivityTest {

    /**
     * Set by startWithPages, which each test must call first.
     */
    private LibroCercaActivity activity;

    /**
     * Three own pages in category 4 and two saved pages in category 5. Three titles contain
     * "luna", two in March and one in June; "Sole" is in March but does not match the text.
     */
    private void startWithPages() {
        TestApp.ownPage("Luna piena", 4, TestApp.at(2023, Calendar.MARCH, 15));
        TestApp.ownPage("Luna nuova", 4, TestApp.at(2023, Calendar.JUNE, 10));
        TestApp.ownPage("Sole", 4, TestApp.at(2023, Calendar.MARCH, 12));
        TestApp.savedPage(40, "Canto alla luna", 5, TestApp.at(2023, Calendar.MARCH, 20));
        TestApp.savedPage(41, "Stelle", 5, TestApp.at(2023, Calendar.MARCH, 25));
        activity = TestApp.start(LibroCercaActivity.class, null).get();
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.edit_cerca)).setText(text);
        // Idling lets the filtering run before results are read.
        TestApp.idle(50);
    }

    /**
     * Reads the adapter's items, not the row views, so the rows never have to be laid out.
     */
    private List<String> results() {
        ListView lista = activity.findViewById(R.id.lista_librocerca);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            titles.add(((Pagina) lista.getAdapter().getItem(i)).getTitolo());
        }
        return titles;
    }

    /**
     * Depth-first search that collects the root too if it matches, in tree order.
     */
    private static List<View> find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        // The instanceof test in the loop condition stops recursion at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Opens the month picker and confirms the month (0-11) and year, or clears with month -1. */
    private void pickMonth(int month, int year) {
        activity.findViewById(R.id.date_filtro).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative month clears the filter with the neutral button.
        if (month < 0) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        } else {
            // In tree order the first NumberPicker is the month (0-11) and the second is the year.
            List<View> pickers = find(dialog.getWindow().getDecorView(), NumberPicker.class, new ArrayList<>());
            ((NumberPicker) pickers.get(0)).setValue(month);
            ((NumberPicker) pickers.get(1)).setValue(year);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestApp.idle(50);
    }

    @Test
    public void titleFromFourCharactersWithMonthAndCategoryFilters() {
        startWithPages();
        search("lun");
        // Three characters give no results; the title search starts at four.
        assertEquals(0, results().size());
        search("luna");
        // The matches come in alphabetical order, case aside, whether own or saved.
        assertEquals(Arrays.asList("Canto alla luna", "Luna nuova", "Luna piena"), results());

        pickMonth(Calendar.MARCH, 2023);
        assertEquals("March 2023", ((TextView) activity.findViewById(R.id.date_filtro)).getText().toString());
        // March drops "Luna nuova", which is dated in June.
        assertEquals(Arrays.asList("Canto alla luna", "Luna piena"), results());

        TextView categoria = activity.findViewById(R.id.categoria_filtro);
        categoria.performClick();
        TestApp.idle(50);
        // Row 4 is Rituals, category 4, which keeps only own pages; the saved "Canto alla luna" is
        // in category 5.
        TestApp.clickRow(TestApp.categoryRows(), 4);
        assertEquals("Rituals", categoria.getText().toString());
        assertEquals(Arrays.asList("Luna piena"), results());

        // Clearing the month keeps the text and category filters: the June page returns, and the
        // saved page stays out.
        pickMonth(-1, -1);
        assertEquals(activity.getString(R.string.filtra_data), ((TextView) activity.findViewById(R.id.date_filtro)).getText().toString());
        assertEquals(Arrays.asList("Luna nuova", "Luna piena"), results());

        // no text: the month alone lists own and saved pages by date, still by category
        search("");
        pickMonth(Calendar.MARCH, 2023);
        // Ordered by date: Sole on March 12 comes before Luna piena on March 15.
        assertEquals(Arrays.asList("Sole", "Luna piena"), results());
    }

    @Test
    public void opensAnOwnResultInTheEditorAndASavedOneInTheViewer() {
        startWithPages();
        search("luna");
        ListView lista = activity.findViewById(R.id.lista_librocerca);

        // Row 0 is the saved "Canto alla luna", which opens in the viewer with id 40 and the
        // isonline extra set to true.
        TestApp.clickRow(lista, 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibroPaginaComuneActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getBooleanExtra("bundle.isonline", false));
        PaginaComune comune = (PaginaComune) viewer.getSerializableExtra("bundle.pagina");
        assertEquals(40, comune.getId());
        assertEquals("Canto alla luna", comune.getTitolo());

        // Row 2 is the own page "Luna piena", which opens in the editor with the page as the
        // PAGINA extra.
        TestApp.clickRow(lista, 2);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibroPaginaActivity.class.getName(), editor.getComponent().getClassName());
        PaginaPropria propria = (PaginaPropria) editor.getSerializableExtra("PAGINA");
        assertEquals("Luna piena", propria.getTitolo());
        assertEquals(4, propria.getCategoria().getIdCategoria());
    }
}
