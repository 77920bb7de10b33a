/*
 * Robolectric tests that seed pages through TestApp's ownPage and savedPage helpers and then read
 * them back through the app's DbClass. They check titles, order, the isPropria flag and ids. Each
 * list is compared through titles, so the order of the rows counts as well as which rows came
 * back.
 */
package com.obbetra.wiccacalendar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetra.wiccacalendar.TestApp;
import com.obbetra.wiccacalendar.WiccaCalendarApplication;
import com.obbetra.wiccacalendar.data.Pagina;
import com.obbetra.wiccacalendar.data.PaginaCercata;
import com.obbetra.wiccacalendar.data.PaginaPropria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The database rules the book jobs rest on, through the app's own DbClass. */
@RunWith(RobolectricTestRunner.class)
public class DbClassTest {

    /**
     * This runs for each test instance, and JUnit 4 makes one instance per test method, so each
     * test looks up the database afresh.
     */
    private final WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
    private final DbClass db = app.getDb();

    /**
     * The titles stay in the list's order, so comparing the result with a fixed list checks the
     * sort as well as the contents.
     */
    private static List<String> titles(List<? extends Pagina> pages) {
        List<String> titles = new ArrayList<>();
        for (Pagina p : pages) {
            titles.add(p.getTitolo());
        }
        return titles;
    }

    @Test
    public void monthRangeMergesOwnAndSavedPagesByDate() {
        TestApp.ownPage("dicembre tardi", 0, TestApp.at(2023, Calendar.DECEMBER, 20));
        TestApp.ownPage("gennaio", 0, TestApp.at(2024, Calendar.JANUARY, 5));
        TestApp.savedPage(1, "dicembre presto", 2, TestApp.at(2023, Calendar.DECEMBER, 10));
        TestApp.savedPage(2, "novembre", 2, TestApp.at(2023, Calendar.NOVEMBER, 15));

        // December 2023 holds the saved page of the 10th and the own page of the 20th. Date order
        // puts the saved one first even though it was added later, and the November and January
        // pages stay out.
        List<PaginaCercata> dicembre = db.listaPagineMeseLibro(Calendar.DECEMBER, 2023);
        assertEquals(Arrays.asList("dicembre presto", "dicembre tardi"), titles(dicembre));
        assertFalse(dicembre.get(0).isPropria());
        assertTrue(dicembre.get(1).isPropria());
        assertEquals(Arrays.asList("gennaio"), titles(db.listaPagineMeseLibro(Calendar.JANUARY, 2024)));
    }

    @Test
    public void titleSearchCoversBothTablesSortedByTitle() {
        // Calendar months count from zero, so month 2 here is March.
        TestApp.ownPage("Luna piena", 0, TestApp.at(2023, 2, 1));
        TestApp.ownPage("Sole", 0, TestApp.at(2023, 2, 2));
        TestApp.ownPage("L'altare", 0, TestApp.at(2023, 2, 3));
        TestApp.savedPage(3, "Canto alla luna", 2, TestApp.at(2023, 2, 4));
        TestApp.savedPage(4, "Stelle", 2, TestApp.at(2023, 2, 5));

        // Both 'Luna piena' and 'Canto alla luna' match although the case differs, and title order
        // puts 'Canto' first.
        List<PaginaCercata> found = db.getListLibroRicercaCompleta("luna");
        assertEquals(Arrays.asList("Canto alla luna", "Luna piena"), titles(found));
        assertFalse(found.get(0).isPropria());
        // A saved page reports the id that was passed to savedPage.
        assertEquals(3, found.get(0).getId());
        assertTrue(found.get(1).isPropria());
        // the text is a bound value, so a quote in it is just searched for
        assertEquals(Arrays.asList("L'altare"), titles(db.getListLibroRicercaCompleta("L'alt")));
    }

    @Test
    public void syncUploadPagesByIdInBatchesOfTen() {
        // creation dates run against the ids: the upload pages by id
        for (int i = 1; i <= 23; i++) {
            TestApp.ownPage("p" + i, 0, TestApp.at(2020, 0, 30 - i));
        }
        assertEquals(23, db.countMyPages());

        List<Integer> sizes = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        // -1 with false asks for the first batch; each later call passes the last id seen, with
        // true.
        List<PaginaPropria> batch = db.getListLibroWithPagination(-1, false, 10);
        while (!batch.isEmpty()) {
            sizes.add(batch.size());
            for (PaginaPropria p : batch) {
                ids.add(p.getId());
            }
            batch = db.getListLibroWithPagination(batch.get(batch.size() - 1).getId(), true, 10);
        }
        assertEquals(Arrays.asList(10, 10, 3), sizes);
        for (int i = 0; i < 23; i++) {
            // The test expects ids 23 down to 1, so the first batch starts at the highest id and
            // each next batch carries on just below the last id of the one before.
            assertEquals(23 - i, (long) ids.get(i));
        }
    }

    @Test
    public void readsCloseTheirCursors() {
        TestApp.ownPage("Luna", 0, TestApp.at(2023, 2, 1));
        TestApp.savedPage(1, "Luna nuova", 2, TestApp.at(2023, 2, 2));
        long id = db.getListLibroFromId(-1, false, 10).get(0).getId();
        db.getBitmap(id);
        db.isSharedLibro(id);
        db.getListLibroRicercaCompleta("luna");
        db.listaPagineMeseLibro(2, 2023);
        db.getListaPagineComunity(-1);
        db.isSavedLibroComune(1);
        for (Throwable open : ShadowCloseGuard.getErrors()) { // the database itself stays open
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }
    }
}
