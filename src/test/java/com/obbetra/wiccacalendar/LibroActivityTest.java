/*
 * Checks the book menu reached the way a user reaches it: the splash screen starts the main
 * screen, and the book icon there starts LibroActivity with the intent the main screen really
 * sends. tap() clicks a view and returns the next started activity, and the tests check which
 * screen or package each entry opens. Whether the sync row and the herbarium tile are shown
 * depends on state set before libro() builds the menu.
 */
package com.obbetra.wiccacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbetra.wiccacalendar.data.Utente;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import siblings.SiblingApps;

/** The book menu, opened from the home screen as the launcher leaves it. */
@RunWith(RobolectricTestRunner.class)
public class LibroActivityTest {

    /**
     * The application object whose logged-in user controls the sync row.
     */
    private WiccaCalendarApplication app;

    @Before
    public void setUp() throws Exception {
        // Called only for its effect of preparing the test server; the returned server is not
        // used.
        TestApp.server();
        app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * performClick returns true only if a click listener ran, and the assertion on the next
     * started activity makes sure that the tap really opened something.
     */
    private static Intent tap(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Launcher, then the book icon on the home screen. */
    private static LibroActivity libro() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The main screen is started with the intent the splash screen sent, not a bare one.
        MainActivity main = TestApp.start(MainActivity.class, TestApp.nextStarted(splash)).get();
        return TestApp.start(LibroActivity.class, tap(main, R.id.libro_icon)).get();
    }

    private static String opened(Activity activity, int id) {
        return tap(activity, id).getComponent().getClassName();
    }

    @Test
    public void entriesOpenTheirScreensAndSyncOnlyWhenLoggedIn() throws Exception {
        // With no user set, the sync row is hidden.
        assertEquals(View.GONE, libro().findViewById(R.id.sync_bos_layout).getVisibility());

        Utente utente = new Utente();
        utente.setIdUser(7);
        utente.setNome("Morgana");
        // The user is set before libro() builds the menu, because the sync row's visibility is
        // decided when the menu starts.
        app.setUtente(utente);
        LibroActivity libro = libro();
        assertEquals(View.VISIBLE, libro.findViewById(R.id.sync_bos_layout).getVisibility());

        assertEquals(LibroTuoActivity.class.getName(), opened(libro, R.id.tuolibro));
        assertEquals(LibroCommunityActivity.class.getName(), opened(libro, R.id.comunitalibro));
        assertEquals(LibroCommunitySavedActivity.class.getName(), opened(libro, R.id.community_saved));
    }

    @Test
    public void herbariumTileOnlyWhenInstalledShowsLastRecipeAndOpensIt() throws Exception {
        assertEquals(View.GONE, libro().findViewById(R.id.erbario).getVisibility());

        // SiblingApps marks the herbarium app as installed before the menu is built.
        SiblingApps.installErbario();
        LibroActivity libro = libro();
        assertEquals(View.VISIBLE, libro.findViewById(R.id.erbario).getVisibility());
        // The last recipe name and the count of 3 are figures that SiblingApps provides for the
        // installed herbarium.
        assertEquals(libro.getString(R.string.lastricetta) + " Infuso di salvia",
                ((TextView) libro.findViewById(R.id.ultimopreparato)).getText().toString());
        assertEquals(libro.getString(R.string.numricette) + " 3",
                ((TextView) libro.findViewById(R.id.preparatinum)).getText().toString());
        // The tile starts an activity in the herbarium's package, not in this app.
        assertEquals(SiblingApps.ERBARIO_APP, tap(libro, R.id.erbario).getComponent().getPackageName());
    }
}
