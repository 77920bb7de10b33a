/*
 * Runs a three-step password recovery screen in which a single send button first emails a recovery
 * code, then submits that code, then submits a new password. The fields isCode and isPassword
 * record how far the user has got, and the click handler reads them to choose between sendMail,
 * sendCode and sendNewPassword. Each step POSTs a JSON body to the same recovery endpoint, with
 * "action" set to "1", "2" or "3". Each success handler advances those flags and calls setView,
 * which redraws the shared second text field for the current step. mailSaved carries the email
 * across redraws.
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
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for recovering a forgotten password; the background, font, theme colours, validation
 * patterns, loading dialog and hashing come from the inherited base activity.
 */
public class ChangePasswordActivity extends BaseSignInActivity {

    private static final String LOG_TAG = ChangePasswordActivity.class.getSimpleName();

    /**
     * Modes passed to setView: RECUPERA_PASSWORD makes the second field a code input, and
     * CAMBIA_PASSWORD makes it a masked new-password input.
     */
    private static final int RECUPERA_PASSWORD = 0;
    private static final int CAMBIA_PASSWORD = 1;

    /**
     * Values compared with the server's "errore" field. ERROR_WRONG_CODE shares the value 2 with
     * ERROR_MAIL, but it is only checked in the sendCode response and ERROR_MAIL only in the
     * sendMail response.
     */
    private static final int ERROR_MAIL = 2;
    private static final int ERROR_CODE = 3;
    private static final int ERROR_CONFIRM_USER = 4;
    private static final int ERROR_WRONG_CODE = 2;

    private EditText editMail, editCode;
    private TextView sendRecovery, insertCode, help;

    //se abbiamo già inviato la mail, allora mostriamo al posto del tasto INSERISCI CODICE, la selezione del codice,
    private boolean isCode;

    /**
     * Becomes true once the server accepts the code; from then on the send button submits a new
     * password instead of a code.
     */
    private boolean isPassword;
    /**
     * Email shown in editMail after each setView call, which rewrites the field; it starts empty,
     * so the first setView leaves the field blank.
     */
    private String mailSaved = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        // Nothing is restored from savedInstanceState, so a recreated screen starts again at the
        // email step.
        isCode = false;
        isPassword = false;

        RelativeLayout relativeLayout = findViewById(R.id.sfondo_changepassword);
        relativeLayout.setBackgroundResource(getSfondo());

        editMail = findViewById(R.id.edit_mail);
        editCode = findViewById(R.id.edit_code);
        sendRecovery = findViewById(R.id.send_recovery);
        insertCode = findViewById(R.id.insert_code);
        help = findViewById(R.id.help);

        editMail.setSingleLine();
        editCode.setSingleLine();

        // Only the email length is capped here; editCode gets its length filter in setView,
        // because its limit depends on the step.
        editMail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_MAIL)});

        TextView title = findViewById(R.id.title);
        title.setTypeface(getWiccaApplication().getFontManager().getFont());

        setColorView();
        // Starts at the email step; isCode is false, so the code field is hidden.
        setView(RECUPERA_PASSWORD);

        //invio mail, codice o nuova password a seconda dello stato
        sendRecovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email is required and must match EMAIL_PATTERN at every step, because all
                // three requests send it.
                if (TextUtils.isEmpty(editMail.getText().toString())) {
                    editMail.setError(getResources().getString(R.string.campo_vuoto));
                } else {
                    if (!validateText(editMail.getText().toString(), EMAIL_PATTERN)) {
                        editMail.setError(getResources().getString(R.string.mail_errore));
                    } else {
                        // isPassword is tested before isCode because both are true at the last
                        // step; testing isCode first would resend the code instead of the
                        // password.
                        if (isPassword) {
                            if (TextUtils.isEmpty(editCode.getText().toString())) {
                                editCode.setError(getResources().getString(R.string.campo_vuoto));
                            } else {
                                if (!validateText(editCode.getText().toString(), PASSWORD_PATTERN)) {
                                    editCode.setError(getResources().getString(R.string.pass_errore));
                                } else {
                                    sendNewPassword(editMail.getText().toString(), editCode.getText().toString());
                                }
                            }
                        } else {
                            // With isCode true but isPassword false, the field holds the emailed
                            // code; otherwise only the email is sent to request one.
                            if (isCode)
                                sendCode(editMail.getText().toString(), editCode.getText().toString());
                            else
                                sendMail(editMail.getText().toString());
                        }
                    }
                }

            }
        });

        //mostra il campo per inserire il codice ricevuto
        insertCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isCode = true;
                // Keeps what the user typed, since setView below overwrites editMail with
                // mailSaved.
                mailSaved = editMail.getText().toString();
                setView(RECUPERA_PASSWORD);
                // Hidden because the code field is now shown, so this button has no further use.
                insertCode.setVisibility(View.GONE);

            }
        });

        //help
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                // The recipient address is read from a string resource and the body is left empty
                // for the user to fill in.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.spiegazionegallery2)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Help Recovery Password");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // The chooser lets the user pick a mail app; if no app can handle the intent, the
                // failure is only logged and nothing is shown.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Log.i(LOG_TAG, "No client mail");
                }

            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //settiamo i colori con il tema generale
    private void setColorView() {

        getWiccaApplication().getTemaManager().setColoreTesto(editMail, editCode, insertCode, help);
        getWiccaApplication().getTemaManager().setTastoNonSelezionato(sendRecovery);

        // A black theme text colour gets black field underlines. Any other colour gets white
        // underlines and light hint text so the fields stay readable on the background.
        if (getWiccaApplication().getTemaManager().getColoreTestoTema() == Color.BLACK) {
            editMail.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            editCode.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else {
            editMail.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
            editCode.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
            editMail.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            editCode.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Redraws the second field for the given mode. Visibility follows isCode rather than the mode,
     * so callers set the flags before calling.
     */
    private void setView(int motivo) {

        if (isCode)
            editCode.setVisibility(View.VISIBLE);
        else
            editCode.setVisibility(View.GONE);

        editMail.setText(mailSaved);

        switch (motivo) {

            case RECUPERA_PASSWORD:
                editCode.setHint(getResources().getString(R.string.insert_recovery_code));
                // Setting filters replaces any earlier array, so the code limit replaces the
                // password limit and vice versa.
                editCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_CODE)});
                break;

            case CAMBIA_PASSWORD:
                editCode.setHint(getResources().getString(R.string.insert_new_password));
                // Masks the typed characters. This is only set on the way into the password step,
                // which the flow never leaves.
                editCode.setTransformationMethod(new PasswordTransformationMethod());
                editCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_PASSWORD)});
                break;
        }
    }


    //inviamo la mail per la recovery password
    private void sendMail(final String mail) {

        final Map<String, String> params = new HashMap<>();
        params.put("action", "1");
        params.put("mail", mail.trim());

        final JSONObject jsonObject = new JSONObject(params);
        Log.i(LOG_TAG, "json invia mail " + jsonObject.toString());

        showLoadDialog();

        // A new queue is created for each request and stopped in whichever listener runs, so no
        // queue outlives its single request.
        RequestQueue queue = Volley.newRequestQueue(this);
        String URL = getWiccaApplication().getApiManager().getApiRecuperaPassword();

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dismissLoadDialog();
                queue.stop();

                if (response != null)
                    Log.i(LOG_TAG, "json ritornato " + response.toString());

                try {
                    // "success" is read as a string and parsed. If it is missing, JSONException is
                    // raised, and if it is not numeric, NumberFormatException is raised; both land
                    // in the catch below with a generic toast.
                    if (response.getString("success") != null) {
                        if (Integer.parseInt(response.getString("success")) == 1) {
                            // On success the screen moves to the code step: the code field
                            // appears, the insert-code button disappears, and the typed mail is
                            // kept.
                            isCode = true;
                            mailSaved = mail;
                            insertCode.setVisibility(View.GONE);
                            setView(RECUPERA_PASSWORD);
                            Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.check_mail_spam), Toast.LENGTH_SHORT).show();
                        } else {
                            if (response.has("errore")) {
                                String errore = "Generic Error";

                                // Error codes not matched by the switch keep the initial "Generic
                                // Error" text, so the user always gets a toast here.
                                int error = response.getInt("errore");
                                switch (error) {
                                    case ERROR_USER:
                                        errore = getResources().getString(R.string.user_recovery_error);
                                        break;
                                    case ERROR_MAIL:
                                        errore = getResources().getString(R.string.mail_recovery_error);
                                        break;
                                    case ERROR_CODE:
                                        errore = getResources().getString(R.string.code_recovery_error);
                                        break;
                                    case ERROR_CONFIRM_USER:
                                        errore = getResources().getString(R.string.errore_conferma);
                                        break;
                                }

                                Toast.makeText(ChangePasswordActivity.this, errore, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ChangePasswordActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (NumberFormatException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                }

            }
        };

        // Called for network failures and non-2xx responses; it closes the dialog and stops the
        // queue just like the success path.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                dismissLoadDialog();
                queue.stop();

                Log.e(LOG_TAG, e.getLocalizedMessage() + " " + e.toString());

                // Shows the VolleyError's own string form to the user, for example its class name
                // followed by any message.
                String errore = "Error:  " + e;

                Toast.makeText(ChangePasswordActivity.this, errore, Toast.LENGTH_SHORT).show();
            }
        };

        // Volley sends the JSONObject as the POST body and delivers either listener on the main
        // thread, so the handlers can touch views directly.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, responseListener, errorListener);

        queue.add(objectRequest);

    }


    /**
     * Submits the emailed code with "action" "2"; on success it switches the second field to
     * new-password entry.
     */
    private void sendCode(final String mail, final String code) {

        final Map<String, String> params = new HashMap<>();
        params.put("action", "2");
        params.put("mail", mail.trim());
        params.put("code", code.trim());

        final JSONObject jsonObject = new JSONObject(params);
        // Unlike sendMail, the JSON is not logged here because it contains the code.
        Log.i(LOG_TAG, "json invia code");

        showLoadDialog();
        RequestQueue queue = Volley.newRequestQueue(this);
        String URL = getWiccaApplication().getApiManager().getApiRecuperaPassword();

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dismissLoadDialog();
                queue.stop();

                try {
                    if (response.getString("success") != null) {
                        if (Integer.parseInt(response.getString("success")) == 1) {
                            // Both flags are set so the next click routes to sendNewPassword. The
                            // code text is cleared so the same field can take the new password.
                            isCode = true;
                            isPassword = true;
                            mailSaved = mail;
                            setView(CAMBIA_PASSWORD);
                            editCode.setText("");
                        } else {
                            if (response.has("errore")) {
                                String errore;

                                // Here "errore" goes through getString and parseInt, so both a
                                // number and a numeric string are accepted, and non-numeric text
                                // reaches the catch.
                                int error = Integer.parseInt(response.getString("errore"));
                                if (error == GENERIC_ERROR)
                                    errore = "Generic Error";
                                else {
                                    // Codes other than GENERIC_ERROR, ERROR_USER and
                                    // ERROR_WRONG_CODE leave the text empty.
                                    if (error == ERROR_USER)
                                        errore = getResources().getString(R.string.user_recovery_error);
                                    else if (error == ERROR_WRONG_CODE)
                                        errore = getResources().getString(R.string.wrongcode_recovery_error);
                                    else
                                        errore = "";
                                }

                                // An empty message means an unrecognised code, which shows no
                                // toast at all.
                                if (!errore.equals(""))
                                    Toast.makeText(ChangePasswordActivity.this, errore, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(ChangePasswordActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (NumberFormatException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                dismissLoadDialog();
                queue.stop();

                Log.e(LOG_TAG, e.getLocalizedMessage() + " " + e.toString());

                String errore = "Error:  " + e;

                Toast.makeText(ChangePasswordActivity.this, errore, Toast.LENGTH_SHORT).show();
            }
        };

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, responseListener, errorListener);

        queue.add(objectRequest);

    }

    /**
     * Final step with "action" "3": it sends the mail and the processed password, and closes the
     * screen when the server reports success.
     */
    private void sendNewPassword(final String mail, final String password) {

        final Map<String, String> params = new HashMap<>();
        params.put("action", "3");
        params.put("mail", mail.trim());
        // The password is sent as getMD5's output rather than the typed text. Validation against
        // PASSWORD_PATTERN has already run on the raw text in the click handler.
        params.put("password", getMD5(password));
        final JSONObject jsonObject = new JSONObject(params);
        // As with the code, the body is not logged because it carries the password value.
        Log.i(LOG_TAG, "json invia password");

        showLoadDialog();
        RequestQueue queue = Volley.newRequestQueue(this);
        String URL = getWiccaApplication().getApiManager().getApiRecuperaPassword();

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                dismissLoadDialog();
                queue.stop();

                try {
                    if (response.getString("success") != null) {
                        if (Integer.parseInt(response.getString("success")) == 1) {
                            // Success leaves this screen via the back action; no confirmation
                            // message is shown.
                            onBackPressed();
                        } else {
                            if (response.has("errore")) {
                                String errore;

                                int error = Integer.parseInt(response.getString("errore"));
                                if (error == GENERIC_ERROR)
                                    errore = "Generic Error";
                                else {
                                    // A user error is shown as the same generic text here, and any
                                    // other code produces no toast.
                                    if (error == ERROR_USER)
                                        errore = "Generic Error";
                                    else
                                        errore = "";
                                }

                                if (!errore.equals(""))
                                    Toast.makeText(ChangePasswordActivity.this, errore, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(ChangePasswordActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (NumberFormatException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ChangePasswordActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Same failure handling as the other two requests: close the dialog, stop this request's
        // queue, log and show the error.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                dismissLoadDialog();
                queue.stop();

                Log.e(LOG_TAG, e.getLocalizedMessage() + " " + e.toString());

                String errore = "Error:  " + e;

                Toast.makeText(ChangePasswordActivity.this, errore, Toast.LENGTH_SHORT).show();
            }
        };

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject, responseListener, errorListener);

        queue.add(objectRequest);

    }

}
