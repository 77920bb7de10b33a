/*
 * Application-wide holder for shared state: the database, the API manager, an interstitial ad, the
 * current user, and theme, font and HTTP managers created on first request. It also loads the four
 * sabbat countdown timestamps. getSabbat either reads them from SharedPreferences, or, when a
 * network is active, runs a background task that compares the online data code with the stored one
 * and downloads fresh data only when they differ. Downloaded data and its code are cached in the
 * WICCACALENDAR preferences, and any failure along the way falls back to the cached or built-in
 * values. The timestamp getters return 0 until one of these loads has run.
 */
package com.obbetra.wiccacalendar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.obbetra.wiccacalendar.data.Utente;
import com.obbetra.wiccacalendar.db.DbClass;
import com.obbetra.wiccacalendar.utils.ApiManager;
import com.obbetra.wiccacalendar.utils.FontManager;
import com.obbetra.wiccacalendar.utils.JSONParser;
import com.obbetra.wiccacalendar.utils.WiccaHttpManager;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WiccaCalendarApplication extends Application {

    public static final String RUNE_APP = "com.paganway.wiccarune";
    public static final String ERBARIO_APP = "com.obbetra.wiccaerbario";
    private static final String LOG_TAG = WiccaCalendarApplication.class.getSimpleName();
    private static final int NO_CONNESSIONE = 0;
    private static final int SABBAT_CODE = 1;
    private static final int DATI_NULLI = 2;

    private boolean runeInstallato = false;
    private boolean erbarioInstallato = false;

    private ApiManager apiManager;
    private DbClass db;

    private WiccaHttpManager httpManager;
    private FontManager fontManager;
    private TemaManager temaManager;

    private InterstitialAd interstitialAds;

    /**
     * Only ever incremented by updateCountAds; nothing here resets it.
     */
    private int countAds = 0;
    /**
     * Set to NO_CONNESSIONE, SABBAT_CODE or DATI_NULLI to record which fallback the last load
     * took.
     */
    private int erroreJson;

    private  long yuleDate = 0;
    private  long ostaraDate = 0;
    private  long lithaDate = 0;
    private  long mabonDate = 0;

    private Utente utente = null;

    @Override
    public void onCreate() {
        super.onCreate();

        interstitialAds = new InterstitialAd(getBaseContext());
        interstitialAds.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        db = new DbClass(this);
        apiManager = new ApiManager();
    }

    public InterstitialAd getInterstitialAds(){
        return interstitialAds;
    }

    public void setUtente(Utente newUser){
        utente = newUser;
        // The new user is persisted to the database as well as kept in memory.
        db.updateUtente(utente);
    }

    public void getUtenteFromDb(){
        utente = db.getUtente();
    }

    public Utente getUtente(){
        return utente;
    }

    public Boolean isUtenteConnected(){
        // A null user, or one whose id is -1, counts as not connected.
        if(getUtente() != null && getUtente().getIdUser() != -1){
            return true;
        }else{
            return false;
        }
    }

    public DbClass getDb(){
        return db;
    }

    public long getYuleDate(){
        return yuleDate;
    }

    public long getOstaraDate(){
        return ostaraDate;
    }

    public long getLithaDate(){
        return lithaDate;
    }

    public long getMabonDate(){
        return mabonDate;
    }

    public boolean isRuneInstallato(){
        return runeInstallato;
    }

    public void setRuneInstallato(boolean isInstallato){
        runeInstallato = isInstallato;
    }

    public boolean isErbarioInstallato(){
        return erbarioInstallato;
    }

    public void setErbarioInstallato(boolean isInstallato){
        erbarioInstallato = isInstallato;
    }

    public int getCountAds(){
        return countAds;
    }

    public void updateCountAds(){
        countAds++;
    }

    public TemaManager getTemaManager(){
        // The manager is created on first use, so it reads the saved theme then and later calls
        // share that one instance.
        if(temaManager == null){
            temaManager = new TemaManager(this);
        }
        return temaManager;
    }

    public FontManager getFontManager(){
        if(fontManager == null){
            fontManager = new FontManager(this);
        }
        return fontManager;
    }

    public ApiManager getApiManager(){
        return apiManager;
    }

    /**
     * Recupero i dati dei countdown su un altro thread
     */
    public void getSabbat(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active network only triggers the online attempt; a failed download is still
        // handled by the task's own fallbacks.
        if (cm.getActiveNetworkInfo() != null) {
            new ProcessGetNewCountdown().execute();
        }else{
            Log.i(LOG_TAG, "NO CONNESSIONE - getLocalSabbatJson()");
            try {
                // Offline, the cached or built-in dates are loaded synchronously on the calling
                // thread.
                getLocalSabbatJson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            erroreJson = NO_CONNESSIONE;
        }
    }

    /**
     * Check se un'app è installata
     */
    public boolean isAppsInstalled(String appName){
        PackageManager manager = this.getPackageManager();
        // True only when the package has a launch intent and at least one activity resolves it
        // with MATCH_DEFAULT_ONLY.
        Intent i = manager.getLaunchIntentForPackage(appName);
        if (i == null) {
            return false;
        }else {
            List<ResolveInfo> list = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public WiccaHttpManager getHttpManager(){
        // If construction throws NameNotFoundException this returns null, and the next call tries
        // again.
        if(httpManager == null){
            try {
                httpManager = new WiccaHttpManager(this);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return httpManager;
    }

    private class ProcessGetNewCountdown extends AsyncTask<Void, Void, Void>{

        /**
         * Counts download attempts for this task instance only, so each getSabbat run gets one
         * retry.
         */
        private int repeatDownloadJson = 0;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                int sabbatCode = getOnlineSabbatCode();
                Log.i(LOG_TAG,"online sabbat code="+sabbatCode+" - locale sabbat code="+getLocalSabbatJsonCode());
                // When the code fetch fails, getOnlineSabbatCode returns the stored code, the two
                // sides match, and the cached data is used.
                if(sabbatCode != getLocalSabbatJsonCode()){
                    Log.i(LOG_TAG,"getOnlineSabbatJSON(onlineCode)");
                    getOnlineSabbatJSON(sabbatCode);
                }else{
                    Log.i(LOG_TAG,"CONNESSIONE - getLocalSabbatJson()");
                    getLocalSabbatJson();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    getLocalSabbatJson();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Recupero il codice dei countdown presente online, o quello memorizzato se non disponibile
         */
        private int getOnlineSabbatCode() throws JSONException {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(apiManager.getApiSabbatCodeUrl());
            // A null response sets SABBAT_CODE and returns the stored code instead of a fresh one.
            if(json != null) {
                return json.getInt("sabbatcode");
            }
            erroreJson = SABBAT_CODE;
            return getLocalSabbatJsonCode();
        }

        /**
         * Recupero i dati della festivita dal json online e memorizzo tutto nelle SharedPreferences
         */
        private void getOnlineSabbatJSON(int sabbatCode) throws JSONException {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(apiManager.getApiSabbatUrl());
            if(json != null) {
                // Only the object keyed by the current year is read, e.g. String.valueOf turns the
                // year into its decimal string key.
                JSONObject now = json.getJSONObject(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
                yuleDate = now.getLong("YULE");
                ostaraDate = now.getLong("OSTARA");
                lithaDate = now.getLong("LITHA");
                mabonDate = now.getLong("MABON");
                // Only the current year's object is cached, so its top-level YULE, OSTARA, LITHA
                // and MABON keys match what getLocalSabbatJson reads back.
                setSabbatJson(now.toString());
                // The code is stored only after the data, so a failed download leaves the old code
                // and the next run downloads again.
                setSabbatJsonCode(sabbatCode);
            }else{
                repeatDownloadJson++;
                // First failure retries once; the second sets DATI_NULLI and falls back to the
                // stored dates.
                if(repeatDownloadJson <= 1){
                    getOnlineSabbatJSON(sabbatCode);
                }else{
                    erroreJson = DATI_NULLI;
                    getLocalSabbatJson();
                }
            }
        }
    }

    /**
     * Recupero i dati della festivita dalle shared preferences
     */
    private void getLocalSabbatJson() throws JSONException {
        SharedPreferences dati = getSharedPreferences("WICCACALENDAR", Context.MODE_PRIVATE);
        // Without cached data the built-in JSON is used; its values are strings, which getLong
        // parses as numbers.
        String jsonSabbat = dati.getString("SABBATJSON", "{ \"YULE\": \"1640102400000\",\"OSTARA\": \"1616232900000\",\"LITHA\": \"1624246200000\",\"MABON\": \"1632338400000\"}");
        JSONObject json = new JSONObject(jsonSabbat);
        yuleDate = json.getLong("YULE");
        ostaraDate = json.getLong("OSTARA");
        lithaDate = json.getLong("LITHA");
        mabonDate = json.getLong("MABON");
    }

    /**
     * Imposto i dati della festivita nelle SharedPrefs
     */
    private void setSabbatJson(String sabbatJSON){
        SharedPreferences dati = getSharedPreferences("WICCACALENDAR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dati.edit();
        editor.putString("SABBATJSON", sabbatJSON);
        editor.commit();
    }

    /**
     * Imposto il codice relativo ai dati della festivita memorizzati
     */
    private void setSabbatJsonCode(int sabbatJSONCode){
        SharedPreferences dati = getSharedPreferences("WICCACALENDAR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = dati.edit();
        editor.putInt("SABBATCODE", sabbatJSONCode);
        editor.commit();
    }

    /**
     * Recupero il codice relativo ai dati della festivita memorizzati
     */
    private int getLocalSabbatJsonCode(){
        SharedPreferences dati = getSharedPreferences("WICCACALENDAR", Context.MODE_PRIVATE);
        // Defaults to 0, so an online code of 0 with nothing cached counts as up to date and the
        // built-in dates are used.
        return dati.getInt("SABBATCODE", 0);
    }
}
