/*
 * Stand-in for the rune app's (com.paganway.wiccarune) content provider, authority
 * com.paganway.wiccarune.db: "runagiorno" answers one row with the rune drawn for today
 * (immagineruna = PNG of a placeholder, idrunaestratta 0-47 where >= 24 is reversed, nomeruna,
 * dataestrazioneruna = day of the year). The rune is drawn once a day and then kept.
 */
package com.paganway.wiccarune;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Random;

public class RuneProvider extends ContentProvider {

    public static final String AUTHORITY = "com.paganway.wiccarune.db";

    private static final String[] RUNE = {"Fehu", "Uruz", "Thurisaz", "Ansuz", "Raidho", "Kenaz",
            "Gebo", "Wunjo", "Hagalaz", "Nauthiz", "Isa", "Jera", "Eihwaz", "Perthro", "Algiz",
            "Sowilo", "Tiwaz", "Berkano", "Ehwaz", "Mannaz", "Laguz", "Ingwaz", "Dagaz", "Othala"};
    private static final String[] COLUMNS = {"immagineruna", "idrunaestratta", "nomeruna", "dataestrazioneruna"};

    private final Random random = new Random();
    private int idRuna = -1;
    private int giorno = -1;
    private int anno = -1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"runagiorno".equals(uri.getLastPathSegment())) {
            return null;
        }
        Calendar oggi = Calendar.getInstance();
        if (idRuna == -1 || giorno != oggi.get(Calendar.DAY_OF_YEAR) || anno != oggi.get(Calendar.YEAR)) {
            estraiRuna(random.nextInt(RUNE.length * 2));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        cursor.addRow(new Object[]{immagine(), idRuna, RUNE[idRuna % RUNE.length], giorno});
        return cursor;
    }

    /** Today's draw is this rune (0-23 upright, 24-47 the same runes reversed); kept for the day. */
    public void estraiRuna(int id) {
        Calendar oggi = Calendar.getInstance();
        idRuna = id;
        giorno = oggi.get(Calendar.DAY_OF_YEAR);
        anno = oggi.get(Calendar.YEAR);
    }

    /** A placeholder: one solid triangle pointing up on transparent, so a turned rune shows. */
    private static byte[] immagine() {
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(139, 90, 43));
        Path triangolo = new Path();
        triangolo.moveTo(32, 8);
        triangolo.lineTo(60, 88);
        triangolo.lineTo(4, 88);
        triangolo.close();
        new Canvas(bitmap).drawPath(triangolo, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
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
