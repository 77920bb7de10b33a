/*
 * Sign-up screen: it collects a username, mail and password, checks them, and sends them to the
 * registration API. Pressing the button, or Done on the password field, runs registrati. When all
 * three fields pass, it shows DialogTerminiCondizioni, and only that dialog's OK button calls
 * makeRequestVolley. The server reply decides what follows: a success dialog that returns to the
 * previous screen, a "mail already used" notice, or a toast. Length limits, patterns,
 * GENERIC_ERROR, REGISTRA_ACTION, getMD5 and the load dialog all come from BaseSignInActivity.
 */
package com.obbetra.wiccacalendar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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
import com.obbetra.wiccacalendar.utils.ApiManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrazioneActivity extends BaseSignInActivity {
	
    private final static String LOG_TAG = RegistrazioneActivity.class.getSimpleName();
    /**
     * Codes 1 and 2 are reused: REGISTRAZIONE_* are compared with the reply's "success" value and
     * ERROR_* with its "errore" value.
     */
    private static final int REGISTRAZIONE_OK = 1;
    private static final int ERROR_NO_MAIL_SEND = 1;
    private static final int ERROR_USERNAME_EXIST = 2;
    private static final int REGISTRAZIONE_NO_MAIL_USATA = 2;

    private EditText editNome, editMail,  editPassword;
    private TextView registrati, help;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrazione);

        RelativeLayout sfondo = findViewById(R.id.sfondo_registrazione);
        sfondo.setBackgroundResource(getSfondo());

        TextView title = findViewById(R.id.title);
        setFont(title);
        title.startAnimation(getFedInAnimation());

        editNome = findViewById(R.id.edit_nome);
        editMail = findViewById(R.id.edit_mail);
        editPassword = findViewById(R.id.edit_password);
        registrati = findViewById(R.id.registrati);
        help = findViewById(R.id.help);

        setColorView();

        editNome.setSingleLine();
        editMail.setSingleLine();
        editPassword.setSingleLine();

        // Masks the password characters as they are typed.
        editPassword.setTransformationMethod(new PasswordTransformationMethod());

        // Length filters stop input at the limits while typing; the pattern checks in registrati
        // cover the rest.
        editNome.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_USER)});
        editMail.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_MAIL)});
        editPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LIMIT_PASSWORD)});

        editNome.requestFocus();
        openSoftKeyboard();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        registrati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registrati();
            }
        });

        // Done on the keyboard for the last field submits the form, the same as tapping
        // registrati; other editor actions are left to the default handling.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    registrati();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens a mail chooser addressed to the help address held in the string resource;
                // with no mail app installed the exception is only logged.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.spiegazionegallery2)});
                i.putExtra(Intent.EXTRA_SUBJECT, "Help SignUp");
                i.putExtra(Intent.EXTRA_TEXT   , "");

                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Log.i(LOG_TAG, "No client mail");
                }

            }
        });
    }


    /**
     * Matches the fields to the theme: with black theme text the field underlines are tinted
     * black, otherwise hints turn white_moon and the underlines white.
     */
    private void setColorView() {
        getWiccaApplication().getTemaManager().setColoreTesto(editNome, editMail, editPassword, help);
        getWiccaApplication().getTemaManager().setTastoNonSelezionato(registrati);

        if(getWiccaApplication().getTemaManager().getColoreTestoTema() == Color.BLACK) {
            editNome.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            editMail.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            editPassword.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else {
            editNome.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
            editMail.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
            editPassword.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));

            editNome.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            editMail.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            editPassword.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Checks all three fields so that each invalid one shows its error, but moves focus to the
     * first failing field, in the order name, mail, password.
     */
    private void registrati() {

        if(isNetworkAvailable()) {
            String user = editNome.getText().toString();
            String mail = editMail.getText().toString();
            String password = editPassword.getText().toString();

            View focusView = null;

            // An empty field gets the empty-field message; a field with text that fails its
            // pattern gets the field's own format error.
            if (TextUtils.isEmpty(user)) {
                editNome.setError(getResources().getString(R.string.campo_vuoto));
                focusView = editNome;
            } else if (!validateText(user, NOME_PATTERN)) {
                editNome.setError(getResources().getString(R.string.user_errore));
                focusView = editNome;
            }

            if (TextUtils.isEmpty(mail)) {
                editMail.setError(getResources().getString(R.string.campo_vuoto));
                // The focusView == null tests keep the earliest failing field; a bad name and a
                // bad mail together focus the name.
                if (focusView == null) {
                    focusView = editMail;
                }
            } else if (!validateText(mail, EMAIL_PATTERN)) {
                editMail.setError(getResources().getString(R.string.mail_errore));
                if (focusView == null) {
                    focusView = editMail;
                }
            }

            if (TextUtils.isEmpty(password)) {
                editPassword.setError(getResources().getString(R.string.campo_vuoto));
                if (focusView == null) {
                    focusView = editPassword;
                }
            } else if (!validateText(password, PASSWORD_PATTERN)) {
                editPassword.setError(getResources().getString(R.string.pass_errore));
                if (focusView == null) {
                    focusView = editPassword;
                }
            }

            if (focusView != null) {

                // There was an error; focus the first form field with an error.
                focusView.requestFocus();
                openSoftKeyboard();
                return;
            }

            // Ask the user to accept the terms before sending the registration.

            closeSoftKeyboard();

            // The terms dialog keeps the raw inputs until the user accepts; nothing is sent before
            // then.
            DialogTerminiCondizioni termini = new DialogTerminiCondizioni(user, mail, password);
            termini.show();

        } else {
            // Without a network only a toast is shown, and no field is validated.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_connessione), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Builds the registration JSON, shows the load dialog, and posts it through a queue made for
     * this one request; both listeners close the dialog and stop the queue.
     */
    private void makeRequestVolley(String user, String mail, String password) {

        // Stays null if the package lookup fails, and is then what goes into "vers".
        String versione = null;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versione = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        map.put("action", REGISTRA_ACTION);
        // Username and mail are trimmed before sending; the password goes through getMD5
        // untrimmed.
        map.put("user", user.trim());
        map.put("mail", mail.trim());
        map.put("password", getMD5(password));
        // Registration time as epoch milliseconds from the device clock.
        map.put("data", Long.toString(Calendar.getInstance().getTimeInMillis()));
        // The default locale as text, for example "it_IT".
        map.put("lingua", Locale.getDefault().toString());
        map.put("vers", versione);
        map.put("app", "0");

        final JSONObject par = new JSONObject(map);

        Log.i(LOG_TAG, "json login da inviare");

        showLoadDialog();

        RequestQueue queue = Volley.newRequestQueue(this);

        String urlApi = ApiManager.getApiRegistrazione();

        Response.Listener<JSONObject> jsonObjListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                dismissLoadDialog();
                queue.stop();

                Log.i(LOG_TAG, "jsonObjectRequest eseguita");
                Log.i(LOG_TAG, jsonObject.toString());

                try {
                    // getString throws JSONException when "success" is missing, which the catch
                    // below turns into a generic toast.
                    if (jsonObject.getString("success") != null) {

                        String success = jsonObject.getString("success");

                        // A "success" value of 1 shows the confirmation dialog; 2 reveals the
                        // mail-already-used notice; anything else falls through to the error
                        // checks.
                        if (Integer.parseInt(success) == REGISTRAZIONE_OK) {

                            DialogRegistrazioneAvvenuta dialogRegistrazioneAvvenuta = new DialogRegistrazioneAvvenuta();
                            dialogRegistrazioneAvvenuta.show();

                        } else if (Integer.parseInt(success) == REGISTRAZIONE_NO_MAIL_USATA) {
                            findViewById(R.id.mail_usata).setVisibility(View.VISIBLE);
                        } else if (jsonObject.has("errore")){

                            // With an "errore" key, codes GENERIC_ERROR, 1 and 2 each get a toast;
                            // any other code shows nothing.
                            String error = jsonObject.getString("errore");

                            if (Integer.parseInt(error) == GENERIC_ERROR)
                                Toast.makeText(RegistrazioneActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                            else if (Integer.parseInt(error) == ERROR_NO_MAIL_SEND)
                                Toast.makeText(RegistrazioneActivity.this, getString(R.string.registrazione_errore_mail), Toast.LENGTH_SHORT).show();
                            else if (Integer.parseInt(error) == ERROR_USERNAME_EXIST)
                                Toast.makeText(RegistrazioneActivity.this, getString(R.string.error_username_exist), Toast.LENGTH_SHORT).show();

                        } else
                            Toast.makeText(RegistrazioneActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException | JSONException e) {
                    // A non-numeric "success" or "errore" value ends up here as a
                    // NumberFormatException.
                    e.printStackTrace();
                    Toast.makeText(RegistrazioneActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                dismissLoadDialog();
                queue.stop();

                // Network failures, timeouts and HTTP error statuses from Volley all reach this
                // listener.
                Log.e(LOG_TAG, volleyError.getLocalizedMessage() + " " + volleyError.toString());
                Toast.makeText(RegistrazioneActivity.this, "Error:  " + volleyError, Toast.LENGTH_SHORT).show();

            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, urlApi, par, jsonObjListener, errListener);

        queue.add(jsonObjectRequest);
    }


    /**
     * Not cancelable, so the only way out is the OK button, which sends the request and then
     * closes the dialog.
     */
    private class DialogTerminiCondizioni extends Dialog {

        String username, mail, password;

        private DialogTerminiCondizioni(String username, String mail, String password) {
            super(RegistrazioneActivity.this);
            this.username = username;
            this.mail = mail;
            this.password = password;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The window feature has to be requested before setContentView, or the platform
            // throws.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_terminicondizioni);

            // The window size is set after the content, making the dialog full width and as tall
            // as its content.
            getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getAttributes().windowAnimations = R.style.DialogPopUp;

            setCancelable(false);

            TextView ok = findViewById(R.id.ok_termini);
            setFont(ok);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeRequestVolley(username, mail, password);
                    dismiss();
                }
            });
        }
    }


    /**
     * Reuses the shared confirmation layout, hiding its title and No button so only the message
     * and one button remain.
     */
    private class DialogRegistrazioneAvvenuta extends Dialog {


        private DialogRegistrazioneAvvenuta() {
            super(RegistrazioneActivity.this);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_conferma);

            setCancelable(false);

            TextView titoloDialog = findViewById(R.id.titolo_dialog);
            TextView sottotitoloDialog = findViewById(R.id.sottotitolo_dialog);
            TextView dialogSi = findViewById(R.id.si_dialog);
            TextView dialogNo = findViewById(R.id.no_dialog);

            titoloDialog.setVisibility(View.GONE);
            dialogNo.setVisibility(View.GONE);
            sottotitoloDialog.setVisibility(View.VISIBLE);

            setFontBold(dialogSi);

            sottotitoloDialog.setText(R.string.registrazione_avvenuta);

            dialogSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog, then leaves the sign-up screen through the activity's
                    // back handling.
                    dismiss();
                    RegistrazioneActivity.this.onBackPressed();
                }
            });

        }
    }
}
