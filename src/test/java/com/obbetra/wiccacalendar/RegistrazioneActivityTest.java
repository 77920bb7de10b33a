package com.obbetra.wiccacalendar;

import static com.obbetra.wiccacalendar.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import wiccaserver.WiccaServer;

/** Registration against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrazioneActivityTest {

    /** Fills the form, taps register and accepts the terms dialog. */
    private static void register(RegistrazioneActivity activity, String user, String mail, String password) {
        ((EditText) activity.findViewById(R.id.edit_nome)).setText(user);
        ((EditText) activity.findViewById(R.id.edit_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        // The click shows the terms dialog; the short idle lets it be posted before it is read as
        // the latest dialog.
        activity.findViewById(R.id.registrati).performClick();
        TestApp.idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_termini).performClick();
    }

    @Test
    public void registerShowsRegisteredDialogAndMailsTheLink() throws Exception {
        WiccaServer server = TestApp.server();
        RegistrazioneActivity activity = TestApp.start(RegistrazioneActivity.class, null).get();

        register(activity, "morgana", "morgana@mail.com", "luna5");

        String done = activity.getString(R.string.registrazione_avvenuta);
        // Until the answer arrives, the latest dialog may be missing or still be the terms dialog,
        // so the poll checks for null and compares the subtitle text.
        assertTrue(waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.sottotitolo_dialog);
            return t != null && d.isShowing() && done.equals(t.getText().toString());
        }));
        WiccaServer.Mail mail = server.lastMailTo("morgana@mail.com");
        assertNotNull(mail);
        assertTrue(mail.body.contains("/user/conferma?"));

        // Confirming the registered dialog closes the registration screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.si_dialog).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usedMailAndTakenNameAreReported() throws Exception {
        WiccaServer server = TestApp.server();
        server.addUser("morgana", "morgana@mail.com", "luna5", true);
        RegistrazioneActivity activity = TestApp.start(RegistrazioneActivity.class, null).get();

        register(activity, "circe", "morgana@mail.com", "sole5");
        View mailUsata = activity.findViewById(R.id.mail_usata);
        assertTrue(waitFor(() -> mailUsata.getVisibility() == View.VISIBLE));

        register(activity, "morgana", "other@mail.com", "sole5");
        String taken = activity.getString(R.string.error_username_exist);
        assertTrue(waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.outbox().isEmpty());
    }

    /**
     * A blank name sets the field's error to the empty-field text. No dialog appears, so the check
     * happens before the terms step and before any request.
     */
    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        TestApp.server();
        RegistrazioneActivity activity = TestApp.start(RegistrazioneActivity.class, null).get();
        EditText nome = activity.findViewById(R.id.edit_nome);
        ((EditText) activity.findViewById(R.id.edit_mail)).setText("morgana@mail.com");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("luna5");

        activity.findViewById(R.id.registrati).performClick();
        TestApp.idle(50);

        assertEquals(activity.getString(R.string.campo_vuoto), String.valueOf(nome.getError()));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
