/*
 * Maps the app's page and profile objects to rows of one writable SQLite database, opened through
 * DbHelper when the object is built. Own pages live in one table keyed by idlibro, shared pages in
 * another keyed by idlibrocom, and a single profile row with id 0 sits in a third; every time
 * column holds epoch milliseconds. Read methods run a query, walk the cursor, fill new objects
 * through the two getDate helpers and close the cursor before returning. Search and month views
 * read both page tables into one PaginaCercata list and sort it. isSavedLibroComune and getUtente
 * also create the shared-pages and profile tables when their query reports the table as missing.
 */
package com.obbetra.wiccacalendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.obbetra.wiccacalendar.data.CategoriaPagina;
import com.obbetra.wiccacalendar.data.Pagina;
import com.obbetra.wiccacalendar.data.PaginaCercata;
import com.obbetra.wiccacalendar.data.PaginaComune;
import com.obbetra.wiccacalendar.data.PaginaPropria;
import com.obbetra.wiccacalendar.data.Utente;
import com.obbetra.wiccacalendar.data.UtenteBase;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Every method works on the single sqlDb handle opened in the constructor, and no method here
 * closes it.
 */
public class DbClass {

    private static final String LOG_TAG = DbClass.class.getSimpleName();

    /**
     * The first table holds the user's own pages, the second holds pages that carry an author id
     * and name, and the third holds the one profile row.
     */
    private static final String TABELLALIBRO = "libroombre";
    private static final String TABELLACOMUNE = "librocomune";
    private static final String TABELLAUSER = "user";

    /**
     * Stays null if getWritableDatabase threw in the constructor, because that exception is only
     * printed.
     */
    private SQLiteDatabase sqlDb;
    /**
     * Kept only to pass to the CategoriaPagina constructor when rows are turned into pages.
     */
    private Context context;

    /**
     * Columns of the own-pages table. The creazione and modifica columns hold epoch milliseconds,
     * and shared is read as a flag where any nonzero value means shared.
     */
    private static final String IDLIBRO = "idlibro";
    private static final String TITOLOLIBRO = "titolo";
    private static final String CREAZIONELIBRO = "creazione";
    private static final String MODIFICALIBRO = "modifica";
    private static final String IMGLIBRO = "immagine";
    private static final String IDCATEGORIA = "categoria";
    private static final String DESCRIZIONELIBRO = "descrizione";
    private static final String IDPIANTA = "idpianta";
    private static final String SHAREDLIBRO = "shared";

    /**
     * Columns of the shared-pages table. The titolo and categoria names above are reused there,
     * and data holds epoch milliseconds.
     */
    private static final String IDUSER = "iduser";
    private static final String USER = "user";
    private static final String CORPO = "corpo";
    private static final String DATA = "data";
    private static final String IDCOMUNE = "idlibrocom";

    /**
     * Columns of the profile table, which has one row whose id column is 0.
     */
    private static final String IMGUSER = "imageprofile";
    private static final String MAIL = "mail";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";



    /**
     * The context is stored even when opening the database fails, so the object is always built.
     */
    public DbClass(Context context){
        DbHelper dbHelper = new DbHelper(context);
        try{
            this.sqlDb =  dbHelper.getWritableDatabase();
        }catch (SQLiteException e){
            e.printStackTrace();
        }
        this.context = context;
    }

    /**
     * No idlibro is put in the values, so the database assigns the key. The shared flag is not
     * set, so it keeps whatever default the table gives it.
     */
    public void insertLibro(PaginaPropria pagina){
        ContentValues values = new ContentValues();
        values.put(TITOLOLIBRO, pagina.getTitolo());
        values.put(CREAZIONELIBRO, pagina.getCreazione().getTimeInMillis());
        // The modification time starts equal to the creation time rather than the current clock.
        values.put(MODIFICALIBRO, pagina.getCreazione().getTimeInMillis());
        // The image column is left out when there is no image, so the row keeps that column's
        // default instead of an explicit value.
        if(pagina.getImg() != null){
            values.put(IMGLIBRO,pagina.getImg());
        }
        values.put(IDCATEGORIA, pagina.getCategoria().getIdCategoria());
        values.put(DESCRIZIONELIBRO, pagina.getDescrizione());
        values.put(IDPIANTA, pagina.getIdPianta());
        sqlDb.insert(TABELLALIBRO, null, values);
    }

    /**
     * Never returns null. If no row has this id, the result is a fresh PaginaPropria with nothing
     * set. If several rows matched, the fields of the last one would win, because each pass
     * overwrites the same object.
     */
    public PaginaPropria getPaginaPropria(long id){
        PaginaPropria pagina = new PaginaPropria();
        String query = "select * from "+TABELLALIBRO+" where "+IDLIBRO+"="+id;
        Cursor cursor = sqlDb.rawQuery(query, null);
        while (cursor.moveToNext()){
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setModifica(getDate(cursor, MODIFICALIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setIdPianta(cursor.getInt(cursor.getColumnIndex(IDPIANTA)));
        }
        cursor.close();
        return pagina;
    }

    /**
     * Deletes the own page with this idlibro. An id with no matching row leaves the table
     * unchanged.
     */
    public void deleteLibro(long id){
        String condizione = IDLIBRO+"='"+id+"'";
        this.sqlDb.delete(TABELLALIBRO, condizione, null);
    }

    /**
     * Rewrites every column of the row named by pagina.getId() and stamps the modification time
     * with the current clock. Unlike insertLibro, the image is always written, so a page with a
     * null image clears the stored one.
     */
    public void updateLibro(PaginaPropria pagina){
        ContentValues values = new ContentValues();
        values.put(TITOLOLIBRO, pagina.getTitolo());
        values.put(CREAZIONELIBRO, pagina.getCreazione().getTimeInMillis());
        values.put(MODIFICALIBRO, Calendar.getInstance().getTimeInMillis());
        values.put(IMGLIBRO, pagina.getImg()); //ByteArray immagine
        values.put(IDCATEGORIA, pagina.getCategoria().getIdCategoria());
        values.put(DESCRIZIONELIBRO, pagina.getDescrizione());
        values.put(IDPIANTA, pagina.getIdPianta());

        String condizione = IDLIBRO+"='"+pagina.getId()+"'";
        this.sqlDb.update(TABELLALIBRO, values, condizione, null);
    }

    /**
     * Sets the shared flag to 1. Nothing in this class sets it back to 0.
     */
    public void updateSharedLibro(long id){
        ContentValues values = new ContentValues();
        values.put(SHAREDLIBRO, 1);

        String condizione = IDLIBRO+"='"+id+"'";
        this.sqlDb.update(TABELLALIBRO, values, condizione, null);
    }

    /**
     * Reads only the image column and decodes the stored bytes. The result is null when the column
     * is null, and BitmapFactory also returns null when the bytes are not a decodable image.
     */
    public Bitmap getBitmap(long id){
        Bitmap bitmap = null;
        String query = "select "+IMGLIBRO+" from "+TABELLALIBRO+" where "+IDLIBRO+"="+id;
        Cursor cursor = sqlDb.rawQuery(query, null);
        cursor.moveToFirst();
        if(!cursor.isNull(cursor.getColumnIndex(IMGLIBRO))){
            byte[] temp = cursor.getBlob(cursor.getColumnIndex(IMGLIBRO));
            bitmap = BitmapFactory.decodeByteArray(temp,0,temp.length);
        }
        cursor.close();
        return bitmap;
    }

    /**
     * Treats any nonzero value in the shared column as shared.
     */
    public boolean isSharedLibro(long id){
        String query = "select "+SHAREDLIBRO+" from "+TABELLALIBRO+" where "+IDLIBRO+"="+id;
        Cursor cursor = sqlDb.rawQuery(query, null);
        cursor.moveToFirst();
        boolean shared = cursor.getInt(cursor.getColumnIndex(SHAREDLIBRO)) != 0;
        cursor.close();
        return shared;
    }

    /**
     * Despite its name, id is a creation timestamp in milliseconds and the list is always newest
     * first. With -1 it returns the newest count pages. With moreAscending it returns the next
     * count pages created strictly before id; for example, passing the creation millis of the last
     * loaded page with count 20 gives the following 20 older pages. Otherwise it returns every
     * page created at or after id, with no limit.
     */
    public List<PaginaPropria> getListLibroFromId(long id, boolean moreAscending, int count){
        List<PaginaPropria> listaLibro = new ArrayList<>();
        Cursor cursor = null;
        if(id == -1){
            cursor = sqlDb.rawQuery("select * from "+TABELLALIBRO+" order by "+CREAZIONELIBRO+" desc"+" limit "+" "+count, null);
        }else if(moreAscending){
            cursor = sqlDb.rawQuery("select * from "+TABELLALIBRO+" where "+CREAZIONELIBRO+" < "+id+" order by "+CREAZIONELIBRO+" desc limit "+count
                    , null);
        }else {
            cursor = sqlDb.rawQuery("select * from " + TABELLALIBRO + " where " + CREAZIONELIBRO + " >= " + id + " order by "+CREAZIONELIBRO+" desc"
                    , null);
        }
        while (cursor.moveToNext()){
            PaginaPropria pagina = new PaginaPropria();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setModifica(getDate(cursor, MODIFICALIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setIdPianta(cursor.getInt(cursor.getColumnIndex(IDPIANTA)));
            listaLibro.add(pagina);
        }
        cursor.close();
        return listaLibro;
    }

    /**
     * Same three modes as getListLibroFromId but keyed on idlibro. If the highest id is 50 and
     * count is 10, -1 gives ids 50 to 41. Passing 41 with moreAscending then gives 40 to 31, while
     * passing 41 without it gives every id from 50 down to 41.
     */
    public List<PaginaPropria> getListLibroWithPagination(long id, boolean moreAscending, int count){
        List<PaginaPropria> listaLibro = new ArrayList<>();
        Cursor cursor = null;
        if(id == -1){
            cursor = sqlDb.rawQuery("select * from "+TABELLALIBRO+" order by "+IDLIBRO+" desc"+" limit "+" "+count, null);
        }else if(moreAscending){
            cursor = sqlDb.rawQuery("select * from "+TABELLALIBRO+" where "+IDLIBRO+" < "+id+" order by "+IDLIBRO+" desc limit "+count
                    , null);
        }else {
            cursor = sqlDb.rawQuery("select * from " + TABELLALIBRO + " where " + IDLIBRO + " >= " + id + " order by "+IDLIBRO+" desc"
                    , null);
        }
        while (cursor.moveToNext()){
            PaginaPropria pagina = new PaginaPropria();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setModifica(getDate(cursor, MODIFICALIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setIdPianta(cursor.getInt(cursor.getColumnIndex(IDPIANTA)));
            listaLibro.add(pagina);
        }
        cursor.close();
        return listaLibro;
    }

    @Deprecated
    public List<PaginaPropria> getListLibroFromRicerca(String ricerca){
        List<PaginaPropria> listaLibro = new ArrayList<>();
        Cursor cursor;
        try {
            cursor = sqlDb.rawQuery("select * from " + TABELLALIBRO + " where " + TITOLOLIBRO + " like ?" + " order by " + CREAZIONELIBRO + " desc"
                    , new String[]{"%" + ricerca + "%"});
        }catch (SQLiteException e){
            return listaLibro;
        }
        while (cursor.moveToNext()){
            PaginaPropria pagina = new PaginaPropria();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setModifica(getDate(cursor, MODIFICALIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setIdPianta(cursor.getInt(cursor.getColumnIndex(IDPIANTA)));
            listaLibro.add(pagina);
        }
        cursor.close();
        return listaLibro;
    }

    /**
     * Searches titles in both page tables and returns one list sorted by
     * Pagina.libroTitoloComparator. Each hit carries propria true or false so callers know which
     * table its id belongs to, since the two tables number their rows separately. An empty list
     * comes back if the first query fails.
     */
    public List<PaginaCercata> getListLibroRicercaCompleta(String ricerca) {
        List<PaginaCercata> listaLibro = new ArrayList<>();
        Cursor cursor;
        try{
            cursor = sqlDb.rawQuery("select "+IDLIBRO + ","+TITOLOLIBRO + ","+CREAZIONELIBRO + ","+DESCRIZIONELIBRO + ","+IDCATEGORIA +" from " + TABELLALIBRO + " where " + TITOLOLIBRO + " like ?"
                    , new String[]{"%" + ricerca + "%"});
        }catch (SQLiteException e){
            return listaLibro;
        }

        while (cursor.moveToNext()){
            PaginaCercata pagina = new PaginaCercata();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setPropria(true);
            listaLibro.add(pagina);
        }
        cursor.close();
        //PARTE COMUNE
        try{
            // In the shared table, corpo fills the description and data fills the creation time.
            // If this query fails, the own-page hits found so far are returned without sorting.
            cursor = sqlDb.rawQuery("select "+IDCOMUNE + ","+TITOLOLIBRO + ","+DATA + ","+CORPO + ","+IDCATEGORIA +" from " + TABELLACOMUNE + " where " + TITOLOLIBRO + " like ?"
                    , new String[]{"%" + ricerca + "%"});
        }catch (SQLiteException e){
            return listaLibro;
        }
        while (cursor.moveToNext()){
            PaginaCercata pagina = new PaginaCercata();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDCOMUNE)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(CORPO)));
            pagina.setCreazione(getDate(cursor, DATA));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setPropria(false);
            listaLibro.add(pagina);
        }
        cursor.close();
        // The two tables are read one after the other, so sorting here is what interleaves their
        // hits by title.
        Collections.sort(listaLibro, Pagina.libroTitoloComparator);
        return listaLibro;
    }

    /**
     * Counts only own pages, and an empty table gives 0.
     */
    public int countMyPages(){
        Cursor cursor = sqlDb.rawQuery("select count("+IDLIBRO+") as count from "+TABELLALIBRO, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    /**
     * Empties the own-pages table inside a transaction. If the delete throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the delete back. endTransaction
     * sits outside the try so the transaction is closed on both paths.
     */
    public void truncateMyBos(){
        sqlDb.beginTransaction();
        try{
            sqlDb.delete(TABELLALIBRO, null, null);
            sqlDb.setTransactionSuccessful();
        }catch (SQLiteException e){
            e.printStackTrace();
        }
        sqlDb.endTransaction();
    }

    @Deprecated
    public List<PaginaPropria> listaMeseLibro(int mese, int anno){
        Calendar inizioPeriodo = Calendar.getInstance();
        inizioPeriodo.clear();
        inizioPeriodo.set(Calendar.MONTH, mese);
        inizioPeriodo.set(Calendar.YEAR, anno);
        inizioPeriodo.set(Calendar.HOUR_OF_DAY, 0);
        inizioPeriodo.set(Calendar.DAY_OF_MONTH, 1);
        Calendar finePeriodo = Calendar.getInstance();
        finePeriodo.clear();
        finePeriodo.set(Calendar.MONTH, mese);
        finePeriodo.set(Calendar.YEAR, anno);
        finePeriodo.set(Calendar.HOUR_OF_DAY, 0);
        finePeriodo.set(Calendar.DAY_OF_MONTH,1);

        // Adding one month also rolls the year. For mese 11, the end bound becomes January of anno
        // + 1.
        finePeriodo.add(Calendar.MONTH, 1);
        List<PaginaPropria> listaMese = new ArrayList<>();
        String query = "select * from "+TABELLALIBRO+" WHERE "+CREAZIONELIBRO+" >= "+inizioPeriodo.getTimeInMillis()+" AND "+CREAZIONELIBRO+" <= "+finePeriodo.getTimeInMillis()+" order by "+CREAZIONELIBRO;
        Cursor cursor = sqlDb.rawQuery(query, null);
        while (cursor.moveToNext()){
            PaginaPropria pagina = new PaginaPropria();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setModifica(getDate(cursor, MODIFICALIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setIdPianta(cursor.getInt(cursor.getColumnIndex(IDPIANTA)));
            listaMese.add(pagina);
        }
        cursor.close();
        return listaMese;
    }

    /**
     * Same month window as listaMeseLibro, using the default time zone, but it reads both page
     * tables. Each table's hits are flagged with propria, and the combined list is sorted by
     * libroCreazioneComparator so the two sources interleave by date.
     */
    public List<PaginaCercata> listaPagineMeseLibro(int mese, int anno){
        Calendar inizioPeriodo = Calendar.getInstance();
        // Cleared first, so minutes, seconds and milliseconds are 0 and each bound is midnight.
        inizioPeriodo.clear();
        inizioPeriodo.set(Calendar.MONTH, mese);
        inizioPeriodo.set(Calendar.YEAR, anno);
        inizioPeriodo.set(Calendar.HOUR_OF_DAY, 0);
        inizioPeriodo.set(Calendar.DAY_OF_MONTH, 1);
        Calendar finePeriodo = Calendar.getInstance();
        finePeriodo.clear();
        finePeriodo.set(Calendar.MONTH, mese);
        finePeriodo.set(Calendar.YEAR, anno);
        finePeriodo.set(Calendar.HOUR_OF_DAY, 0);
        finePeriodo.set(Calendar.DAY_OF_MONTH,1);

        // For mese 11 this moves the end bound to January 1 of anno + 1, so the inclusive upper
        // limit is that midnight.
        finePeriodo.add(Calendar.MONTH, 1);
        List<PaginaCercata> listaMese = new ArrayList<>();
        //QUERY DB 'MIO'
        String query = "select "+IDLIBRO + ","+TITOLOLIBRO + ","+CREAZIONELIBRO + ","+DESCRIZIONELIBRO + ","+IDCATEGORIA + " from "+TABELLALIBRO+" WHERE "+CREAZIONELIBRO+" >= "+inizioPeriodo.getTimeInMillis()+" AND "+CREAZIONELIBRO+" <= "+finePeriodo.getTimeInMillis()+" order by "+CREAZIONELIBRO;
        Cursor cursor = sqlDb.rawQuery(query, null);
        while (cursor.moveToNext()){
            PaginaCercata pagina = new PaginaCercata();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setPropria(true);
            listaMese.add(pagina);
        }
        cursor.close();

        //QUERY DB COMUNE
        String query2 = "select "+IDCOMUNE + ","+TITOLOLIBRO + ","+DATA + ","+CORPO + ","+IDCATEGORIA + " from "+TABELLACOMUNE+" WHERE "+DATA+" >= "+inizioPeriodo.getTimeInMillis()+" AND "+DATA+" <= "+finePeriodo.getTimeInMillis()+" order by "+DATA;
        // The shared table is filtered on data, its own timestamp column, with the same
        // millisecond bounds as the own-pages query.
        Cursor cursor2 = sqlDb.rawQuery(query2, null);
        while (cursor2.moveToNext()){
            PaginaCercata pagina = new PaginaCercata();
            pagina.setId(cursor2.getLong(cursor2.getColumnIndex(IDCOMUNE)));
            pagina.setTitolo(cursor2.getString(cursor2.getColumnIndex(TITOLOLIBRO)));
            pagina.setDescrizione(cursor2.getString(cursor2.getColumnIndex(CORPO)));
            pagina.setCreazione(getDate(cursor2, DATA));
            pagina.setCategoria(new CategoriaPagina(cursor2.getInt(cursor2.getColumnIndex(IDCATEGORIA)), context));
            pagina.setPropria(false);
            listaMese.add(pagina);
        }
        cursor2.close();

        Collections.sort(listaMese, Pagina.libroCreazioneComparator);

        return listaMese;
    }

    /**
     * Pages through shared pages 30 at a time, highest idlibrocom first. -1 gives the newest 30,
     * and any other value gives the next 30 with ids strictly below it. A query error, such as a
     * missing table, yields an empty list.
     */
    public List<PaginaComune> getListaPagineComunity(long idMaxLibro) {
        List<PaginaComune> listaLibro = new ArrayList<>();
        Cursor cursor = null;
        try{
            if(idMaxLibro == -1){
                cursor = sqlDb.rawQuery("select * from " + TABELLACOMUNE +" ORDER BY "+IDCOMUNE+" DESC LIMIT 30", null);
            }else{
                cursor = sqlDb.rawQuery("select * from " + TABELLACOMUNE +" WHERE "+IDCOMUNE+" < "+idMaxLibro+" ORDER BY "+IDCOMUNE+" DESC LIMIT 30", null);
            }
        }catch (SQLiteException e){
            return listaLibro;
        }

        while (cursor.moveToNext()){
            PaginaComune pagina = new PaginaComune();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDCOMUNE)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, DATA));
            // The author is rebuilt from just the iduser and user columns stored on the row.
            UtenteBase user = new UtenteBase();
            user.setIdUser(cursor.getLong(cursor.getColumnIndex(IDUSER)));
            user.setNome(cursor.getString(cursor.getColumnIndex(USER)));
            pagina.setUtenteBase(user);
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(CORPO)));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            listaLibro.add(pagina);
        }
        cursor.close();
        Log.i(LOG_TAG, "getListaPagineComunity() listaLibro.size() "+listaLibro.size());
        return listaLibro;
    }

    /**
     * Same 30-row paging as getListaPagineComunity, restricted to one category.
     */
    public List<PaginaComune> getListaPagineComunityCategoria (int idCategoria, long idMaxLibro){
        List<PaginaComune> listaLibro = new ArrayList<>();
        Cursor cursor = null;
        try{
            if(idMaxLibro == -1){
                cursor = sqlDb.rawQuery("select * from " + TABELLACOMUNE + " WHERE "+IDCATEGORIA+"='"+idCategoria+"' ORDER BY "+IDCOMUNE+" DESC LIMIT 30", null);
            }else {
                cursor = sqlDb.rawQuery("select * from " + TABELLACOMUNE + " WHERE "+IDCATEGORIA+"='"+idCategoria+"' AND "+IDCOMUNE+" < "+idMaxLibro+" ORDER BY "+IDCOMUNE+" DESC LIMIT 30", null);
            }
        }catch (SQLiteException e){
            return listaLibro;
        }

        while (cursor.moveToNext()){
            PaginaComune pagina = new PaginaComune();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDCOMUNE)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, DATA));
            UtenteBase user = new UtenteBase();
            user.setIdUser(cursor.getLong(cursor.getColumnIndex(IDUSER)));
            user.setNome(cursor.getString(cursor.getColumnIndex(USER)));
            pagina.setUtenteBase(user);
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(CORPO)));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            listaLibro.add(pagina);
        }
        cursor.close();

        return listaLibro;
    }

    /**
     * Stores the page under its own id as idlibrocom instead of letting the database assign one,
     * so isSavedLibroComune, getPaginaComune and deleteLibroComunity find it by that same id. If a
     * row with that id already exists, insert reports failure with -1 rather than throwing.
     */
    public void insertLibroComunity(PaginaComune pagina){
        ContentValues values = new ContentValues();
        values.put(IDCOMUNE, pagina.getId());
        // idcomunelocale records the moment of saving, in milliseconds.
        values.put("idcomunelocale", Calendar.getInstance().getTimeInMillis());
        values.put(TITOLOLIBRO, pagina.getTitolo());
        values.put(DATA, pagina.getCreazione().getTimeInMillis());
        values.put(IDUSER, pagina.getUser().getIdUser());
        values.put(USER, pagina.getUser().getNome());
        values.put(IDCATEGORIA, pagina.getCategoria().getIdCategoria());
        values.put(CORPO, pagina.getDescrizione());
        this.sqlDb.insert(TABELLACOMUNE, null, values);
    }

    /**
     * Returns an empty PaginaComune rather than null when no row has this id.
     */
    public PaginaComune getPaginaComune(long idLibro){
        PaginaComune libro = new PaginaComune();
        String query = "select * from "+TABELLACOMUNE+" WHERE "+IDCOMUNE+"="+idLibro;
        Cursor cursor = this.sqlDb.rawQuery(query, null);
        while (cursor.moveToNext()){
            libro.setId(cursor.getLong(cursor.getColumnIndex(IDCOMUNE)));
            libro.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            libro.setCreazione(getDate(cursor, DATA));
            UtenteBase user = new UtenteBase();
            user.setIdUser(cursor.getLong(cursor.getColumnIndex(IDUSER)));
            user.setNome(cursor.getString(cursor.getColumnIndex(USER)));
            libro.setUtenteBase(user);
            libro.setDescrizione(cursor.getString(cursor.getColumnIndex(CORPO)));
            libro.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
        }
        cursor.close();
        return libro;
    }

    /**
     * Removes the shared page with this idlibrocom. A missing id changes nothing.
     */
    public void deleteLibroComunity(long idLibro){
        String condizione = IDCOMUNE+"='"+idLibro+"'";
        this.sqlDb.delete(TABELLACOMUNE, condizione, null);
    }

    /**
     * Returns true only when exactly one shared row has this id. If the table does not exist yet,
     * it is created with the schema below and the answer is false. Any other SQLiteException
     * leaves cursor null, which also gives false.
     */
    public boolean isSavedLibroComune(long idLibro){
        Cursor cursor = null;
        try{
            cursor = this.sqlDb.rawQuery("select * from "+TABELLACOMUNE+" where "+IDCOMUNE+"='"+idLibro+"'", null);
        }catch (SQLiteException e){
            if(e.getMessage().contains("no such table")){
                // idlibrocom is an autoincrement integer key, which is why insertLibroComunity
                // cannot store the same id twice.
                this.sqlDb.execSQL("create table "+TABELLACOMUNE+"("
                        +IDCOMUNE+" integer primary key autoincrement,"
                        +"idcomunelocale integer,"
                        +TITOLOLIBRO+" text not null,"
                        +DATA+" int default 0,"
                        +IDUSER+" int default -1,"
                        +USER+" text not null,"
                        +IDCATEGORIA+" int default 0,"
                        +CORPO+" text not null);");
                return false;
            }
        }
        if(cursor != null){
            cursor.moveToFirst();
            Log.i(LOG_TAG, "CURSOR:  "+cursor.getCount()+"\nidLIbro:  "+idLibro);
            // The count alone decides the answer, so the moveToFirst above has no effect on it.
            boolean saved = (cursor.getCount() == 1);
            cursor.close();
            return saved;

        }else
            return false;
    }

    /**
     * Every own page, newest first, with no limit.
     */
    public List<PaginaPropria> getAllMyBos(){
        List<PaginaPropria> listaLibro = new ArrayList<>();
        String query = "select * from "+TABELLALIBRO+" order by "+CREAZIONELIBRO+" desc";
        Cursor cursor = sqlDb.rawQuery(query, null);
        while (cursor.moveToNext()){
            PaginaPropria pagina = new PaginaPropria();
            pagina.setId(cursor.getLong(cursor.getColumnIndex(IDLIBRO)));
            pagina.setTitolo(cursor.getString(cursor.getColumnIndex(TITOLOLIBRO)));
            pagina.setCreazione(getDate(cursor, CREAZIONELIBRO));
            pagina.setModifica(getDate(cursor, MODIFICALIBRO));
            pagina.setCategoria(new CategoriaPagina(cursor.getInt(cursor.getColumnIndex(IDCATEGORIA)), context));
            pagina.setDescrizione(cursor.getString(cursor.getColumnIndex(DESCRIZIONELIBRO)));
            pagina.setIdPianta(cursor.getInt(cursor.getColumnIndex(IDPIANTA)));
            listaLibro.add(pagina);
        }
        cursor.close();
        return listaLibro;
    }



    /**
     * Returns null only on the call that finds the profile table missing; that call creates the
     * table and its id 0 row. Every other path returns an Utente, whose fields stay unset if no
     * row matched or if the query failed for another reason. The password read back is whatever
     * updateUtente stored, which is the salted hash string.
     */
    public Utente getUtente(){
        Cursor cursor = null;
        try{
            cursor = this.sqlDb.rawQuery("select * from "+TABELLAUSER+" where id = 0", null);
        }catch (SQLiteException e){
            if(e.getMessage().contains("no such table")){
                this.sqlDb.execSQL("create table "+TABELLAUSER+" ("
                    + "id int,"
                    +IDUSER +" int default -1,"
                    +IMGUSER +" BLOB,"
                    +MAIL+" text,"
                    +USERNAME +" text,"
                    +PASSWORD +" text);");
                // Creates the single id 0 row with every other column at its default, so
                // updateUtente has a row to update.
                this.sqlDb.execSQL("INSERT INTO "+TABELLAUSER+" (id) VALUES (0);");
                return null;
            }
        }

        Utente utente = new Utente();
        if(cursor != null){
            while (cursor.moveToNext()){
                utente.setIdUser(cursor.getLong(cursor.getColumnIndex(IDUSER)));
                utente.setMail(cursor.getString(cursor.getColumnIndex(MAIL)));
                utente.setNome(cursor.getString(cursor.getColumnIndex(USERNAME)));
                utente.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
            }
            cursor.close();
        }
        return utente;
    }

    /**
     * Writes mail, name, a salted hash of the password and user id to the id 0 row. This changes
     * nothing if getUtente has not created that row yet.
     */
    public void updateUtente(Utente user){
        ContentValues values = new ContentValues();
        values.put(MAIL, user.getMail());
        values.put(USERNAME, user.getNome());
        values.put(PASSWORD , hashPassword(user.getPassword()));
        values.put(IDUSER, user.getIdUser());

        String whereClause = "id='0'";
        sqlDb.update(TABELLAUSER, values, whereClause, null);
    }

    /**
     * PBKDF2 with a random salt, kept as "salt:hash" in Base64. Nothing reads the password back,
     * so only the hash is stored; a null password stays null.
     */
    private static String hashPassword(String password){
        // A null password is stored as null, which clears the column on update.
        if(password == null){
            return null;
        }
        // A new 16-byte salt is drawn on every call, so saving the same password twice stores two
        // different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try{
            // 10000 iterations with a 256-bit key give a 32-byte hash. Base64 without line breaks
            // turns the 16-byte salt into 24 characters and the hash into 44, so the stored value
            // is 69 characters with the colon.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP)+":"+Base64.encodeToString(hash, Base64.NO_WRAP);
        }catch (GeneralSecurityException e){
            return null;
        }
    }

    /**
     * Turns a millisecond column into a Calendar in the default time zone, or null when the column
     * is SQL NULL.
     */
    private static Calendar getDate(Cursor cursor, int index){
        if(!cursor.isNull(index)){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(cursor.getLong(index));
            return calendar;
        }else{
            return null;
        }
    }

    /**
     * Looks the column up by name, so it works for any projection that includes the column,
     * including the narrow selects in the search and month queries.
     */
    private static Calendar getDate(Cursor cursor, String columnName){
        return getDate(cursor, cursor.getColumnIndex(columnName));
    }
}
