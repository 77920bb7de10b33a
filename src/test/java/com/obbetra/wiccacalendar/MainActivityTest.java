package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.Utente;
import com.paganway.wiccarune.RuneProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import siblings.SiblingApps;

/** The home screen as the launcher leaves it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application cast to the app's own type; tests seed the logged-in user and the book database
     * through it before building a new home screen.
     */
    private WiccaCalendarApplication app;

    @Before
    public void setUp() throws Exception {
        TestApp.server();
        app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
    }

    /** The launcher: the splash opens MainActivity. */
    private static MainActivity home() throws Exception {
        // Builds the splash through `setup()` (create, start, resume), polls until it starts its
        // next activity, then starts MainActivity with that same intent; each call gives a new
        // activity that reads the current state.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = TestApp.nextStarted(splash);
        return TestApp.start(MainActivity.class, next).get();
    }

    /**
     * Fails if no click listener handled the tap or if no activity was started.
     * `getNextStartedActivity` takes the intent off the queue, so a later tap only sees intents
     * started after this one.
     */
    private static Intent tap(Activity activity, View view) {
        assertTrue(view.performClick());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Same as above, with the view looked up by id in the activity's layout.
     */
    private static Intent tap(Activity activity, int id) {
        return tap(activity, activity.findViewById(id));
    }

    /**
     * Only usable for explicit intents, since it reads the target class from the intent's
     * component.
     */
    private static String opened(Activity activity, int id) {
        return tap(activity, id).getComponent().getClassName();
    }

    /**
     * Runs in the default English configuration; each icon must start exactly the screen listed
     * next to it.
     */
    @Test
    public void menuIconsOpenTheirScreens() throws Exception {
        MainActivity main = home();
        assertEquals(RuotaAnnoActivity.class.getName(), opened(main, R.id.ruota_icon));
        assertEquals(FasiLunariActivity.class.getName(), opened(main, R.id.fasi_icon));
        assertEquals(LibroActivity.class.getName(), opened(main, R.id.libro_icon));
        assertEquals(GlossarioActivity.class.getName(), opened(main, R.id.glossario_icon));
        assertEquals(GalleryActivity.class.getName(), opened(main, R.id.galleria_icon));
        assertEquals(TemiActivity.class.getName(), opened(main, R.id.temi_icon));
        assertEquals(CreditiActivity.class.getName(), opened(main, R.id.crediti_icon));

        // The Facebook icon starts an implicit VIEW intent, so only the action and the link's host
        // are checked.
        Intent facebook = tap(main, R.id.fblike_icon);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("www.facebook.com", facebook.getData().getHost());

        // English: no news icon.
        assertEquals(View.GONE, main.findViewById(R.id.news).getVisibility());
    }

    /**
     * Under the Italian qualifier the news icon is visible and opens NewsActivity.
     */
    @Test
    @Config(qualifiers = "it")
    public void newsIconInItalianOpensNews() throws Exception {
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.news).getVisibility());
        assertEquals(NewsActivity.class.getName(), opened(main, R.id.news));
    }

    /**
     * The first home screen is built with no user set, so the welcome line stays hidden. A second
     * home screen, built after a user is stored on the application, must show the welcome string
     * formatted with that user's name.
     */
    @Test
    public void welcomeLineOnlyForLoggedInUser() throws Exception {
        assertEquals(View.GONE, home().findViewById(R.id.bentornato).getVisibility());

        Utente utente = new Utente();
        utente.setIdUser(7);
        utente.setNome("Morgana");
        app.setUtente(utente);

        TextView welcome = home().findViewById(R.id.bentornato);
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(app.getString(R.string.welcome, "Morgana"), welcome.getText().toString());
    }

    /**
     * Under the en-rAU locale, the first start shows the hemisphere dialog before any choice is
     * saved. Tapping south closes the dialog and saves the choice. A second start must not show
     * the dialog again, so the shown-dialog count stays at 1.
     */
    @Test
    @Config(qualifiers = "en-rAU")
    public void hemisphereDialogOnceOnFirstStartAndSouthSaves() throws Exception {
        MainActivity main = home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.richiamaEmisfero());

        assertTrue(dialog.findViewById(R.id.sud_avviocambiaemisfero).performClick());
        assertFalse(dialog.isShowing());
        assertTrue(main.richiamaEmisfero());

        home();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Stores `count` pages in the book, dated `count` minutes down to 1 minute before now, so a
     * higher index means a newer page. For example, with count 3, Page 0 is 3 minutes old, Page 1
     * is 2 and Page 2 is 1. Categories cycle through 0, 1, 2.
     */
    private void addPages(int count) {
        Calendar start = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            PaginaPropria pagina = new PaginaPropria();
            pagina.setTitolo("Page " + i);
            pagina.setDescrizione("Body " + i);
            Calendar creazione = (Calendar) start.clone();
            creazione.add(Calendar.MINUTE, i - count);
            pagina.setCreazione(creazione);
            pagina.setCategoria(new CategoriaPagina(i % 3, app));
            app.getDb().insertLibro(pagina);
        }
    }

    /**
     * With an empty book, the strip and its tile are hidden. After three pages they show 4
     * children: the add card first, then the pages newest first.
     */
    @Test
    public void lastFromYourBookShowsNewestPages() throws Exception {
        MainActivity main = home();
        assertEquals(View.GONE, main.findViewById(R.id.bos_recyclerView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tile_bos_reclycler).getVisibility());

        addPages(3);
        main = home();
        RecyclerView strip = main.findViewById(R.id.bos_recyclerView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tile_bos_reclycler).getVisibility());
        assertEquals(4, strip.getChildCount());

        // The add card opens the page editor with a new page whose title is empty.
        Intent add = tap(main, strip.getChildAt(0).findViewById(R.id.add_bos_page));
        assertEquals(LibroPaginaActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("", ((PaginaPropria) add.getSerializableExtra("PAGINA")).getTitolo());

        // Newest first: the second card is "Page 1", category 1.
        View card = strip.getChildAt(2);
        assertEquals("Page 1", ((TextView) card.findViewById(R.id.title_page)).getText().toString());
        assertEquals("Body 1", ((TextView) card.findViewById(R.id.body_page)).getText().toString());
        ImageView icon = card.findViewById(R.id.category_icon_page);
        // The card's icon must be built from the resource id that category 1 reports.
        assertEquals(new CategoriaPagina(1, app).getIcona(), shadowOf(icon.getDrawable()).getCreatedFromResId());
        Intent open = tap(main, card);
        assertEquals(LibroPaginaActivity.class.getName(), open.getComponent().getClassName());
        PaginaPropria pagina = (PaginaPropria) open.getSerializableExtra("PAGINA");
        assertEquals("Page 1", pagina.getTitolo());
        // The page passed to the editor carries the database id of the stored row, since looking
        // that id up returns the same title.
        assertEquals(app.getDb().getPaginaPropria(pagina.getId()).getTitolo(), "Page 1");
    }

    /**
     * With 11 pages the strip holds at most the 10 newest. Child 1 is Page 10 and child 10 is Page
     * 1, so the oldest, Page 0, is left out. The last card opens the full book screen.
     */
    @Test
    public void tenPagesEndWithMoreCardToYourBook() throws Exception {
        addPages(11);
        MainActivity main = home();
        RecyclerView strip = main.findViewById(R.id.bos_recyclerView);
        // Add card, the 10 newest pages, more card.
        assertEquals(12, strip.getChildCount());
        assertEquals("Page 10", ((TextView) strip.getChildAt(1).findViewById(R.id.title_page)).getText().toString());
        assertEquals("Page 1", ((TextView) strip.getChildAt(10).findViewById(R.id.title_page)).getText().toString());
        Intent more = tap(main, strip.getChildAt(11).findViewById(R.id.more_bos_page));
        assertEquals(LibroTuoActivity.class.getName(), more.getComponent().getClassName());
    }

    /**
     * Without the rune app the tile is hidden. Once it is installed and draws 3, the tile shows
     * "Ansuz" upright, and tapping it launches that app's package.
     */
    @Test
    public void runeTileShowsTodaysRuneWhenRuneAppInstalled() throws Exception {
        assertEquals(View.GONE, home().findViewById(R.id.vaiapprune).getVisibility());

        RuneProvider rune = SiblingApps.installRune();
        rune.estraiRuna(3);
        MainActivity main = home();
        TextView nome = main.findViewById(R.id.nomeruna);
        ImageView immagine = main.findViewById(R.id.runagiorno);
        assertEquals(View.VISIBLE, main.findViewById(R.id.vaiapprune).getVisibility());
        assertEquals("Ansuz", nome.getText().toString());
        assertNotNull(immagine.getDrawable());
        assertEquals(0f, immagine.getRotation(), 0f);
        Intent launch = tap(main, R.id.vaiapprune);
        assertEquals(SiblingApps.RUNE_APP, launch.getComponent().getPackageName());

        // Reversed (24 + 3): the text is added and the image turned, on the next start.
        rune.estraiRuna(27);
        // A null intent starts MainActivity directly, skipping the splash; the draw of 27 must
        // show the reversed label line before the name and turn the image 180 degrees.
        main = TestApp.start(MainActivity.class, null).get();
        nome = main.findViewById(R.id.nomeruna);
        assertEquals(main.getString(R.string.rovesciata) + "\nAnsuz", nome.getText().toString());
        assertEquals(180f, ((ImageView) main.findViewById(R.id.runagiorno)).getRotation(), 0f);
    }

    /**
     * Starts the credits screen with the intent the home screen's credits icon produced. It checks
     * the title and text, then checks that the menu button finishes the activity.
     */
    @Test
    public void creditsOpenFromHomeAndBackCloses() throws Exception {
        Intent intent = tap(home(), R.id.crediti_icon);
        CreditiActivity crediti = TestApp.start(CreditiActivity.class, intent).get();
        assertEquals(crediti.getString(R.string.crediti_titolo),
                ((TextView) crediti.findViewById(R.id.title)).getText().toString());
        assertEquals(crediti.getString(R.string.crediti_testo),
                ((TextView) crediti.findViewById(R.id.testo_crediti)).getText().toString());
        crediti.findViewById(R.id.menu).performClick();
        assertTrue(crediti.isFinishing());
    }
}
