package com.obbetra.wiccacalendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database and creates the tables of the own pages (libroombre) and of the saved
 * community pages (librocomune). The user table is left to DbClass.getUtente, which creates it
 * together with the single row that updateUtente later updates.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wiccacalendar.db";
    /**
     * Raising this number makes SQLite call onUpgrade, which does nothing, so any schema change
     * needs code there.
     */
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet. Tables added here later
        // never reach databases that already exist.
        db.execSQL("create table libroombre("
                + "idlibro integer primary key autoincrement,"
                + "titolo text,"
                + "creazione integer,"
                + "modifica integer,"
                + "immagine BLOB,"
                + "categoria int default 0,"
                + "descrizione text,"
                + "idpianta int default 0,"
                + "shared int default 0);");
        // The same columns DbClass.isSavedLibroComune uses when it finds the table missing.
        db.execSQL("create table librocomune("
                + "idlibrocom integer primary key autoincrement,"
                + "idcomunelocale integer,"
                + "titolo text not null,"
                + "data int default 0,"
                + "iduser int default -1,"
                + "user text not null,"
                + "categoria int default 0,"
                + "corpo text not null);");
    }

    /**
     * There is only the first version of the schema, so there is nothing to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
