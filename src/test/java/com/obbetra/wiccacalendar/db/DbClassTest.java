package com.obbetra.wiccacalendar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetra.wiccacalendar.WiccaCalendarApplication;
import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.Pagina;
import com.obbetra.wiccacalendar.data.PaginaCercata;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.UtenteBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The database rules the book jobs rest on, through the app's own DbClass. */
@RunWith(RobolectricTestRunner.class)
public class DbClassTest {

    private final WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
    private final DbClass db = app.getDb();

    private static Calendar at(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 12, 0);
        return c;
    }

    private void own(String titolo, Calendar creazione) {
        PaginaPropria p = new PaginaPropria();
        p.setTitolo(titolo);
        p.setDescrizione("testo");
        p.setCreazione(creazione);
        p.setCategoria(new CategoriaPagina(0, app));
        db.insertLibro(p);
    }

    private void saved(long id, String titolo, Calendar data) {
        PaginaComune p = new PaginaComune();
        p.setId(id);
        p.setTitolo(titolo);
        p.setDescrizione("corpo");
        p.setCreazione(data);
        p.setCategoria(new CategoriaPagina(2, app));
        UtenteBase autore = new UtenteBase();
        autore.setIdUser(7);
        autore.setNome("Morgana");
        p.setUtenteBase(autore);
        db.insertLibroComunity(p);
    }

    private static List<String> titles(List<? extends Pagina> pages) {
        List<String> titles = new ArrayList<>();
        for (Pagina p : pages) {
            titles.add(p.getTitolo());
        }
        return titles;
    }

    @Test
    public void monthRangeMergesOwnAndSavedPagesByDate() {
        own("dicembre tardi", at(2023, Calendar.DECEMBER, 20));
        own("gennaio", at(2024, Calendar.JANUARY, 5));
        saved(1, "dicembre presto", at(2023, Calendar.DECEMBER, 10));
        saved(2, "novembre", at(2023, Calendar.NOVEMBER, 15));

        List<PaginaCercata> dicembre = db.listaPagineMeseLibro(Calendar.DECEMBER, 2023);
        assertEquals(Arrays.asList("dicembre presto", "dicembre tardi"), titles(dicembre));
        assertFalse(dicembre.get(0).isPropria());
        assertTrue(dicembre.get(1).isPropria());
        assertEquals(Arrays.asList("gennaio"), titles(db.listaPagineMeseLibro(Calendar.JANUARY, 2024)));
    }

    @Test
    public void titleSearchCoversBothTablesSortedByTitle() {
        own("Luna piena", at(2023, 2, 1));
        own("Sole", at(2023, 2, 2));
        own("L'altare", at(2023, 2, 3));
        saved(3, "Canto alla luna", at(2023, 2, 4));
        saved(4, "Stelle", at(2023, 2, 5));

        List<PaginaCercata> found = db.getListLibroRicercaCompleta("luna");
        assertEquals(Arrays.asList("Canto alla luna", "Luna piena"), titles(found));
        assertFalse(found.get(0).isPropria());
        assertEquals(3, found.get(0).getId());
        assertTrue(found.get(1).isPropria());
        // the text is a bound value, so a quote in it is just searched for
        assertEquals(Arrays.asList("L'altare"), titles(db.getListLibroRicercaCompleta("L'alt")));
    }

    @Test
    public void syncUploadPagesByIdInBatchesOfTen() {
        // creation dates run against the ids: the upload pages by id
        for (int i = 1; i <= 23; i++) {
            own("p" + i, at(2020, 0, 30 - i));
        }
        assertEquals(23, db.countMyPages());

        List<Integer> sizes = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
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
            assertEquals(23 - i, (long) ids.get(i));
        }
    }
}
