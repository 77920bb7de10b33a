/*
 * Checks the password-recovery screen against the test server from TestApp, end to end. One
 * EditText and one send button serve three steps in turn: a mail address, then the code from the
 * server's mail, then the new password. The first test finishes the flow and then logs in with the
 * new password. The second test checks the toast for an unknown user, an unconfirmed user and a
 * wrong code, all in one activity, so the order of its calls matters.
 */
package com.obbetra.wiccacalendar;

import static com.obbetra.wiccacalendar.TestApp.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wiccaserver.WiccaServer;

/** Password recovery against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * Types text into the given field, taps the one send button, and returns what TestApp.waitFor
     * reports for the condition that the latest toast's text equals the given string resource;
     * callers wrap the result in assertTrue, so a missing or different toast fails the test.
     */
    private static boolean send(ChangePasswordActivity activity, int field, String text, int toast)
            throws InterruptedException {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(R.id.send_recovery).performClick();
        String expected = activity.getString(toast);
        return waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void codeFromTheMailSetsANewPasswordThatLogsIn() throws Exception {
        WiccaServer server = TestApp.server();
        server.addUser("morgana", "morgana@mail.com", "luna5", true);
        ChangePasswordActivity activity = TestApp.start(ChangePasswordActivity.class, null).get();
        EditText code = activity.findViewById(R.id.edit_code);

        assertTrue(send(activity, R.id.edit_mail, "morgana@mail.com", R.string.check_mail_spam));
        // The code is pulled from the body of the last mail the server sent to this address: five
        // word characters after "code is: ", captured as group 1.
        Matcher m = Pattern.compile("code is: (\\w{5})").matcher(server.lastMailTo("morgana@mail.com").body);
        assertTrue(m.find());
        code.setText(m.group(1));
        activity.findViewById(R.id.send_recovery).performClick();
        // After a correct code the same field is reused, and its hint switching to
        // insert_new_password is the only visible sign that the code was accepted.
        String newHint = activity.getString(R.string.insert_new_password);
        assertTrue(waitFor(() -> newHint.equals(String.valueOf(code.getHint()))));
        // The code field now takes the new password, and the same button submits it.
        code.setText("stelle7");
        activity.findViewById(R.id.send_recovery).performClick();
        // The activity finishing is the sign that the new password was stored.
        assertTrue(waitFor(activity::isFinishing));

        WiccaCalendarApplication app = (WiccaCalendarApplication) RuntimeEnvironment.getApplication();
        app.getUtenteFromDb(); // as MainActivity does on start
        // A fresh login screen proves the server now takes "stelle7" in place of "luna5".
        LogInActivity login = TestApp.start(LogInActivity.class, null).get();
        ((EditText) login.findViewById(R.id.edit_mail)).setText("morgana@mail.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("stelle7");
        login.findViewById(R.id.log_in).performClick();
        // Success means the application reports a connected user.
        assertTrue(waitFor(app::isUtenteConnected));
    }

    @Test
    public void unknownUnconfirmedAndWrongCodeShowTheirMessages() throws Exception {
        WiccaServer server = TestApp.server();
        server.addUser("morgana", "morgana@mail.com", "luna5", true);
        server.addUser("circe", "circe@mail.com", "sole5", false);
        ChangePasswordActivity activity = TestApp.start(ChangePasswordActivity.class, null).get();

        // Each call reuses the same activity; the unknown and unconfirmed addresses leave it on
        // the mail step, so the next address can still be typed into edit_mail.
        assertTrue(send(activity, R.id.edit_mail, "nobody@mail.com", R.string.user_recovery_error));
        assertTrue(send(activity, R.id.edit_mail, "circe@mail.com", R.string.errore_conferma));
        // Only this confirmed user moves the screen on to the code step, which the wrong-code call
        // below needs.
        assertTrue(send(activity, R.id.edit_mail, "morgana@mail.com", R.string.check_mail_spam));
        // '1' is never part of a code the server makes
        assertTrue(send(activity, R.id.edit_code, "11111", R.string.wrongcode_recovery_error));
    }
}
