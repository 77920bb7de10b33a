/*
 * Tests LogInActivity against WiccaServer: logIn fills in mail and password and taps log_in, and
 * the outcome arrives later, so each test polls with waitFor. A good login stores the user in the
 * application and in the database and finishes the activity. A wrong password and an unconfirmed
 * account each show their own toast and leave the activity open. Help starts a chooser holding a
 * mail to the address taken from a string resource.
 */
package com.obbetra.wiccacalendar;

import static com.obbetra.wiccacalendar.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obbetra.wiccacalendar.data.Utente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import wiccaserver.WiccaServer;

/** Log in against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    private static void logIn(LogInActivity activity, String mail, String password) {
        ((EditText) activity.findViewById(R.id.edit_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.log_in).performClick();
    }

    @Test
    public void logInStoresTheUserInAppAndDb() throws Exception {
        // The last argument is true here; the account that gets errore_conferma below is created
        // with false.
        long id = TestApp.server().addUser("morgana", "morgana@mail.com", "luna5", true);
        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        app.getUtenteFromDb(); // as MainActivity does on start: creates the user row
        LogInActivity activity = TestApp.start(LogInActivity.class, null).get();

        logIn(activity, "morgana@mail.com", "luna5");

        // waitFor returns whether the condition became true, so asserting it makes a timeout fail
        // the test.
        assertTrue(waitFor(app::isUtenteConnected));
        Utente stored = app.getDb().getUtente();
        assertEquals(id, stored.getIdUser());
        assertEquals("morgana", stored.getNome());
        assertEquals("morgana@mail.com", stored.getMail());
        assertNotEquals("luna5", stored.getPassword()); // never kept as typed
        assertEquals("morgana", app.getUtente().getNome());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnconfirmedMailShowTheirMessages() throws Exception {
        WiccaServer server = TestApp.server();
        server.addUser("morgana", "morgana@mail.com", "luna5", true);
        server.addUser("circe", "circe@mail.com", "sole5", false);
        LogInActivity activity = TestApp.start(LogInActivity.class, null).get();

        logIn(activity, "morgana@mail.com", "wrong5");
        String wrong = activity.getString(R.string.errore_login);
        assertTrue(waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast())));

        // The second attempt runs in the same activity after the first failed, so a failed login
        // leaves the form usable.
        logIn(activity, "circe@mail.com", "sole5");
        String unconfirmed = activity.getString(R.string.errore_conferma);
        assertTrue(waitFor(() -> unconfirmed.equals(ShadowToast.getTextOfLatestToast())));
        // Neither failure finishes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void helpOpensAMailToSupport() throws Exception {
        TestApp.server();
        LogInActivity activity = TestApp.start(LogInActivity.class, null).get();

        activity.findViewById(R.id.help).performClick();

        // The help button starts a chooser; the mail is the intent wrapped in its EXTRA_INTENT.
        Intent chooser = TestApp.nextStarted(activity);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first recipient must equal the spiegazionegallery2 string resource.
        assertEquals(activity.getString(R.string.spiegazionegallery2), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
