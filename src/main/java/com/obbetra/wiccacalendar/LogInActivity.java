/*
 * Login screen that checks the e-mail and password fields locally and then posts them as JSON with
 * Volley to the registration API. A response whose success code is LOGIN_OK builds a Utente,
 * stores it in the application and closes the screen. Other codes and failures are reported with
 * toasts. An int extra under BUNDLE_FONTE equal to LIBRO changes the info text, and onResume
 * closes the screen whenever a user is already connected. Further buttons open registration,
 * password change and a help e-mail chooser.
 */
package com.obbetra.wiccacalendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obbetra.wiccacalendar.data.Utente;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends BaseSignInActivity {

    /**
     * Key of the int extra that tells where the login was started from; LIBRO selects the
     * book-specific info text.
     */
    public static final String BUNDLE_FONTE = "Bundle.fonte";
    public static final int LIBRO = 0;

    private static final String LOG_TAG = LogInActivity.class.getSimpleName();
    /**
     * Values of the "success" field in the server response; only LOGIN_OK logs the user in.
     */
    private static final int LOGIN_OK = 1, LOGIN_NO_CONFERMA = 2, LOGIN_NO = 0;

    private EditText editMail, editPassword;
    private TextView info;
    private TextView loginIn, registrati;
    private TextView recuperaPassword;
    // aiuto e supporto
    private TextView help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Stays -1 when the intent carries no extras, which keeps the default info text.
        int fonteLogin = -1;
        // testo in alto
        if (getIntent().getExtras() != null)
            fonteLogin = (int) getIntent().getExtras().get(BUNDLE_FONTE);

        //noinspection ResourceType
        findViewById(R.id.sfondo_login).setBackgroundResource(getSfondo());

        TextView title = findViewById(R.id.title);
        setFont(title);
        // imposta l'animazione al titolo
        title.startAnimation(getFedInAnimation());

        editMail = findViewById(R.id.edit_mail);
        editPassword = findViewById(R.id.edit_password);

        loginIn = findViewById(R.id.log_in);
        registrati = findViewById(R.id.registrati_text);

        info = findViewById(R.id.info);
        recuperaPassword = findViewById(R.id.recupera_password);

        // aiuto e contatti
        help = findViewById(R.id.help);

        // imposto il colore of text
        setColorView();

        editMail.setSingleLine();
        editPassword.setSingleLine();
        // Masks the typed characters of the password field.
        editPassword.setTransformationMethod(new PasswordTransformationMethod());

        // no incollare molto testo
        editMail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_MAIL)});
        // LIMIT_MAIL and LIMIT_PASSWORD come from the base class and cap typed or pasted input.
        editPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_PASSWORD)});

        editMail.requestFocus();
        openSoftKeyboard();

        // scrittura sopra per il libro
        if (fonteLogin == LIBRO) {
            info.setText(getResources().getString(R.string.info_log_libro));
        }

        // torna indietro
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // avviare l'intent per la registrazione
        findViewById(R.id.registrati).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LogInActivity.this, RegistrazioneActivity.class);
                startActivity(intent);
            }
        });

        // quando si preme invio/fatto in tastiera per effettuare login
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the IME "done" action logs in; returning true consumes it, while other
                // actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });

        // login in
        loginIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // cambio la password
        recuperaPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LogInActivity.this, ChangePasswordActivity.class);
                startActivity(intent);

            }
        });

        // help support di log in
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // MIME type per i client mail
                emailIntent.setType("message/rfc822");

                // The recipient address is read from a string resource.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.spiegazionegallery2)});

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help LogIn");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                // The chooser is started inside try because ActivityNotFoundException is thrown
                // when no app can handle the send intent; in that case the click only logs.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    // sometimes crash without client mail
                    Log.i(LOG_TAG, "No client mail");
                }
            }
        });

        // imposto il colore selezionato dall'utente
        getWiccaApplication().getTemaManager().setColoreTesto(info, recuperaPassword);

    }

    /**
     * When the theme text colour is black, the field underlines are tinted black; otherwise they
     * are tinted white and hints use white_moon so they stay readable.
     */
    private void setColorView() {
        // imposto il colore selezionato scelto dall'utente
        getWiccaApplication().getTemaManager().setColoreTesto(editMail, editPassword, help);
        getWiccaApplication().getTemaManager().setTastoNonSelezionato(loginIn, registrati);
        // cambio il colore della linea in base al colore
        if (getWiccaApplication().getTemaManager().getColoreTestoTema() == Color.BLACK) {
            editMail.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            editPassword.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else {
            // hint color
            editMail.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
            editPassword.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
            editMail.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            editPassword.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void onResume() {
        // Checked whenever the screen comes to the foreground, so a user who is already connected
        // never stays on the login form.
        super.onResume();
        // se l'utente si è correttamente connesso
        if (getWiccaApplication().isUtenteConnected())
            // chiudi l'activity perchè si è correttamente connesso
            onBackPressed();

    }

    /**
     * Without a network connection only a toast is shown; otherwise both fields are validated
     * before any request is made.
     */
    private void login() {

        if (isNetworkAvailable()) {
            // controlla E-MAIL
            String mail = editMail.getText().toString();
            String password = editPassword.getText().toString();
            View focusView = null;

            // check email
            if (TextUtils.isEmpty(mail)) {
                editMail.setError(getResources().getString(R.string.campo_vuoto));
                focusView = editMail;
            } else if (!validateText(mail, EMAIL_PATTERN)) {
                editMail.setError(getResources().getString(R.string.mail_errore));
                focusView = editMail;
            }

            // check password
            if (TextUtils.isEmpty(password)) {
                editPassword.setError(getResources().getString(R.string.campo_vuoto));
                if (focusView == null)
                    focusView = editPassword;
            } else if (!validateText(password, PASSWORD_PATTERN)) {
                editPassword.setError(getResources().getString(R.string.pass_errore));
                if (focusView == null)
                    focusView = editPassword;
            }

            // errore nei campi
            if (focusView != null) {
                // focus sulla prima View con l'errore
                focusView.requestFocus();
                // tastiera in basso
                openSoftKeyboard();
                return;
            }

            // The keyboard is closed only once both fields pass, just before the request is sent.
            closeSoftKeyboard();
            makeRequestVolley(mail, password);

        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_connessione), Toast.LENGTH_SHORT).show();
    }

    private void makeRequestVolley(final String mail, final String password) {
        // Request body: action, trimmed mail, the value returned by getMD5 for the password, and
        // the app id "0".
        Map<String, String> params = new HashMap<>();
        params.put("action", LOGIN_ACTION);
        params.put("mail", mail.trim());
        // salvo la password
        params.put("password", getMD5(password));
        // id app per registrare gli utenti per app
        params.put("app", "0");

        JSONObject json = new JSONObject(params);
        Log.i(LOG_TAG, "json login da inviare");

        // mostra l'icona
        showLoadDialog();

        // A new queue is created for each login and stopped in both callbacks once the single
        // request finishes.
        RequestQueue queue = Volley.newRequestQueue(this);

        String url = getWiccaApplication().getApiManager().getApiRegistrazione();

        JsonObjectRequest jsObjRequestInsert = new JsonObjectRequest
                (Request.Method.POST, url, json, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        dismissLoadDialog();
                        queue.stop();
                        Log.i(LOG_TAG, response.toString());
                        // se l'id iduser della risposta è corretto
                        try {

                            // getString throws JSONException when "success" is missing; the catch
                            // below turns that into a "Generic Error" toast.
                            if (response.getString("success") != null) {
                                String success = response.getString("success");
                                // success OK
                                if (Integer.parseInt(success) == LOGIN_OK) {
                                    // salvo i parametri
                                    Utente user = new Utente();

                                    // salvo il modulo dell'utente
                                    user.setIdUser(response.getLong("iduser"));
                                    user.setMail(mail);
                                    user.setNome(response.getString("user"));
                                    // salvo la password
                                    user.setPassword(password);

                                    // carico l'utente
                                    getWiccaApplication().setUtente(user);
                                    // tutto ok esco dalla pagina
                                    onBackPressed();

                                } else if (Integer.parseInt(success) == LOGIN_NO_CONFERMA) {
                                    // codice di risposta email non confermata
                                    Toast.makeText(LogInActivity.this, getResources().getString(R.string.errore_conferma), Toast.LENGTH_SHORT).show();
                                    // codice di risposta login == errore
                                } else if (response.has("errore")) {
                                    // Only GENERIC_ERROR and ERROR_USER show a message; any other
                                    // error code gives no feedback.
                                    String errore = response.getString("errore");

                                    if (Integer.parseInt(errore) == GENERIC_ERROR) {
                                        // errore generico
                                        Toast.makeText(LogInActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                                    } else if (Integer.parseInt(errore) == ERROR_USER) {
                                        // login errato
                                        Toast.makeText(LogInActivity.this, getResources().getString(R.string.errore_login), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // generico errore
                                    Toast.makeText(LogInActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (NumberFormatException | JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LogInActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure: the progress dialog is dismissed and the queue
                        // stopped, just as on success, before the error is shown.
                        dismissLoadDialog();
                        queue.stop();
                        Log.e(LOG_TAG, error.getLocalizedMessage() + " " + error.toString());
                        Toast.makeText(LogInActivity.this, "Error:  " + error, Toast.LENGTH_SHORT).show();
                    }
                });
        // aggiungi JsonObjectRequest
        queue.add(jsObjRequestInsert);
    }
}
