/*
 * Stand-in for the herbarium app's (com.obbetra.wiccaerbario) content provider, authority
 * com.obbetra.wiccaerbario.db: "ricetta" answers the prepared recipes (column titolo), the last
 * prepared first; "numero" answers one row with their count in column 0.
 */
package com.obbetra.wiccaerbario;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class ErbarioProvider extends ContentProvider {

    public static final String AUTHORITY = "com.obbetra.wiccaerbario.db";

    /** The prepared recipes, in the order they were prepared. */
    private static final String[] PREPARATI = {"Tisana di camomilla", "Olio di iperico", "Infuso di salvia"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String tabella = uri.getLastPathSegment();
        if ("ricetta".equals(tabella)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"titolo"});
            for (int i = PREPARATI.length - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{PREPARATI[i]});
            }
            return cursor;
        } else if ("numero".equals(tabella)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"numero"});
            cursor.addRow(new Object[]{PREPARATI.length});
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
