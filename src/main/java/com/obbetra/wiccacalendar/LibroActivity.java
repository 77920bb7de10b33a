/*
 * Runs the book menu screen, which links to the user's own book, the community book, the saved
 * community pages and a separate herbal app, and syncs the user's pages with a server in both
 * directions. The own-book and community-book buttons store their target in intentLibro and call
 * openAdmob. That method either shows an interstitial, whose listener starts the stored intent
 * later, or starts the intent at once. In onStart the screen reads the last recipe title and the
 * recipe count from the herbal app's content provider. The sync dialog chains Volley requests, and
 * each response decides whether another request follows.
 */
package com.obbetra.wiccacalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.utils.ApiManager;
import com.obbetra.wiccacalendar.utils.LinguaUtils;
import com.google.android.gms.ads.AdListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LibroActivity extends BaseLibroActivity {

    private static final String LOG_TAG = LibroActivity.class.getSimpleName();

    /**
     * Authority of the herbal app's content provider. The "numero" path is read as a single
     * integer count, and the "ricetta" path is read for the "titolo" column of its first row.
     */
    private static final String AUTHORITYERBARIO = "com.obbetra.wiccaerbario.db";
    private static final Uri CONTENT_URI_NUM =
            Uri.parse("content://" + AUTHORITYERBARIO + "/numero");
    private static final Uri CONTENT_URI_RICETTA =
            Uri.parse("content://" + AUTHORITYERBARIO + "/ricetta");


    /**
     * Both values are filled in onStart and never reset, so a later start that finds no rows keeps
     * the earlier values.
     */
    private String ricetta = "";
    private int numRicette = 0;

    private TextView ultimopreparato, preparatiNum;
    /**
     * Holds the screen waiting to be opened. The click handlers set it before calling openAdmob,
     * and the ad listener starts it only while it is non-null.
     */
    private Intent intentLibro;

    //Variabili per la sincronizzazione del bos
    private RequestQueue queue;
    /**
     * Batch size for uploads, also used to work out the number of batches. For example, 23 pages
     * give 3 batches.
     */
    private static final int PAGINATION_LIMIT = 10;
    /**
     * Download cursor. Each download click resets these fields, and each server response
     * overwrites them, so the next request always echoes the server's last values.
     */
    long lastIdBackup = -1;
    int currentPaginationBackup = 0;
    int totalPageBackup = 0;
    boolean isfinishBackup = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_libro);
        TextView title = findViewById(R.id.title);
        TextView librotuo = findViewById(R.id.librotuo);
        TextView librocomunity = findViewById(R.id.communitylibro);
        TextView librosaved = findViewById(R.id.community_saved);
        TextView bosSync = findViewById(R.id.sync_bos);
        TextView erbariotitolo = findViewById(R.id.erbariotitolo);

        ultimopreparato = findViewById(R.id.ultimopreparato);
        preparatiNum = findViewById(R.id.preparatinum);

        ImageView iconetuo = findViewById(R.id.librotuo_icon);
        ImageView iconecommunity = findViewById(R.id.communitylibro_icon);
        ImageView iconesaved = findViewById(R.id.librosaved_icon);
        ImageView iconesync = findViewById(R.id.sync_icon);

        View syncBosView = findViewById(R.id.sync_bos_layout);


        // Applies the current theme's colours to the labels and icons before any listeners are
        // attached.
        getWiccaApplication().getTemaManager().setColoreTesto(librotuo,librocomunity,librosaved,bosSync,
                erbariotitolo,ultimopreparato,preparatiNum);
        getWiccaApplication().getTemaManager().setColoreIcone(iconetuo,iconecommunity,iconesaved,iconesync);


        setFont(title, librotuo, librocomunity, erbariotitolo);


        title.startAnimation(getFedInAnimation());


        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.sfondo_libro).setBackgroundResource(getSfondo());


        // Both book buttons go through openAdmob, so either of them may show the interstitial
        // before its screen opens.
        findViewById(R.id.tuolibro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentLibro = new Intent(LibroActivity.this, LibroTuoActivity.class);
                openAdmob();

            }
        });
        findViewById(R.id.comunitalibro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intentLibro = new Intent(LibroActivity.this, LibroCommunityActivity.class);
                openAdmob();
            }
        });

        //apre l'activity dei libri salvati dalla community
        librosaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved pages open directly, without openAdmob, so this path never shows an ad.
                startActivity(new Intent(LibroActivity.this, LibroCommunitySavedActivity.class));
            }
        });

        // The entry is hidden when the herbal app is absent. Its listener is still set, and
        // avviaErbario checks the installation again before launching.
        if(!getWiccaApplication().isErbarioInstallato())
            findViewById(R.id.erbario).setVisibility(View.GONE);

        findViewById(R.id.erbario).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avviaErbario();
            }
        });


        // Starting the pending intent both when the ad closes and when it fails to load lets
        // navigation go ahead either way, as long as intentLibro is still set.
        getWiccaApplication().getInterstitialAds().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (intentLibro != null) {
                    startActivity(intentLibro);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (intentLibro != null) {
                    startActivity(intentLibro);
                }
                super.onAdFailedToLoad(errorCode);
            }
        });

        //eventi utente connesso
        syncBosView.setVisibility(!getWiccaApplication().isUtenteConnected() ? View.GONE : View.VISIBLE);
        // Visibility is decided once in onCreate. The click checks the connection again, so a user
        // who disconnected later gets no dialog.
        syncBosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!getWiccaApplication().isUtenteConnected())
                    return;

               new SyncBosDialog(LibroActivity.this).show();

            }
        });


    }

    @Override
    protected void onDestroy() {
        // The ad object outlives this screen, so its listener must not keep it.
        getWiccaApplication().getInterstitialAds().setAdListener(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both conditions must hold: the package must be installed and its version code must be at
        // least 5. Otherwise the recipe labels keep their layout text.
        if (getWiccaApplication().isErbarioInstallato() && isProviderErbario()) {
            CursorLoader cursorLoader = null;
            try {
                cursorLoader = new CursorLoader(this,
                        CONTENT_URI_RICETTA,
                        null,
                        null,
                        null,
                        null);
            } catch (IllegalArgumentException e) {
                // A failure mentioning "Empty bindArgs" ends onStart. Any other
                // IllegalArgumentException leaves cursorLoader null, and the block below is
                // skipped.
                if (e.getMessage().contains("Empty bindArgs")) {
                    return;
                }
            }

            if (cursorLoader != null) {

                try {
                    // loadInBackground is called directly here, so the provider query runs on the
                    // thread that calls onStart.
                    Cursor cursor = cursorLoader.loadInBackground();
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Only the first row is used, read from the "titolo" column.
                            ricetta = cursor.getString(cursor.getColumnIndex("titolo"));

                        }
                        cursor.close();
                    }
                    CursorLoader cursorLoader1 = new CursorLoader(this,
                            CONTENT_URI_NUM,
                            null,
                            null,
                            null,
                            null);
                    Cursor cursor1 = cursorLoader1.loadInBackground();
                    if (cursor1 != null) {
                        if (cursor1.getCount() > 0) {
                            cursor1.moveToFirst();
                            // The count is column 0 of the first row of the "numero" result.
                            numRicette = cursor1.getInt(0);

                        }
                        cursor1.close();

                    }

                    // The labels change only when a title was found. A count without a title is
                    // never shown.
                    if (!TextUtils.isEmpty(ricetta)) {
                        preparatiNum.setText(getResources().getString(R.string.numricette) + " " + numRicette);
                        ultimopreparato.setText(getResources().getString(R.string.lastricetta) + " " + ricetta);
                    }
                } catch (Exception e) {
                    // Any failure during either query is printed, and the labels keep whatever
                    // text they had.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns true only when the package exists and its version code is 5 or more. If the package
     * is missing, info stays null, the code counts as 0 and the method returns false.
     */
    private boolean isProviderErbario() {
        PackageInfo info = null;
        try {
            PackageManager pm = getPackageManager();
            info = pm.getPackageInfo("com.obbetra.wiccaerbario", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int codeversion = info != null ? info.versionCode : 0;
        // il provider dell'erbario esiste dalla versione 5
        return codeversion >= 5;

    }

    private void avviaErbario() {
        if (getWiccaApplication().isErbarioInstallato()) {
            // The launch intent is null when the package has no launchable activity, and in that
            // case nothing happens.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.obbetra.wiccaerbario");

            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * An ad is shown only when the application's ad counter is 0 and an interstitial is loaded.
     * The counter is updated before the ad shows. In every other case the stored screen opens at
     * once.
     */
    public void openAdmob() {
        if (getWiccaApplication().getCountAds() == 0) {
            if (getWiccaApplication().getInterstitialAds().isLoaded()) {
                getWiccaApplication().updateCountAds();
                getWiccaApplication().getInterstitialAds().show();

            } else {
                startActivity(intentLibro);
                // Opened already: a later ad event must not open it again.
                intentLibro = null;
            }

        } else {
            startActivity(intentLibro);
            intentLibro = null;
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced by an empty Intent, so the superclass always receives a
        // non-null one.
        super.startActivityForResult(intent != null ? intent : new Intent(), requestCode);
    }



    /**
     * Dialog with upload and download actions. It shares the activity's request queue and download
     * cursor fields, and it dismisses itself before a transfer starts.
     */
    private class SyncBosDialog extends Dialog{

        public SyncBosDialog(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature has to run before setContentView, or the window feature cannot
            // be applied.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_sync_bos);

            if (getWindow() != null) {
                // Makes the dialog span the screen width while its height fits the content.
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }

           View upload = findViewById(R.id.upload);
            View download = findViewById(R.id.download);

            upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The queue is created on first use and then shared by uploads and downloads.
                    if (queue == null)
                        queue = Volley.newRequestQueue(LibroActivity.this);

                    final DbClass db = getWiccaApplication().getDb();
                    final int pageTotal = db.countMyPages();
                    // With no pages nothing is sent. A toast appears, and the dialog stays open.
                    if(pageTotal == 0) {
                        Toast.makeText(LibroActivity.this, getString(R.string.upload_nothing), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Ceiling division. 23 pages give 2 + 1 = 3 batches, and 20 pages give 2 + 0 =
                    // 2.
                    final int pageTotalWithPagination = pageTotal / PAGINATION_LIMIT + (pageTotal % PAGINATION_LIMIT == 0 ? 0 : 1);
                    final int currentPagination = 1;
                    dismiss();
                    // Shows the progress dialog sized to the batch count. The batch handlers later
                    // call updateCountLoadDialog and dismissLoadDialog on it.
                    showLoadDialog(pageTotalWithPagination );

                   // The first batch is read with -1 and false. Each later batch is read in the
                   // response handler with the previous batch's last id and true.
                   final List<PaginaPropria> pages = db.getListLibroWithPagination(-1, false, PAGINATION_LIMIT);
                   final  int currentTotal = 0 + pages.size();
                   // The id of the batch's last page becomes the starting point for the next read.
                   final long lastId = pages.get(pages.size() -1).getId();

                    JSONObject jsonRequest = new JSONObject();
                    try {
                        jsonRequest.put("user", String.valueOf(getWiccaApplication().getUtente().getIdUser()));
                        jsonRequest.put("lingua", String.valueOf(LinguaUtils.getLinguaCorrente()));
                        jsonRequest.put("currentPagination", String.valueOf(currentPagination));
                        jsonRequest.put("totalPagination", String.valueOf(pageTotalWithPagination));
                        jsonRequest.put("pageTotal", String.valueOf(pageTotal));
                        // "fine" marks the batch that brings the sent count up to the total. With
                        // 23 pages, batches 1 and 2 send "false" and batch 3 sends "true".
                        jsonRequest.put("fine", currentTotal == pageTotal ? "true" : "false");
                        jsonRequest.put("pages", PaginaPropria.toJson(pages));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Starts the chain. No second batch is requested until the server answers this
                    // one.
                    startNewUploadRequest(jsonRequest, db, pageTotal, lastId, currentTotal, currentPagination, pageTotalWithPagination);

                }
            });
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (queue == null)
                        queue = Volley.newRequestQueue(LibroActivity.this);

                    final DbClass db = getWiccaApplication().getDb();
                    // Local pages are removed before the first request, so downloaded pages
                    // replace the local book instead of merging with it.
                    db.truncateMyBos();
                    lastIdBackup = -1;
                    currentPaginationBackup = 0;
                    // Stays -1 until the first response supplies the real total.
                    totalPageBackup = -1;
                    isfinishBackup = false;
                    dismiss();

                    JSONObject jsonRequest = new JSONObject();
                    try {
                        jsonRequest.put("user", String.valueOf(getWiccaApplication().getUtente().getIdUser()));
                        jsonRequest.put("lingua", String.valueOf(LinguaUtils.getLinguaCorrente()));
                        // The first request always sends lastid -1 and currentpage 0, and the
                        // server answers with the first batch.
                        jsonRequest.put("lastid", String.valueOf(lastIdBackup));
                        jsonRequest.put("currentpage", String.valueOf(currentPaginationBackup));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startNewDownloadRequest(jsonRequest, db);
                }
            });

        }


        /**
         * Each call sends one batch and carries the running state in its parameters. For 23 pages:
         * the first call sends 10 of 23, the second 20 of 23 and the third 23 of 23. When the
         * third response arrives, the counts match and the chain stops.
         */
        private void startNewUploadRequest(final JSONObject jsonRequest, final DbClass db, final int pageTotal,
                                           final long lastId, final int currentTotal, final int currentPagination, final int totalPagination){

            final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    ApiManager.getApiBosBackup(),
                    jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Progress shows the number of the batch the server just acknowledged.
                            updateCountLoadDialog(currentPagination);
                            // The response body is not read. Its arrival alone decides whether to
                            // send more, based on how many pages have gone out so far.
                            if (currentTotal != pageTotal) {
                                List<PaginaPropria> pages = db.getListLibroWithPagination(lastId, true, PAGINATION_LIMIT);
                                final int nuovoCurrentPagination = currentPagination + 1;
                                final long nuovoLastId = pages.get(pages.size() - 1).getId();
                                final int nuovoCurretTotal = currentTotal + pages.size();

                                JSONObject jsonRequest = new JSONObject();
                                try {
                                    jsonRequest.put("user", String.valueOf(getWiccaApplication().getUtente().getIdUser()));
                                    jsonRequest.put("lingua", String.valueOf(LinguaUtils.getLinguaCorrente()));
                                    jsonRequest.put("currentPagination", String.valueOf(nuovoCurrentPagination));
                                    jsonRequest.put("totalPagination", String.valueOf(totalPagination));
                                    jsonRequest.put("pageTotal", String.valueOf(pageTotal));
                                    jsonRequest.put("fine", nuovoCurretTotal == pageTotal ? "true" : "false");
                                    jsonRequest.put("pages", PaginaPropria.toJson(pages));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                startNewUploadRequest(jsonRequest, db,
                                        pageTotal, nuovoLastId, nuovoCurretTotal, nuovoCurrentPagination, totalPagination);
                            }
                            else {
                                // After the final batch is acknowledged, the progress dialog
                                // closes and a completion toast appears.
                                dismissLoadDialog();
                                Toast.makeText(LibroActivity.this, getString(R.string.upload_complete), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any failed batch ends the upload. The progress dialog closes, and no
                            // further batch is read or sent.
                            dismissLoadDialog();
                            queue.cancelAll(jsonRequest);
                            Log.e(LOG_TAG, error.getLocalizedMessage() + " " + error.toString());
                            Toast.makeText(LibroActivity.this, "Error:  " + error, Toast.LENGTH_SHORT).show();

                        }
                    });
            queue.add(myReq);


        }


        /**
         * Each call asks for one batch. Its response saves the server's paging values into the
         * activity fields, stores the pages, and then either sends the next request or finishes.
         */
        private void startNewDownloadRequest(final JSONObject jsonRequest, final DbClass db){

            final JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
                    ApiManager.getApiBosDownload(),
                    jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            List<PaginaPropria> pagine = null;

                            try {
                                // The four cursor fields and the pages are read in order. If a key
                                // is missing or malformed, the download stops with an error, as a
                                // failed request does, and nothing of this batch is inserted.
                                isfinishBackup = response.getBoolean("finish");
                                currentPaginationBackup = response.getInt("currentpage");
                                totalPageBackup = response.getInt("totalPage");
                                lastIdBackup = response.getInt("lastid");
                                pagine = PaginaPropria.fromJson(response.getJSONArray("pages"), LibroActivity.this);


                            } catch (JSONException e) {
                                e.printStackTrace();
                                dismissLoadDialog();
                                Toast.makeText(LibroActivity.this, "Error:  " + e, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // A total of zero forces the end, even if the server's "finish" flag
                            // is false.
                            if(totalPageBackup == 0)
                                isfinishBackup = true;


                            // The progress dialog opens only when the server reports page 1, and
                            // it is sized with the total from that response.
                            if(currentPaginationBackup == 1) {
                                showLoadDialog(totalPageBackup);
                            }


                            // Progress follows the page number the server reports, not a local
                            // counter.
                            updateCountLoadDialog(currentPaginationBackup);

                           if(pagine != null)
                                for (PaginaPropria pagina : pagine) {
                                    // Pages are inserted one at a time as each batch arrives, so
                                    // pages from batches received before an error stay in the
                                    // database.
                                    db.insertLibro(pagina);
                                }

                            // Each new request is built from the values this response returned, so
                            // the server drives the paging. The loop ends when it reports finish
                            // or a total of zero, or at an unreadable response.
                            if (!isfinishBackup) {
                                JSONObject jsonRequest = new JSONObject();
                                try {
                                    jsonRequest.put("user", String.valueOf(getWiccaApplication().getUtente().getIdUser()));
                                    jsonRequest.put("lingua", String.valueOf(LinguaUtils.getLinguaCorrente()));
                                    jsonRequest.put("lastid", String.valueOf(lastIdBackup));
                                    jsonRequest.put("currentpage", String.valueOf(currentPaginationBackup));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startNewDownloadRequest(jsonRequest, db);
                            } else {
                                dismissLoadDialog();
                                Toast.makeText(LibroActivity.this, getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request ends the download. Pages inserted from earlier
                            // batches remain, and the progress dialog closes.
                            dismissLoadDialog();
                            queue.cancelAll(jsonRequest);
                            Log.e(LOG_TAG, error.getLocalizedMessage() + " " + error.toString());
                            Toast.makeText(LibroActivity.this, "Error:  " + error, Toast.LENGTH_SHORT).show();
                        }
                    });
            queue.add(myReq);

        }
    }


}
