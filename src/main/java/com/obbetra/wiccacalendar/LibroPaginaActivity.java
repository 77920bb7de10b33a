/*
 * Edits one page of the user's personal book. It reads a PaginaPropria and a LASTIDPAGINA value
 * from the calling intent and fills the title, body, date, category and cover views from that
 * object. Before inserting or updating through DbClass, it writes the views back into the same
 * object, and a page whose id is 0 is treated as new. A floating button opens a function dialog
 * for delete, copy, cover image, calendar event and sharing; delete and share go through a yes/no
 * dialog. Sharing posts the page as JSON with Volley, and the listeners record the shared copy in
 * the local database.
 */
package com.obbetra.wiccacalendar;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.Pianta;
import com.obbetra.wiccacalendar.data.UtenteBase;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.permission.PermissionManager;
import com.obbetra.wiccacalendar.permission.PermissionRequestRunnable;
import com.obbetra.wiccacalendar.utils.ApiManager;
import com.obbetra.wiccacalendar.utils.LinguaUtils;
import com.obbetra.wiccacalendar.widget.DialogCategoria;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * L'Activity permette di aggiungere cancellare e modificare una pagina del proprio libro e di
 * aggiungere le immagini della copertina attraverso una galleria fotografica del dispositivo. E' anche possibile
 * aggiungere un evento del calendario con data anniversaria come l'evento.
 * Aggiungere una pagina al libro condiviso sull'Idea Comunity con una categoria di appartenenza
 */

public class LibroPaginaActivity extends BaseLibroActivity {

    /**
     * Tag for Log calls, taken from the class name.
     */
    private static final String LOG_TAG = LibroPaginaActivity.class.getSimpleName();
    private EditText titoloPagina, corpoPagina;
    private TextView categoria;
    private TextView dataCreazionePagina;
    private FloatingActionButton funzioni;
    private ImageView conferma;
    private ImageView copertina;
    private DbClass db;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Request code for the image chooser; onActivityResult only accepts a cover when the returned
     * code matches it.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Page being edited, deserialized from the PAGINA extra; every view change and every database
     * call reads or writes this single object.
     */
    private PaginaPropria paginaPropria;
    /**
     * The -1 start value is overwritten in onCreate; if the extra is absent, Bundle.getLong yields
     * 0 instead.
     */
    private long lastIdPagina = -1;
    /**
     * Once true, it stays true. Date, category and cover changes set it directly, and setModified
     * never resets it.
     */
    private boolean isModified = false; //controlla se la pagina è stata modificata
    /**
     * Created lazily by makeRequestVolley on the first share.
     */
    private RequestQueue queue;
    /**
     * Cache filled on the first call to getPiantaList, so the plant JSON is parsed at most once
     * per activity instance.
     */
    private List<Pianta> piantaList;
    /**
     * The same manager that runs the permission request must also receive
     * onRequestPermissionsResult, which is why that callback forwards to it.
     */
    private PermissionManager permissionManager = new PermissionManager(this);

    /**
     * Views are looked up first because setColorView and the page-filling steps below both touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libropagina);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.indietro);
        setSupportActionBar(toolbar);


        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);
        // The background resource comes from getSfondo in the base activity.
        findViewById(R.id.sfondo_paginalibro).setBackgroundResource(getSfondo());
        titoloPagina = findViewById(R.id.titolo_libro);
        corpoPagina = findViewById(R.id.scrivi_libro);
        dataCreazionePagina = findViewById(R.id.datacreazionepagina);
        copertina = findViewById(R.id.copertina);
        categoria = findViewById(R.id.categoria_pagina);
        funzioni = findViewById(R.id.funzioni);
        conferma = findViewById(R.id.conferma);
        // The title is capped at LIMIT_TITLE_LIBRO characters for every page, while the body cap
        // MAX_CHARS_LENGTH is installed only for new pages further down.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(LIMIT_TITLE_LIBRO);
        titoloPagina.setFilters(fArray);

        setColorView();
        db = getWiccaApplication().getDb();
        // getExtras is used without a null check, so the caller has to supply the PAGINA extra.
        paginaPropria = (PaginaPropria) getIntent().getExtras().getSerializable("PAGINA");
        // The caller's LASTIDPAGINA value is passed back unchanged in every result intent with
        // code AGGIORNA_LISTA.
        lastIdPagina = getIntent().getExtras().getLong("LASTIDPAGINA");

        // Tapping the toolbar toggles the title editor: showing it focuses the field and opens the
        // keyboard, hiding it drops focus and closes the keyboard.
        collapsingToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titoloPagina.getVisibility() == View.GONE) {
                    titoloPagina.setVisibility(View.VISIBLE);
                    titoloPagina.requestFocus();
                    openSoftKeyboard();
                } else {
                    titoloPagina.setVisibility(View.GONE);
                    titoloPagina.clearFocus();
                    closeSoftKeyboard();
                }
            }
        });

        // A stored page with no creation date shows an empty date label.
        dataCreazionePagina.setText((paginaPropria.getCreazione() != null) ? calendarToDataCompleta(paginaPropria.getCreazione()) : "");

        // isNewPage only tests id == 0; for a stored page the cover bitmap is loaded by id and the
        // title and body are copied into the fields.
        if (!isNewPage()) { //modifica pagina
            Bitmap bmp = db.getBitmap(paginaPropria.getId());
            if (bmp != null) {
                setCopertina(bmp);
            }
            collapsingToolbar.setTitle(paginaPropria.getTitolo());
            collapsingToolbar.setExpandedTitleGravity(Gravity.CENTER);
            titoloPagina.setText(paginaPropria.getTitolo());
            // The body is passed through setFontCarattereLibro, so the field holds its returned
            // text rather than the raw description.
            corpoPagina.setText(setFontCarattereLibro(paginaPropria.getDescrizione()));
            //Categoria
            if (paginaPropria.getCategoria() == null) {
                paginaPropria.setCategoria(new CategoriaPagina(0, this));
            } else {
                categoria.setText(paginaPropria.getCategoria().getNome());
                // For category id 1 with a nonzero plant id, the plant's name is appended to the
                // label, giving for example "Category - Plant".
                if (paginaPropria.getCategoria().getIdCategoria() == 1 && paginaPropria.getIdPianta() != 0) {
                    getNomePianta(paginaPropria.getIdPianta());
                }
            }
        } else { //nuova pagina
            collapsingToolbar.setTitle(getString(R.string.titololibro));
            // Only new pages get the body length filter; stored pages may hold longer text, which
            // is why the share path checks the length again.
            InputFilter[] fArray2 = new InputFilter[1];
            fArray2[0] = new InputFilter.LengthFilter(MAX_CHARS_LENGTH);
            corpoPagina.setFilters(fArray2);
            dataCreazionePagina.setText(calendarToDataCompleta());
            // The creation date is stamped now, so later code such as the function dialog can
            // format it directly.
            paginaPropria.setCreazione(Calendar.getInstance());
            //categoria
            paginaPropria.setCategoria(new CategoriaPagina(0, this));
            categoria.setText(paginaPropria.getCategoria().getNome());
        }


    /*ONCLICK*/
        funzioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on every tap, so its labels always reflect the current
                // page state.
                new DialogFunction().show();
            }
        });

        // The picker opens on the page's creation date, or on today when none is set.
        dataCreazionePagina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar;
                if (paginaPropria.getCreazione() != null) {
                    calendar = paginaPropria.getCreazione();
                } else {
                    calendar = Calendar.getInstance();
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(LibroPaginaActivity.this, R.style.CustomDatePicker, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The chosen day is applied to a Calendar for the current moment, so the
                        // time of day stays at now; month is zero-based on both sides.
                        Calendar dataSelezionato = Calendar.getInstance();
                        dataSelezionato.set(year, month, dayOfMonth);
                        paginaPropria.setCreazione(dataSelezionato);
                        dataCreazionePagina.setText(calendarToDataCompleta(dataSelezionato));
                        // Set directly because setModified only compares title and body and would
                        // otherwise report the page as unchanged.
                        isModified = true;
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });


        // Both fields are checked before returning, so both can show an error at once; an empty
        // title also reveals the hidden title field so its error is visible.
        conferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check dati Vuoti
                boolean campiVuoti = false;
                String error = getResources().getString(R.string.campivuoti);
                if (corpoPagina.getText().toString().isEmpty()) {
                    corpoPagina.setError(error);
                    campiVuoti = true;
                }
                if (titoloPagina.getText().toString().isEmpty()) {
                    titoloPagina.setError(error);
                    if (titoloPagina.getVisibility() == View.GONE) {
                        titoloPagina.setVisibility(View.VISIBLE);
                        titoloPagina.requestFocus();
                        openSoftKeyboard();
                    }
                    campiVuoti = true;
                }
                if (campiVuoti) {
                    Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.campivuoti), Toast.LENGTH_SHORT).show();
                } else { // aggiungi/modifica la pagina
                    // Insert versus update is chosen by whether the stored title is still empty,
                    // not by isNewPage; a new page arrives with an empty title and receives one
                    // here.
                    if (paginaPropria.getTitolo().equals("")) {//inserisci pagina
                        paginaPropria.setTitolo(titoloPagina.getText().toString());
                        paginaPropria.setDescrizione(corpoPagina.getText().toString());
                        Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.salvato), Toast.LENGTH_SHORT).show();
                        // Title and body are copied into paginaPropria before the insert so the
                        // database row receives the typed text.
                        db.insertLibro(paginaPropria);
                        Intent intento = new Intent();
                        intento.putExtra("LASTIDPAGINA", lastIdPagina);
                        // Result code AGGIORNA_LISTA tells the caller the book changed and should reload. It is
                        // set after an insert, a delete, or an update that changed something.
                        setResult(LibroTuoActivity.AGGIORNA_LISTA, intento);
                        finish();
                    } else { //modifica la pagina
                        // setModified compares the stored title and body with the fields, so it
                        // must run before the two setters below overwrite them.
                        setModified();
                        paginaPropria.setTitolo(titoloPagina.getText().toString());
                        paginaPropria.setDescrizione(corpoPagina.getText().toString());
                        Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.modificato), Toast.LENGTH_SHORT).show();
                        // The update is written whether or not anything changed; isModified only
                        // decides between returning a result and going back.
                        db.updateLibro(paginaPropria);
                        if (isModified) { // se la pagina è stata modificata
                            Intent intento = new Intent();
                            intento.putExtra("LASTIDPAGINA", lastIdPagina);
                            setResult(LibroTuoActivity.AGGIORNA_LISTA, intento);
                            finish();
                        } else {
                            // With no change no result is set; if the title field is visible this
                            // call only hides it and the activity stays open.
                            onBackPressed();
                        }
                    }
                }
            }
        });


        // Picking a category resets the label to that category's name; position 1 then opens the
        // plant list, whose choice appends the plant name and stores its id.
        categoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCategoria.showDialogCategoria(LibroPaginaActivity.this, categories,
                        getWiccaApplication(), false, new DialogCategoria.OnCategoriaClickListener() {
                            @Override
                            public void OnCategoriaClickListener(int posizione) {
                                paginaPropria.setCategoria(categories.get(posizione));
                                categoria.setText(categories.get(posizione).getNome());
                                isModified = true;
                                if (posizione == 1) {
                                    new DialogListaPiante(LibroPaginaActivity.this).show();
                                }
                            }
                        });
            }
        });
        //text watcher titolo pagina
        titoloPagina.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing updates the collapsing title live only while the title field is visible.
                if (titoloPagina.getVisibility() == View.GONE) {
                    return;
                }
                collapsingToolbar.setTitle(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the title editor; only a back press with the field already hidden
        // reaches the superclass and leaves.
        if (titoloPagina.getVisibility() == View.VISIBLE) {
            titoloPagina.setVisibility(View.GONE);
            titoloPagina.clearFocus();
            closeSoftKeyboard();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar arrow behaves like the back key, including hiding the title editor first.
        onBackPressed();
        return true;
    }


    /**
     * Imposta i colori della view in base al tema selezionato
     */
    private void setColorView() {
        //colore al testo
        getWiccaApplication().getTemaManager().setColoreTesto(titoloPagina, dataCreazionePagina, categoria, corpoPagina);
        // With a black theme text colour the field underlines are tinted black; otherwise the
        // hints use the white_moon colour instead.
        if (getWiccaApplication().getTemaManager().getColoreTestoTema() == Color.BLACK) {
            titoloPagina.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            corpoPagina.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        } else {
            titoloPagina.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
            corpoPagina.setHintTextColor(ContextCompat.getColor(this, R.color.white_moon));
        }
    }


    /**
     * Controlla se la pagina è nuova (Aggiungere una nuova pagina)
     *
     * @return true/false
     */
    private boolean isNewPage() {
        // An id of 0 means the page has no database row yet.
        return paginaPropria.getId() == 0;
    }

    /**
     * Controlla se titolo o descrizione della pagina esistente sono stati modificati
     */
    private void setModified() {
        // New pages and an already-set flag return at once, so the comparison below can only move
        // the flag from false to true.
        if (isNewPage()) {
            return;
        } else if (isModified) {
            return;
        } else if (paginaPropria.getTitolo().equals(titoloPagina.getText().toString()) &&
                paginaPropria.getDescrizione().equals(corpoPagina.getText().toString())) {
            isModified = false;
        } else {
            isModified = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with the matching request code is handled; a cancelled chooser or
        // an intent without a Uri is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            if (data == null || data.getData() == null) {
                return;
            }
            Uri filePath = data.getData();
            try {
                // The decoded image is scaled and stored by setCopertina; a failed read is only
                // printed and the previous cover stays.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), filePath);
                if (bitmap != null) {
                    setCopertina(bitmap);
                    isModified = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the permission manager run or refuse the gallery action requested from
        // the function dialog.
        permissionManager.handlePermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Ridimensiona e imposta l'immagine come copertina
     *
     * @param bitmap immagine
     */
    private void setCopertina(Bitmap bitmap) {
        // Scales to a fixed width of 512 keeping the aspect ratio: 1024x768 gives k = 0.5 and
        // 512x384, while 256x100 is enlarged with k = 2 to 512x200.
        double altezza = bitmap.getHeight();
        double larghezza = bitmap.getWidth();
        int newWidth = 512;
        double k = newWidth / larghezza;
        int newHeight = (int) (altezza * k);
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        // The scaled image is stored on the page as PNG bytes, and the same scaled bitmap is shown
        // as the cover.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        paginaPropria.setImg(byteArray);
        copertina.setImageBitmap(bmp);
    }

    /**
     * @return data e ora completa
     */
    private String calendarToDataCompleta() {
        // Formats the current date and time.
        return calendarToDataCompleta(Calendar.getInstance());
    }

    /**
     * Restituisce la lista delle piante presenti nel file JSON assets
     *
     * @return lista
     */
    private List<Pianta> getPiantaList() {
        // Lazy loader; getNomePianta, the plant dialog and its adapter all read the list through
        // this method.
        if (piantaList == null) {
            piantaList = Pianta.fromJson(this);
        }
        return piantaList;
    }

    /**
     * visualizza il nome della pianta a fianco della categoria
     *
     * @param idPianta id pianta
     */
    private void getNomePianta(int idPianta) {
        // Linear search by id; the first match appends " - " and its name, and an unknown id
        // leaves the label unchanged.
        for (int i = 0; i < getPiantaList().size(); i++) {
            if (getPiantaList().get(i).getId() == idPianta) {
                categoria.append(" - " + getPiantaList().get(i).getNomeErba());
                break;
            }
        }
    }

    /*DIALOG*/
    private class DialogListaPiante extends Dialog {
        /**
         * Shows the plant list in a dialog; picking an entry stores its id on the page and closes
         * the dialog.
         */
        private DialogListaPiante(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_listapiante);
            ListView listView = findViewById(R.id.listview_piante);
            PianteAdapter adapter = new PianteAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 stores its id but adds no name to the label; any other position
                    // appends " - " and the plant name.
                    if (position != 0) {
                        categoria.append(" - " + getPiantaList().get(position).getNomeErba());
                    }
                    paginaPropria.setIdPianta(getPiantaList().get(position).getId());
                    dismiss();
                }
            });
        }

        /**
         * Adapter over the cached plant list; the item id is simply the row position.
         */
        private class PianteAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                return getPiantaList().size();
            }

            @Override
            public Object getItem(int position) {
                return getPiantaList().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                // A new row is inflated and its TextView cached in a ViewHolder tag, and recycled
                // rows fetch the holder from the tag instead of looking the view up again.
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = LayoutInflater.from(LibroPaginaActivity.this);
                    convertView = inflater.inflate(R.layout.single_item_pianta, parent, false);
                    holder.nomePianta = convertView.findViewById(R.id.nome_pianta);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.nomePianta.setText(getPiantaList().get(position).getNomeErba());
                return convertView;
            }

            private class ViewHolder {
                TextView nomePianta;
            }
        }
    }


    /**
     * DIALOG FUNZIONI
     */
    private class DialogFunction extends Dialog {
        /**
         * Function menu for the page, built on the activity's context.
         */
        public DialogFunction() {
            super(LibroPaginaActivity.this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, as Android requires for
            // window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_page_function);

            setPosition();

            ImageView eliminaIcon = findViewById(R.id.elimina_icon);
            View eliminaLinear = findViewById(R.id.elimina_linear_dialog);
            final TextView eliminaText = findViewById(R.id.elimina);
            TextView copyText = findViewById(R.id.copy_text);
            TextView shareText = findViewById(R.id.share_text);
            TextView imageText = findViewById(R.id.image_text);
            TextView calendarText = findViewById(R.id.calendar_text);
            TextView info = findViewById(R.id.info);
            TextView creation = findViewById(R.id.creation);
            TextView lastModify = findViewById(R.id.last_modify);
            LinearLayout shareLinear = findViewById(R.id.share_linear_dialog);

            setFont(eliminaText, copyText, shareText, imageText, calendarText);
            setFontBold(info);
            eliminaIcon.setColorFilter(Color.WHITE);
            creation.setText(getString(R.string.creazione) + " " + calendarToDataCompleta(paginaPropria.getCreazione()));
            if (paginaPropria.getModifica() != null) {
                lastModify.setText(getString(R.string.ultimamodifica) + " " + calendarToDataCompleta(paginaPropria.getModifica()));
            } else {
                lastModify.setVisibility(View.GONE);
            }
            // Share is hidden for a page with no row yet and for one the database already marks as
            // shared.
            shareLinear.setVisibility((isNewPage() || db.isSharedLibro(paginaPropria.getId())) ? View.GONE : View.VISIBLE);

            //onclick
            eliminaLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a new page delete just goes back, with no confirmation and no database
                    // call.
                    if (isNewPage()) {
                        LibroPaginaActivity.this.onBackPressed();
                    } else {
                        dismiss();
                        new DialogConferma(DialogConferma.ELIMINA).show();
                    }

                }
            });
            View imageLinear = findViewById(R.id.image_linear_dialog);
            imageLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the gallery is wrapped in a READ_EXTERNAL_STORAGE check;
                    // addPhotoClick runs from run(), and the denial path defers to the base
                    // behaviour.
                    permissionManager.execPermissionAction(new PermissionRequestRunnable() {
                        @Override
                        public void run() {
                            addPhotoClick();
                        }

                        @Override
                        public void permissionDenied() {
                            super.permissionDenied();
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            });
            View caendarLinear = findViewById(R.id.calendar_linear_dialog);
            caendarLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens an event editor with an all-day yearly event titled after the title
                    // field; no start date extra is passed.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("allDay", true);
                    intent.putExtra("rrule", "FREQ=YEARLY");
                    intent.putExtra("title", titoloPagina.getText().toString());
                    startActivity(intent);
                }
            });

            findViewById(R.id.copy_linear_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty body shows a toast and copies nothing; otherwise title and body are
                    // copied joined by one space, labelled with the class name.
                    ClipboardManager clipboard = (ClipboardManager) LibroPaginaActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (TextUtils.isEmpty(corpoPagina.getText().toString())) {
                        Toast.makeText(LibroPaginaActivity.this, LibroPaginaActivity.this.getString(R.string.no_copia), Toast.LENGTH_SHORT).show();
                    } else {
                        ClipData clip = ClipData.newPlainText(LibroPaginaActivity.class.getSimpleName(), titoloPagina.getText().toString() + " " + corpoPagina.getText().toString());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(LibroPaginaActivity.this, LibroPaginaActivity.this.getString(R.string.copiato), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            findViewById(R.id.share_linear_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A user who is not signed in is sent to LogInActivity with LIBRO as source; a
                    // signed-in user gets the share confirmation unless the page object is already
                    // marked shared.
                    if (getWiccaApplication().isUtenteConnected()) {
                        if (paginaPropria.isShared()) {
                            Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.alreadyshared), Toast.LENGTH_SHORT).show();
                        } else {
                            dismiss();
                            new DialogConferma(DialogConferma.SHARE).show();
                        }
                    } else {
                        startActivity(new Intent(LibroPaginaActivity.this, LogInActivity.class).putExtra(LogInActivity.BUNDLE_FONTE, LogInActivity.LIBRO));
                    }
                }
            });
        }

        /**
         * startActivityForResult is the activity's method, so the chooser's result returns to the
         * activity's onActivityResult with PICK_IMAGE_REQUEST.
         */
        private void addPhotoClick() {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
        }

        /**
         * Places the dialog at bottom-end with offsets 20 and 140 from those edges, applies the
         * DialogAnimation style and turns off background dimming.
         */
        private void setPosition() {
            Window window = this.getWindow();
            window.getAttributes().windowAnimations = R.style.DialogAnimation;
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM | Gravity.END;
            wlp.x = 20;
            wlp.y = 140;
            window.setAttributes(wlp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * DIALOG CONFERMA AZIONE
     */

    private class DialogConferma extends Dialog {
        /**
         * tipo selects what the yes button does: ELIMINA deletes the page, SHARE uploads it.
         */
        private final static int ELIMINA = 0;
        private final static int SHARE = 1;
        private int tipo;

        public DialogConferma(int tipo) {
            super(LibroPaginaActivity.this);
            this.tipo = tipo;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_conferma);

            TextView titolo = findViewById(R.id.titolo_dialog);
            TextView sottotitolo = findViewById(R.id.sottotitolo_dialog);
            TextView si = findViewById(R.id.si_dialog);
            TextView no = findViewById(R.id.no_dialog);
            setFontBold(si, no);
            // The title text depends on tipo; the subtitle is set only for SHARE, and for ELIMINA
            // the layout's own text stays.
            titolo.setText(getString((tipo == ELIMINA) ? R.string.titolo_dialog_eliminapag : R.string.titolo_dialog_sharapag));
            if (tipo == SHARE) {
                sottotitolo.setText(getString(R.string.sottotitolo_dialog_eliminapag));
            }

            // onClick
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The body is cleared first; the row is deleted only when the stored title is
                    // non-empty, yet AGGIORNA_LISTA is returned in every case.
                    if (tipo == ELIMINA) {
                        corpoPagina.getText().clear();
                        if (!paginaPropria.getTitolo().equals("")) {  // se esiste la pagina richiama il metodo delete
                            db.deleteLibro(paginaPropria.getId());
                            Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.cancellato), Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                        Intent intento = new Intent();
                        intento.putExtra("LASTIDPAGINA", lastIdPagina);
                        Log.i(LOG_TAG, "lastIdPagina " + lastIdPagina);
                        setResult(LibroTuoActivity.AGGIORNA_LISTA, intento);
                        finish();
                    } else if (tipo == SHARE) {
                        // The page is shared only if checkDatiPagina passes and the body fits
                        // MAX_CHARS_LENGTH; the loading dialog opened here is closed by one of the
                        // Volley listeners.
                        if (checkDatiPagina()) {
                            if (corpoPagina.getText().length() > MAX_CHARS_LENGTH) {
                                Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.max_length), Toast.LENGTH_SHORT).show();
                            } else {
                                //add documento libro
                                showLoadDialog();
                                makeRequestVolley();
                            }
                        }
                        // The confirmation closes whether the request was sent or validation
                        // failed.
                        dismiss();
                    }

                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Condividere il Libro nella sezione Comunity di IdeaWicca
         *
         * preparare oggetto JSON
         * richiesta al server inserimento
         */

        private void makeRequestVolley() {
            // Every value is sent as a string; action is fixed to "1", and data is the current
            // time in milliseconds, not the page's creation date.
            Map<String, String> jsonParams = new HashMap<>();
            jsonParams.put("action", "1");
            jsonParams.put("user", String.valueOf(getWiccaApplication().getUtente().getIdUser()));
            // Text is trimmed and HTML-escaped before newlines become <br>, so for example
            // "a<b\nc" is sent as "a&lt;b<br>c".
            String titolo = TextUtils.htmlEncode(titoloPagina.getText().toString().trim()).replace("\n", "<br>");
            String corpo = TextUtils.htmlEncode(corpoPagina.getText().toString().trim()).replace("\n", "<br>");
            jsonParams.put("titolo", titolo);
            jsonParams.put("data", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            jsonParams.put("corpo", corpo);
            jsonParams.put("lingua", String.valueOf(LinguaUtils.getLinguaCorrente()));
            jsonParams.put("categoria", String.valueOf(paginaPropria.getCategoria().getIdCategoria()));
            jsonParams.put("idpianta", String.valueOf(paginaPropria.getIdPianta()));

            JSONObject jsonObject = new JSONObject(jsonParams);
            Log.i(LOG_TAG, jsonObject.toString());
            // One Volley queue is created on the first share and reused by later ones.
            if (queue == null)
                queue = Volley.newRequestQueue(LibroPaginaActivity.this);

            // Responses go to the activity-level successListener and errorListener.
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, ApiManager.getApiLibro(),
                    jsonObject, successListener, errorListener);
            queue.add(stringRequest);
        }

        /**
         * @return true se i dati della pagina sono validi, altrimenti false
         */
        private boolean checkDatiPagina() {
            // Both empty fields get an error, but focus goes to the first one, title before body;
            // the category check runs only once both are filled, and category id 0 counts as none
            // chosen.
            String titolo = titoloPagina.getText().toString();
            String corpo = corpoPagina.getText().toString();
            View erroreview = null;
            closeSoftKeyboard();
            if (TextUtils.isEmpty(titolo)) {
                titoloPagina.setError(getResources().getString(R.string.campo_vuoto));
                erroreview = titoloPagina;
            }
            if (TextUtils.isEmpty(corpo)) {
                corpoPagina.setError(getResources().getString(R.string.campo_vuoto));
                if (erroreview == null) {
                    erroreview = corpoPagina;
                }
            }
            if (erroreview != null) {
                erroreview.requestFocus();
                openSoftKeyboard();
                return false;
            } else if (paginaPropria.getCategoria().getIdCategoria() == 0) {
                Toast.makeText(LibroPaginaActivity.this, getString(R.string.no_selected_category), Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }

    /**
     * listener risposta del server
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        // The loading dialog is closed first; a missing success key makes getString throw a
        // JSONException, which is caught and only printed.
        @Override
        public void onResponse(JSONObject response) {
            if (response != null) {
                Log.i(LOG_TAG, "json risposta " + response.toString());
            }
            dismissLoadDialog();
            try {
                if (response.getString("success") != null) {
                    // On success 1 the local row is flagged shared, and a community copy is stored
                    // with the server's lastid (0 when absent, via optLong) and the signed-in
                    // user's id and name.
                    if (response.getInt("success") == 1) {
                        Toast.makeText(LibroPaginaActivity.this, getString(R.string.pagina_add), Toast.LENGTH_SHORT).show();
                        db.updateSharedLibro(paginaPropria.getId());
                        paginaPropria.setShared(true);
                        long lastid = response.optLong("lastid");
                        //inserisci id nel database
                        PaginaComune paginaComune  = new PaginaComune();
                        paginaComune.setId(lastid);
                        paginaComune.setTitolo(paginaPropria.getTitolo());
                        paginaComune.setDescrizione(paginaPropria.getDescrizione());
                        paginaComune.setCategoria(paginaPropria.getCategoria());
                        paginaComune.setCreazione(paginaPropria.getCreazione());
                        UtenteBase utenteBase = new UtenteBase();
                        utenteBase.setIdUser(getWiccaApplication().getUtente().getIdUser());
                        utenteBase.setNome(getWiccaApplication().getUtente().getNome());
                        paginaComune.setUtenteBase(utenteBase);
                        db.insertLibroComunity(paginaComune);
                        // If the title field is visible this only hides it; otherwise the activity
                        // closes.
                        onBackPressed();
                    } else if (response.has("errore")) {
                        String errore = response.getString("errore");
                        if (Integer.parseInt(errore) == -1) {
                            Toast.makeText(LibroPaginaActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(errore) == 1) {
                            Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.pagina_notadd), Toast.LENGTH_SHORT).show();
                        } else if (Integer.parseInt(errore) == 2) {
                            Toast.makeText(LibroPaginaActivity.this, getResources().getString(R.string.no_utente), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(LibroPaginaActivity.this, "Generic Error", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (NumberFormatException | JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On a network or HTTP failure the loading dialog is closed, the error is logged and a plain
     * toast is shown.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoadDialog();
            Log.e(LOG_TAG, error.getLocalizedMessage() + " " + error.toString());
            Toast.makeText(LibroPaginaActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }
    };
}
